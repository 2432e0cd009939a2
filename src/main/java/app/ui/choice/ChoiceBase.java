package app.ui.choice;

import app.ui.Choice;
import app.ui.Item;

/**
 * Shared base for choice lists; it only passes the name up to Item.
 */
public abstract class ChoiceBase extends Item implements Choice {

    protected ChoiceBase(String name) {
        super(name);
    }

}
