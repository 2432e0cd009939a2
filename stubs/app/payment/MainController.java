package app.payment;

import android.widget.PopupWindow;

import java.util.List;

/**
 * Stand-in for the card-pay plugin's main controller (the plugin can't be had). It keeps the
 * state that the project's listeners read and what they send: closing, finishing the pay, picking
 * an index or a card, the refresh mode.
 */
public class MainController {
    public final Data data = new Data();
    public boolean dismissed;
    public boolean finished;
    public int selectedIndex = -1;
    public String selectedItem;
    public String openedCard;
    public int refreshedWith = -1;

    public static class Data {
        public final Request request = new Request();
    }

    public static class Request {
        public String status;
    }

    public interface SelectionListener {
        void onIndexChanged(int index);
    }

    public static void goBack(MainController controller) {
    }

    public void dismiss() {
        dismissed = true;
    }

    public void finishPay() {
        finished = true;
    }

    public void refresh(int mode) {
        refreshedWith = mode;
    }

    public static void selectIndex(MainController controller, int index) {
        controller.selectedIndex = index;
    }

    public static void selectItem(MainController controller, String item) {
        controller.selectedItem = item;
    }

    public static void refreshView(MainController controller) {
    }

    public static void openCard(MainController controller, String card, String extra) {
        controller.openedCard = card + extra;
    }

    /**
     * The controller's popup list: its window, items, adapter and selection.
     */
    public static class ClickHandler {
        public PopupWindow popupWindow;
        public List<?> items;
        public PanelAdapter adapter;
        public int selectedPosition;
        public SelectionListener listener;

        public static PopupWindow getPopupWindow(ClickHandler handler) {
            return handler.popupWindow;
        }

        public static PopupWindow getDialog(ClickHandler handler) {
            return handler.popupWindow;
        }

        public static List<?> getItems(ClickHandler handler) {
            return handler.items;
        }

        public static PanelAdapter getAdapter(ClickHandler handler) {
            return handler.adapter;
        }

        public static void setSelectedPosition(ClickHandler handler, int position) {
            handler.selectedPosition = position;
        }

        public static int getSelectedPosition(ClickHandler handler) {
            return handler.selectedPosition;
        }

        public static SelectionListener getListener(ClickHandler handler) {
            return handler.listener;
        }
    }
}
