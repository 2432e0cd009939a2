/*
 * Represents a map exit as a unit that never acts. createExitButton gives it unit type 99 and
 * takes its camp from GameWorld.currentMap.campCodes. It uses the "game_exit" scene's vm as its
 * command sink and sends two commands, the first carrying the x and y position. paint draws the
 * sprite between two drawUnit passes.
 */
package com.tordetix.sanguo;

import app.ui.Canvas2;
import app.scene.GameScene;

public class ExitButton extends BattleUnit implements ActorAction {
    public boolean exitRequested = false;

    public ExitButton(int unitType, int unitId, int unitCamp) {
        super(unitType, unitId, unitCamp);
    }

    public static ExitButton createExitButton(String name, int x, int y, int exitIndex) {
        // exitIndex is used both as the unit id and as the campCodes index, so it must lie within
        // that array.
        ExitButton exitButton = new ExitButton(99, exitIndex, GameWorld.currentMap.campCodes[exitIndex]);
        exitButton.setDisplayName(name);
        exitButton.commandSink = GameScene.getByName("game_exit").getVm();
        exitButton.sendCommand(10005, new int[]{x, y});
        exitButton.sendCommand(10010, null);
        return exitButton;
    }

    @Override
    public void update() {
        super.update();
        sprite.update();
    }

    @Override
    public void paint(Canvas2 g, int xCorrect, int yCorrect) {
        drawUnit(g, xCorrect, yCorrect, true);
        sprite.paint(g, xCorrect, yCorrect);
        drawUnit(g, xCorrect, yCorrect, false);
    }

    @Override
    public boolean canAct() {
        return false;
    }
}
