package app.payment;

import java.util.ArrayList;

/**
 * Stand-in for the card-pay plugin's list controller (the plugin can't be had): it records the
 * clicks and item picks that the project's listeners hand it.
 */
public class ListController {
    public int clicks;
    public final ArrayList<String> picked = new ArrayList<String>();

    public static void handleClick(ListController controller) {
        controller.clicks++;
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
