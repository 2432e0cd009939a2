/*
 * Shows a battle unit's icon sprite, standing at the bottom center of the widget. bindUnit swaps
 * the icon, keeping GameWorld.activeEffects in step by id and sizing the widget from the sprite
 * bounds; setUnitAt finds the unit by key first.
 */
package app.pager;

import com.tordetix.sanguo.BattleUnit;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.sanguo.IconSprite;

import game.util.GameUtil;
import game.util.Graphics;
import app.scene.GameScene;

public class UnitWidget extends WidgetNode implements PageControl {
	public boolean active2;
	IconSprite unit;
	
	public UnitWidget(GameScene gameScene, int i, int[] ai, String string) {
		super(gameScene, i, ai, string);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Does not call the superclass; only the local flag and the sprite's visibility change.
		active2 = visible;
		if (unit != null) unit.sprite.setVisible(visible);
	}
	
	public IconSprite getUnit() {
		return unit;
	}

	public void setUnitAt(int i, int j, int k) {
		BattleUnit battleUnit = (BattleUnit) GameWorld.spritesByKey.get(GameUtil.makeKey(i, j));
		bindUnit(battleUnit, k);
	}
	
	@Override
	public void draw() {
		if (active2 && unit != null) {
			unit.setPosition(state[31] + state[7] + state[5]/2, state[32] + state[8] + state[6]);
			unit.paint(Graphics.canvas, 0, 0);
		}
	}
	
	public void bindUnit(BattleUnit battleUnit, int type) {
		if (battleUnit != null) {
			// The old icon is taken out of the registry before being replaced; a null unit leaves
			// everything as is.
			if (unit != null) GameWorld.activeEffects.remove((Object) new Integer(unit.getId()));
			unit = IconSprite.createIcon(battleUnit, type);
			if (unit != null) {
				GameWorld.activeEffects.put((Object) new Integer(unit.getId()), (Object) unit);
				int[] aint = unit.sprite.getBounds();
				state[5] = aint[2];
				state[6] = aint[3];
			}
		}
	}
	
	@Override
	public WidgetNode copy(GameScene gameScene) {
		UnitWidget widget = new UnitWidget(gameScene, 0, copyState(), tag);
		copyInto(widget);
		// The copy shares the same icon object.
		widget.unit = unit;
		widget.active2 = active2;
		return widget;
	}
}
