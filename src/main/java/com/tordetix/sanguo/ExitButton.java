package com.tordetix.sanguo;

import app.ui.Canvas2;
import app.scene.GameScene;

public class ExitButton extends BattleUnit implements ActorAction {
    public boolean exitRequested = false;

    public ExitButton(int id, int actionId, int campId) {
        super(id, actionId, campId);
    }

    public static ExitButton createExitButton(String imagePath, int x, int y, int itemId) {
        ExitButton exitButton = new ExitButton(99, itemId, GameWorld.currentMap.campCodes[itemId]);
        exitButton.setDisplayName(imagePath);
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
