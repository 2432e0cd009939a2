package app.ui.choice;

import gui.Choice;
import gui.GameWorld;

/**
 * Shared base for choice lists; it only passes the name up to GameWorld.
 */
public abstract class ChoiceBase extends GameWorld implements Choice {

    protected ChoiceBase(String name) {
        super(name);
    }

}
