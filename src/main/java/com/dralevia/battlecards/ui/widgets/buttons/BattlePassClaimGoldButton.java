/*
 * A yellow claim button that shows the battle pass gold bank's unclaimed coins beside a coin icon.
 * When the stored unclaimed amount is not zero, a click asks the server to claim the bank. The
 * response's claimed and unclaimed totals are written into user data, the coins reward payload is
 * run and the battle pass page is refreshed. Once the claimed total reaches the page's maximum
 * gold bank reward, the button hides itself and fires a max-reached event; otherwise it refreshes
 * its own count.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.events.BattlePassGoldBankMaxReached;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.payloads.PayloadQue;

public class BattlePassClaimGoldButton extends CustomButton {

	private final Label goldBankCoinLabel;

	public BattlePassClaimGoldButton() {
		super("btn-yellow");

		Label claimAllLabel = new IntLabel("Claim", BattleCards.API().Resources().getLabelStyle("selawk43"));
		claimAllLabel.setAlignment(Align.center);

		Image panelImg = new Image(BattleCards.API().Resources().obtainDrawable("bar-bg"));
		Table progressBarTable = new Table();
		// The stack draws the coin table over this bar background; left padding of 55 insets the
		// bar from the stack's left edge.
		progressBarTable.add(panelImg).grow().padLeft(55).padTop(5).padBottom(5);

		// Shows 0 until setGoldBankUnclaimedAmount copies the stored unclaimed amount.
		goldBankCoinLabel = new Label("0", BattleCards.API().Resources().getLabelStyle("selawk43"));
		goldBankCoinLabel.setAlignment(Align.center);

		Image coinImg = new Image(BattleCards.API().Resources().obtainDrawable("ic-coin"));
		Table coinInfoTable = new Table();
		coinInfoTable.add(coinImg).size(85);
		coinInfoTable.add(goldBankCoinLabel).growY().width(140).padRight(20).padLeft(20).padBottom(7);

		Stack progressBarStack = new Stack(progressBarTable, coinInfoTable);

		padTop(20).padBottom(20);
		add(claimAllLabel).grow().padBottom(7);
		add(progressBarStack).padRight(20);

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// A zero balance sends no request.
				if (BattleCards.API().Game().getUserData().battlePassGoldBankUnclaimed == 0) {
					return;
				}
				Network network = BattleCards.API().Network();
				network.claimGoldBankRewards(new Network.ThreadSafeHttpRequestCallback() {
					@Override
					public void complete(JsonValue value) {
						// Missing fields in the response fall back to 0.
						BattleCards.API().Game().getUserData().battlePassGoldBankClaimed = value.getInt("battlePassGoldBankClaimed", 0);
						BattleCards.API().Game().getUserData().battlePassGoldBankUnclaimed = value.getInt("battlePassGoldBankUnclaimed", 0);

						PayloadQue.executePayload(value.get("coinsReward"));

						BattleCards.API().UI().getBattlePassPage().setGoldBankClaimedAmount();
						// Example: claimed 500 against a max reward of 500 hides the button; 400
						// keeps it and shows the new unclaimed amount.
						if(BattleCards.API().Game().getUserData().battlePassGoldBankClaimed >=
								BattleCards.API().UI().getBattlePassPage().getBattlePassData().getBattlePassGoldBankMaxReward()){
							setVisible(false);
							BattlePassGoldBankMaxReached battlePassGoldBankMaxReachedEvent = EventManager.getInstance().obtainEvent(BattlePassGoldBankMaxReached.class);
							EventManager.getInstance().fireEvent(battlePassGoldBankMaxReachedEvent);
						}
						else
							setGoldBankUnclaimedAmount();
					}
				});
			}
		});

	}

	public void setGoldBankUnclaimedAmount() {
		goldBankCoinLabel.setText(BattleCards.API().Game().getUserData().battlePassGoldBankUnclaimed);
	}

}
