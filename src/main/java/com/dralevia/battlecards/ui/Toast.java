/*
 * Speech-bubble popup that shows a localized message next to a target actor. Both show variants
 * place it relative to the target's centre in stage coordinates and add a stage-wide touch
 * listener. The next touch anywhere hides the toast and removes that listener. The toast must
 * already be on a stage when show is called or a touch is handled.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class Toast extends Table {
	private IntLabel textLabel;
	private ClickListener stageClick;

	/**
	 * Reused scratch vector that holds the target's centre in stage coordinates between show and
	 * the deferred positioning.
	 */
	private Vector2 tmp = new Vector2();

	private final int padding = 35;

	public Toast() {
		build();
	}

	private void build() {
		setBackground(BattleCards.API().Resources().obtainDrawable("popup-buble"));

		textLabel = new IntLabel("test", BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
		textLabel.setWrap(true);
		textLabel.setColor(GameColors.TEXT_DARK_GRAY);
		// The extra top padding leaves room above the text inside the bubble background.
		add(textLabel).grow().pad(padding).padTop(45);

		stageClick = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				hide();
				return super.touchDown(event, x, y, pointer, button);
			}
		};
	}

	private void hide() {
		setVisible(false);
		getStage().removeListener(stageClick);
	}

	public void show(Actor targetActor, I18NKeys key, float customHeight) {
		setVisible(true);
		tmp.set(targetActor.getWidth()/2f, targetActor.getHeight()/2f);
		targetActor.localToStageCoordinates(tmp);

		textLabel.setText(key);

		getStage().addListener(stageClick);

		pack();
		setSize(500, customHeight);
		// The right edge sits 55 past the target centre and the top edge 5 below it. Example: a
		// centre at (600, 800) with a 500 by 200 size gives (155, 595).
		setPosition(tmp.x - getWidth() + 55, tmp.y - getHeight() - 5);
	}

	public void show(Actor targetActor, I18NKeys key) {
		setVisible(true);
		tmp.set(targetActor.getWidth()/2f, targetActor.getHeight()/2f);
		targetActor.localToStageCoordinates(tmp);

		textLabel.setText(key);


		getStage().addListener(stageClick);

		setWidth(500);
		// Height and position wait for the next frame, after a layout pass has wrapped the label
		// to the 500 width, so the height reads the wrapped text.
		Gdx.app.postRunnable(() -> {
			setHeight(textLabel.getHeight() + padding*2f  + 10);
			setPosition(tmp.x - getWidth() + 43, tmp.y - getHeight() - 7);
		});
	}
}
