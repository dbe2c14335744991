/*
 * Applies the dp value and an optional weapon from the action data to the NPC card on the target
 * tile, reloading the tile view after each change. Tiles holding any other kind of card are left
 * unchanged, and the queue is notified in every case.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.NPCCard;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.NPCCardView;

public class WeaponUpdateAction extends BulkAction {
	@Override
	public void execute() {
		JsonValue weaponJson = data.get("weapon");

		JsonValue targetJson = data.get("target");

		int row = targetJson.getInt("r");
		int col = targetJson.getInt("c");

		Tile targetTile = BattleCards.API().Data().getTile(row, col);

		TileView tileView = BattleCards.API().Game().getTileView(targetTile);

		int incomeDp = data.getInt("dp");

		boolean animate = false;

		if (targetTile.getCard() instanceof NPCCard) {
			NPCCard card = (NPCCard) targetTile.getCard();
			NPCCardView cardView = card.getView();

			int prevDp = card.getDP();
			if (prevDp != incomeDp) {
				card.setDP(incomeDp);
				tileView.reloadData(card);
				animate = true;
			}

			boolean hadWeapon = card.hasWeapon();

			if (weaponJson == null) {
				if (hadWeapon) {
					card.unEquip();
					tileView.reloadData(card);
					animate = true;
				}
			} else {
				card.setWeaponFromJson(weaponJson);
				tileView.reloadData(card);
				if (!hadWeapon) {
					animate = true;
				}
			}

			// The weapon animation plays when dp changed, when a weapon was removed, or when one
			// was added where none was. Replacing an existing weapon at the same dp reloads the
			// view without animating.
			if (animate) {
				cardView.animateWeapon();
			}
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
