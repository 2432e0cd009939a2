/*
 * Represents a non-player map unit whose appearance is tied to a model file named from a numeric
 * id plus ".ctn". createNpc attaches it to the "game_npc" scene VM and sends its camp as command
 * 10005. setModelId and loadModel replace the file name and send 10010 at once. Whether the unit
 * can act, and its model size, both come from the sprite's action for that file.
 */
package com.tordetix.sanguo;

import app.ui.Canvas2;
import app.scene.GameScene;

public class NpcUnit extends BattleUnit {

    private String modelFile;
    public int level2;
    public boolean selectable;
    public int questId = -1;
    public boolean blocking;
    public boolean initialized;

    public NpcUnit(int unitType, int unitId, int unitCamp) {
        super(unitType, unitId, unitCamp);
        this.level2 = -2;
        this.selectable = false;
        this.initialized = false;
    }

    public static NpcUnit createNpc(byte spriteType, int accId, int camp, int modelId) {
        NpcUnit npc = new NpcUnit(spriteType, accId, camp);

        GameScene scene = GameScene.getByName("game_npc");
        npc.commandSink = scene.getVm();

        npc.sendCommand(10005, new Integer(camp));
        npc.modelFile = modelId + ".ctn";
        return npc;
    }

    public void setModelId(int modelId) {
        loadModel(modelId);
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    @Override
    public void setFrozen(boolean z) {
        super.setFrozen(z);
        if (GameWorld.hero.target == this) {
            sendCommand(10100, new Integer(1));
        }
    }

    @Override
    public void update() {
        super.update();

        sprite.update();
    }

    @Override
    public void paint(Canvas2 g, int x, int y) {
        // createNpc does not send 10010, so the first paint sends it once, and initialized keeps
        // later paints from sending it again.
        if (!initialized) {
            sendCommand(10010, null);
            initialized = true;
        }
        drawUnit(g, x, y, true);
        sprite.paint(g, x, y);
        drawUnit(g, x, y, false);
    }

    public void loadModel(int modelId) {
        this.modelFile = modelId + ".ctn";
        sendCommand(10010, null);
    }

    public int getLevel2() {
        return level2;
    }

    @Override
    public boolean canAct() {
        // With no model file there is no action, and isLoaded reuses this same check.
        return modelFile != null
                ? sprite.hasAction(modelFile)
                : false;
    }

    public int getModelSize() {
        // Gives the height of the sprite's action for modelFile, or 0 before any model file is
        // set.
        return modelFile != null
                ? sprite.getAction(modelFile).getHeight()
                : 0;
    }

    public String getModelFile() {
        return modelFile;
    }

    public boolean isLoaded() {
        return canAct();
    }

    public void setSelectable(boolean z) {
        this.selectable = z;
    }
}
