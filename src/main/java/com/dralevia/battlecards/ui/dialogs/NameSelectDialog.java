/*
 * Asks the player for a new name and fires PlayerNameChangeEvent when OK is clicked with
 * acceptable text. Unacceptable text shakes the field and the tip label instead. The close button
 * is hidden and click-to-hide is refused, and within this class the only call that hides the
 * dialog follows a passing check. Each show clears the field, gives it keyboard focus, opens the
 * on-screen keyboard and sets the panel's top padding from the stage height.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.PlayerNameChangeEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.widgets.InputBox;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.utils.ShakeInterpolation;

public class NameSelectDialog extends TitleDialog{

	private InputBox nameField;
	private IntLabel tipLabel;

	public NameSelectDialog() {
		super(I18NKeys.CHOOSE_NAME_DIALOG_TITLE);
	}

	@Override
	protected Table buildContent() {
		hideCloseButton();

		Table mainTable = new Table();
		mainTable.pad(20);

		nameField = new InputBox();
		mainTable.add(nameField).growX().height(90).pad(30).row();
		tipLabel = new IntLabel(I18NKeys.CHOOSE_NAME, BattleCards.API().Resources().getLabelStyle("selawk43"));
		tipLabel.setColor(Color.valueOf("#d2d2a4"));
		tipLabel.setWrap(true);
		tipLabel.setAlignment(Align.center);
		mainTable.add(tipLabel).growX().pad(30).row();

		TextButton okayButton = new TextButton(I18NKeys.OKAY, "btn-green");
		mainTable.add(okayButton).expandX().padTop(130).width(300).row();


		// Limits typing to 10 characters, the same bound the OK check enforces.
		nameField.getTextField().setMaxLength(10);
		okayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(BattleCards.API().Platform().Keyboard().isKeyboardShown()) {
					BattleCards.API().Platform().Keyboard().hideKeyboard();
				}
				String text = nameField.getText().trim();
				// Rejects text that is empty after trimming, equal to the current player name, or
				// longer than 10 characters. Both widgets share one ShakeInterpolation so they
				// shake in step, and the early return keeps the dialog open.
				if (text.equals(BattleCards.API().Game().getPlayerName()) || text.equalsIgnoreCase("") || text.length() > 10) {
					ShakeInterpolation shakeInterpolation = new ShakeInterpolation(7, MathUtils.random());
					nameField.addAction(Actions.moveBy(100,0, 0.4f, shakeInterpolation));
					tipLabel.addAction(Actions.moveBy(100,0, 0.4f, shakeInterpolation));
					return;
				}

				onSave();
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
			}
		});

		return mainTable;
	}

	@Override
	public void show(DialogSystem dialogSystem) {
		super.show(dialogSystem);
		nameField.setText("");
		BattleCards.API().Game().getUIStage().setKeyboardFocus(nameField);
		nameField.showKeyboard();
		Stage stage = getStage();
		// Pads the panel from the top by half of what remains above 670 in the upper half of the
		// stage; a 1920-high stage gives (960 - 670) / 2 = 145, and a stage shorter than 1340
		// gives negative padding.
		mainTableCell.align(Align.top).padTop(((stage.getHeight() / 2f) - 670)/2f);
	}

	private void onSave() {
		PlayerNameChangeEvent event = EventManager.getInstance().obtainEvent(PlayerNameChangeEvent.class);
		event.set(nameField.getText());
		EventManager.getInstance().fireEvent(event);
	}

	@Override
	public boolean allowHideOnClick() {
		return false;
	}
}
