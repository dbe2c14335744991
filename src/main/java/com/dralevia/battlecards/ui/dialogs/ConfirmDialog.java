/*
 * Yes/no dialog that runs at most one of two caller-supplied callbacks. setData fills the title,
 * an optional description and the callbacks before showing. The yes button posts the okay callback
 * to run on a later frame, and the no button runs the cancel callback at once. Both buttons clear
 * the callbacks before closing, so the cancel callback that hide runs fires only when the dialog
 * closes without either button.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class ConfirmDialog extends TitleDialog {


	private IntLabel descriptionLabel;

	private Runnable okayCallback;
	private Runnable cancelCallback;

	public void setData (I18NKeys title, I18NKeys description, Runnable okayCallback, Runnable cancelCallback) {
		descriptionLabel.setText(description);
		setData(title, okayCallback, cancelCallback);
	}

	/**
	 * A title whose getValue() string is longer than 20 characters, 25 for example, gets the
	 * selawk43 style; shorter titles get selawk60.
	 */
	public void setData (I18NKeys title, Runnable okayCallback, Runnable cancelCallback) {
		titleLabel.setStyle(
			BattleCards.API().Resources().getLabelStyle(title.getValue().length() > 20 ? "selawk43" : "selawk60"));
		setTitle(title);
		this.okayCallback = okayCallback;
		this.cancelCallback = cancelCallback;

	}

	public void setData (I18NKeys title, I18NKeys description, String arg, Runnable okayCallback, Runnable cancelCallback) {
		descriptionLabel.setText(description, arg);
		setData(title, okayCallback, cancelCallback);
	}

	@Override
	protected Table buildContent () {
		Table table = new Table();

		float topMargin = 30;

		Table buttonT = new Table();

		descriptionLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk43"));

		TextButton noButton = new TextButton(I18NKeys.NO, "btn-yellow");
		TextButton yesButton = new TextButton(I18NKeys.YES, "btn-green");

		float avSide = 300, avSep = 100;

		noButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
				if (cancelCallback != null) {
					cancelCallback.run();
					cancelCallback = null;

				}

				okayCallback = null;
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
			}
		});

		yesButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
				// Copied to a final local because the field is nulled below before the posted
				// runnable runs. Gdx.app.postRunnable defers the call to the render thread, after
				// the dialog has been hidden.
				final Runnable callBackBkp = okayCallback;
				if (okayCallback != null) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run () {
							callBackBkp.run();
						}
					});
				}

				okayCallback = null;
				cancelCallback = null;
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
			}
		});

		buttonT.add(noButton).size(avSide, 120).padRight(avSep);
		buttonT.add(yesButton).size(avSide, 120);

		descriptionLabel.setWrap(true);

		table.add(descriptionLabel).pad(topMargin).center().grow();
		descriptionLabel.setAlignment(Align.center);
		table.row();
		table.add(buttonT).pad(topMargin);

		return table;
	}

	@Override
	public void hide () {
		super.hide();

		// Cancel runs here only if neither button has already cleared it. Clearing both fields
		// afterwards keeps a later hide from running a stale callback.
		if (cancelCallback != null) {
			cancelCallback.run();
		}

		cancelCallback = null;
		okayCallback = null;
	}


}
