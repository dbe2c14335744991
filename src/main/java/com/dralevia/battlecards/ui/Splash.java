/*
 * Drives the startup screen on its own stage, with a fixed 1080-wide viewport and its own sprite
 * batch. start fades in the company logo, then replaces it with the splash background, a progress
 * bar and a version label, and hands this object to the resource loader. The loader reports
 * progress through update and completion through reportDoneLoading, which clears isLoading and
 * fires AssetsLoadingComplete. The caller must call act and render each frame, because the logo
 * sequence reaches the loading step only inside stage.act.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dralevia.battlecards.BATTLECARDS_BUILD;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.AssetsLoadingComplete;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.battlecards.ui.widgets.progressbarrs.SplashProgressBar;

public class Splash {

	private final Stage stage;
	private Image logoImage;
	private SplashProgressBar progressBar;
	private IntLabel versionLabel;
	private boolean isLoading = false;
	Label failureLabel;

	public Splash() {
		FixedWidthViewport viewport = new FixedWidthViewport(1080, new OrthographicCamera());
		stage = new Stage(viewport, new PolygonSpriteBatchMultiTextureMULTIBIND());

	}

	public void start() {
		isLoading = true;

		BattleCards.API().Resources().loadCompanyLogo();

		logoImage = new Image(BattleCards.API().Resources().splashAssets.companyLogo);

		stage.addActor(logoImage);

		// Centres the logo; it starts transparent for the fade-in below.
		logoImage.setPosition(stage.getWidth() / 2f - logoImage.getWidth()/2, stage.getHeight() / 2f - logoImage.getHeight()/2);
		logoImage.getColor().a = 0f;

		// After a 0.2 s fade-in and a 0.2 s hold, the loading step runs from within the stage's
		// action processing.
		logoImage.addAction(Actions.sequence(
				Actions.fadeIn(0.2f),
				Actions.delay(0.2f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						startLoadingSplashAssets();
					}
				})
		));
	}

	private void startLoadingSplashAssets() {
		// Texture packs are generated before the splash assets load, because those assets are used
		// right below.
		BattleCards.API().Resources().generateTexturePacksIfNotExist();
		isLoading = true;

		BattleCards.API().Resources().loadSplashAssets();

		logoImage.remove();

		Image backgroundImage = new Image(BattleCards.API().Resources().splashAssets.background);
		// Scales the background to stage width while keeping its aspect ratio, and pins its top to
		// the stage top. Example: a 540 by 960 image becomes 1080 by 1920.
		float ratio = backgroundImage.getHeight()/backgroundImage.getWidth();
		backgroundImage.setWidth(stage.getWidth());
		backgroundImage.setHeight(backgroundImage.getWidth() * ratio);
		backgroundImage.setPosition(stage.getWidth() / 2f - backgroundImage.getWidth()/2, stage.getHeight() - backgroundImage.getHeight());


		stage.addActor(backgroundImage);

		progressBar = new SplashProgressBar();
		stage.addActor(progressBar);
		progressBar.setPosition(0, 0);
		progressBar.setWidth(stage.getWidth());
		// The bar starts at 1 out of a maximum of 100, so update expects progress on that 0 to 100
		// scale.
		progressBar.setValue(1);
		progressBar.setMaxValue(100);

		versionLabel = new IntLabel(I18NKeys.VERSION, BattleCards.API().Resources().splashAssets.smallFont);
		versionLabel.setArg(BATTLECARDS_BUILD.getVersion());
		versionLabel.setColor(Color.valueOf("ffffff"));
		versionLabel.setPosition(10, 5);
		stage.addActor(versionLabel);

		BattleCards.API().Resources().load(Splash.this);
	}

	public void act() {
		stage.act();
	}

	public void render() {
		stage.draw();
	}

	public void update(float progress) {
		progressBar.setValue(progress);
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void reportDoneLoading() {
		isLoading = false;
		EventManager.quickFire(AssetsLoadingComplete.class);
	}

	public void dispose() {
		isLoading = false;
		stage.dispose();
		// The stage was handed this batch in the constructor and does not own it, so the batch is
		// disposed separately.
		stage.getBatch().dispose();
	}

	public void startFailure(String message, BattleCards.AuthRetryTask runnable) {

		// Removes the label left by an earlier failure.
		if(failureLabel != null) {
			failureLabel.remove();
		}

		if (BattleCards.API().Resources().splashAssets.font == null) {

		}
	}
}
