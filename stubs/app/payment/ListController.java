package app.payment;

import java.util.ArrayList;

/**
 * Stand-in for the card-pay plugin's list controller (the plugin can't be had): it keeps the
 * item picks that the project's listeners hand it.
 */
public class ListController {
    public final ArrayList<String> picked = new ArrayList<String>();

    public static void handleClick(ListController controller) {
    }

    public void onItemClick(String label, String tag) {
        picked.add(label + tag);
    }

    /** One row of the list. */
    public static class ItemController {
        public final ListController listController;

        public ItemController(ListController listController) {
            this.listController = listController;
        }
    }
}
