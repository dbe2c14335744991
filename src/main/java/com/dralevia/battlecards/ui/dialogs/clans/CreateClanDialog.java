/*
 * Form dialog for creating a clan or editing an existing one, reusing the same name, description
 * and open/invite-only widgets. configureForCreate and configureForEdit switch modes by changing
 * which of two stacked buttons is visible and refilling the fields. configureForEdit also stores
 * the clan id that the save button sends. Creating checks affordability, then a non-empty name,
 * then a non-empty description, and stops with a dialog at the first failure. Saving sends the
 * fields without those checks, and both requests pass the clan type as the lowercase enum name.
 */
package com.dralevia.battlecards.ui.dialogs.clans;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.dialogs.TitleDialog;
import com.dralevia.battlecards.ui.widgets.InputArea;
import com.dralevia.battlecards.ui.widgets.InputBox;
import com.dralevia.battlecards.ui.widgets.ToggleButton;
import com.dralevia.battlecards.ui.widgets.buttons.CostButton;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.ui.widgets.clans.ClanType;

public class CreateClanDialog extends TitleDialog {
	private ClanNameWidget clanNameWidget;
	private ClanDescriptionWidget clanDescriptionWidget;
	private ClanTypeWidget clanTypeWidget;
	private CostButton createButton;
	private TextButton editButton;

	private String editingClanId;

	public CreateClanDialog () {
		super(I18NKeys.CLAN_CREATE_NEW);
	}

	@Override
	protected Table buildContent () {
		Table table = new Table();

		table.add(clanNameWidget = new ClanNameWidget()).growX().pad(20).row();
		table.add(clanDescriptionWidget = new ClanDescriptionWidget()).growX().pad(20).row();
		table.add(clanTypeWidget = new ClanTypeWidget()).growX().pad(20).padBottom(40).padTop(10).row();

		clanTypeWidget.setType(ClanType.OPEN);

		final CostButton.CostButtonStyle style = new CostButton.CostButtonStyle();
		createButton = new CostButton(style);
		createButton.setTitle(I18NKeys.CLAN_CREATE);

		editButton = new TextButton(I18NKeys.CLAN_SAVE, "btn-yellow");
		editButton.setVisible(false);

		createButton.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				// Checks run in this order and stop at the first failure, so an unaffordable click
				// reports the currency shortfall even when the name is also empty.
				if (!createButton.getCanAfford()) {
					BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog(createButton.getCost().getCurrency());
					return;
				}
				if (clanNameWidget.isNameInvalid()) {
					BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.MISSING_GUILD_NAME);
					return;
				}

				if (clanDescriptionWidget.isDescriptionInvalid()) {
					BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.MISSING_GUILD_DESCRIPTION);
					return;
				}

				// The type goes out as the lowercase constant name, so OPEN becomes open. The
				// badge name and the last argument are fixed.
				BattleCards.API().Network().createGuild(clanNameWidget.getClanName(), clanDescriptionWidget.getClanDescription(),
					clanTypeWidget.getType().name().toLowerCase(), "osmbadge", 1);
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
			}
		});

		editButton.addListener(new ClickListener () {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Uses the editingClanId stored by configureForEdit. No validation or cost check
				// runs on this path.
				BattleCards.API().Network().updateGuild(editingClanId, clanNameWidget.getClanName(), clanDescriptionWidget.getClanDescription(),
					clanTypeWidget.getType().name().toLowerCase(), "osmbadge", 1);
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
			}
		});

		// Both buttons share one stacked slot; visibility decides which one is drawn and receives
		// touches.
		table.add(new Stack(createButton, editButton)).width(400).height(165).padBottom(40);

		return table;
	}

	public void configureForCreate () {
		setTitle(I18NKeys.CLAN_CREATE_NEW);
		createButton.setVisible(true);
		editButton.setVisible(false);
		clanNameWidget.inputBox.setText("");
		clanDescriptionWidget.inputBox.setText("");
		clanTypeWidget.setType(ClanType.OPEN);
		// The cost is reloaded from the global game config on each call.
		createButton.setCoin(BattleCards.API().Game().getGlobalGameConfig().guildCreateCost);
	}

	public void configureForEdit (JsonValue data) {
		setTitle(I18NKeys.CLAN_EDIT);
		createButton.setVisible(false);
		editButton.setVisible(true);

		// getString without a default throws if the key is missing, so data must carry _id, name,
		// description and type.
		editingClanId = data.getString("_id");

		clanNameWidget.inputBox.setText(data.getString("name"));
		clanDescriptionWidget.inputBox.setText(data.getString("description"));

		// The stored type is uppercased to match a ClanType constant; Enum.valueOf throws for any
		// other text.
		clanTypeWidget.setType(ClanType.valueOf(data.getString("type").toUpperCase()));
	}

	private static class ClanNameWidget extends Table {
		private final InputBox inputBox;

		private ClanNameWidget () {
			IntLabel clanName = new IntLabel(I18NKeys.CLAN_NAME, BattleCards.API().Resources().getLabelStyle("selawk43"));

			inputBox = new InputBox();

			add(clanName).pad(10);
			add(inputBox).growX();
		}

		public String getClanName () {
			return inputBox.getText();
		}

		public boolean isNameInvalid () {
			// Only null or empty text counts as invalid, so a name made only of spaces passes.
			return inputBox.getText() == null || inputBox.getText().equals("");
		}
	}

	private static class ClanDescriptionWidget extends Table {
		private final InputArea inputBox;

		private ClanDescriptionWidget () {
			IntLabel clanName = new IntLabel(I18NKeys.CLAN_DESCRIPTION, BattleCards.API().Resources().getLabelStyle("selawk43"));

			inputBox = new InputArea();

			add(clanName).pad(10).left().expandX().row();
			add(inputBox).growX().height(400);
		}

		public String getClanDescription () {
			return inputBox.getText();
		}

		public boolean isDescriptionInvalid () {
			// Same rule as the name: only null or empty text fails.
			return inputBox.getText() == null || inputBox.getText().equals("");
		}
	}

	private static class ClanTypeWidget extends Table {

		ToggleButton toggleButton;

		private ClanTypeWidget () {
			IntLabel types = new IntLabel(I18NKeys.TYPE, BattleCards.API().Resources().getLabelStyle("selawk43"));

			toggleButton = new ToggleButton(I18NKeys.OPEN, I18NKeys.INVITE_ONLY, "btn-blue", "btn-yellow");

			add(types).pad(20).left().expandX();
			add(toggleButton).center().width(350);

		}

		private void setType (ClanType type) {
			// Only CLOSED turns the toggle off; any other type turns it on.
			if (type == ClanType.CLOSED) {
				toggleButton.setOff();
			} else {
				toggleButton.setOn();
			}
		}

		private ClanType getType () {
			// On maps back to OPEN and off maps to CLOSED. A round trip through setType keeps OPEN
			// and CLOSED as they are but turns any other type into OPEN.
			return toggleButton.isOn() ? ClanType.OPEN : ClanType.CLOSED;
		}
	}
}
