package com.dralevia.battlecards;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.audio.WwiseController;
import com.dralevia.battlecards.auth.AccountManager;
import com.dralevia.battlecards.auth.AccountStatus;
import com.dralevia.battlecards.auth.AccountStatusChangeEvent;
import com.dralevia.battlecards.events.AssetsLoadingComplete;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.GameFullyReady;
import com.dralevia.battlecards.events.GdxDispose;
import com.dralevia.battlecards.events.GdxPostCreate;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.InfrastructureReady;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.MainUI;
import com.dralevia.battlecards.ui.Splash;

/**
 * The game's libGDX listener. create builds the language, storage, resources, network and splash;
 * once assets are loaded the game, effects, audio and main UI follow, and once the account is
 * signed in as well the player is logged in to the server. The splash stays on top until the game
 * is fully ready.
 */
public class BattleCards implements ApplicationListener, IObserver {

	/**
	 * A fixed user id for this device, or "custom" to use the stored or a new random one.
	 */
	public static String customUserID = "custom";

	/**
	 * Static so BattleCards.API() reaches the live instance. The constructor replaces it and
	 * dispose sets it to null, so API() returns null after shutdown.
	 */
	private static API api;

	/**
	 * True once the account manager holds a verified token; the server login waits for it.
	 */
	public boolean nativeFirebaseAuthenticationReady;
	/**
	 * Keeps the server login to one start, whichever of its two triggers arrives last.
	 */
	private boolean loginStarted;

	public BattleCards(AccountManager accountManager) {
		api = new API(accountManager);
	}

	public static API API() {
		return api;
	}

	@Override
	public void create() {
		api.local = new LocalStorage();
		api.lang = new Internalisation();
		api.resources = new Resources();
		api.network = new Network();
		api.data = new DataModel();
		api.resourcePackService = new ResourcePackService();
		EventManager.getInstance().registerObserver(this);
		// The shared multiplexer is set once; stages added to it later receive input without
		// another setInputProcessor.
		Gdx.input.setInputProcessor(api.getInputProcessor());

		// The splash generates the texture packs if needed, then loads the assets through
		// Resources.update below.
		api.splash = new Splash();
		api.splash.start();
		// Fired last, once every create-time service exists and the splash has started.
		EventManager.quickFire(GdxPostCreate.class);
	}

	@EventHandler
	public void onAssetsLoadingComplete(AssetsLoadingComplete event) {
		// Effects and MainUI take the game's stages, and the audio reads the effect settings.
		api.game = new GameLifecycle();
		if (BATTLECARDS_BUILD.isDebugMode()) {
			// The bot's target and the tap path, drawn over the board in debug builds.
			api.game.getStage().addActor(new BotDebugOverlay(api.game));
			api.game.getStage().addActor(new PathOverlay(api.game));
		}
		api.effects = new Effects();
		api.audio = new WwiseController("soundbanks/");
		api.ui = new MainUI();
		// Returns at once if the account has not authenticated yet; onAccountStatusChange then
		// starts the login.
		login();
	}

	@EventHandler
	public void onAccountStatusChange(AccountStatusChangeEvent event) {
		if (event.getStatus() == AccountStatus.AUTHENTICATED) {
			// Set before login, which returns early without it.
			nativeFirebaseAuthenticationReady = true;
			login();
		}
	}

	@EventHandler
	public void onGameFullyReady(GameFullyReady event) {
		// Lets render start acting the game. splash is nulled so that render, dispose and the
		// failure path no longer reach it.
		api.network.launchedMainScreen = true;
		api.splash.dispose();
		api.splash = null;
	}

	/**
	 * Runs once, when both the main UI and the account are ready.
	 */
	private void login() {
		// Either trigger may come first: without the UI the login waits for
		// onAssetsLoadingComplete, and without the token it waits for the AUTHENTICATED status.
		if (loginStarted || api.ui == null || !nativeFirebaseAuthenticationReady) return;
		loginStarted = true;
		// InfrastructureReady fires once, before the first login request.
		EventManager.quickFire(InfrastructureReady.class);
		// The first attempt runs at once on this thread; retries run from the libGDX Timer.
		new AuthRetryTask().run();
	}

	@Override
	public void resize(int width, int height) {
		// The game updates its viewports every frame in GameLifecycle.act.
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Does nothing before the splash starts the loading or once the assets are stored.
		api.resources.update();
		api.resources.updateAdditionalLoaders();

		if (api.ui != null) {
			api.network.checkForConnectionIssue();
			// Acts the stages, the UI timers and the audio engine, then draws. Acting waits for the
			// main screen: before the login's reply the shop's offer timer would fetch offers whose
			// cards the global config does not name yet.
			if (api.network.launchedMainScreen) api.game.act();
			api.game.render();
		}
		// The splash is drawn last, so it covers the game until onGameFullyReady removes it.
		if (api.splash != null) {
			api.splash.act();
			api.splash.render();
		}
	}

	@Override
	public void pause() {
		api.network.pause();
		// audio is null until the assets are loaded; network exists from create on.
		if (api.audio != null) api.audio.pause();
	}

	@Override
	public void resume() {
		api.network.resume();
		if (api.audio != null) api.audio.resume();
	}

	@Override
	public void dispose() {
		// Fired while the services still exist, so handlers can still use them.
		EventManager.quickFire(GdxDispose.class);
		api.dispose(false);
		// From here BattleCards.API() returns null.
		api = null;
	}

	/**
	 * Sends the server login and applies the reply. On a failure the splash is told why and the
	 * login is tried again after three seconds.
	 */
	public class AuthRetryTask extends Timer.Task {
		@Override
		public void run() {
			api.network.authenticatePlayer(new Runnable() {
				@Override
				public void run() {
					api.network.processAuthResponse();
				}
			}, new Network.ThreadSafeHttpRequestCallback() {
				@Override
				public void complete(JsonValue value) {
					// A null reply is shown as the text "null". The splash also gets this task,
					// and the same task is scheduled to run again in 3 seconds.
					api.splash.startFailure(String.valueOf(value), AuthRetryTask.this);
					Timer.schedule(AuthRetryTask.this, 3);
				}
			});
		}
	}
}
