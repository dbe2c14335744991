package com.dralevia.battlecards;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.actions.ActionQue;
import com.dralevia.battlecards.audio.IWwiseController;
import com.dralevia.battlecards.auth.AccountManager;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.payloads.PayloadQue;
import com.dralevia.battlecards.platform.PlatformUtils;
import com.dralevia.battlecards.ui.MainUI;
import com.dralevia.battlecards.ui.Splash;
import com.dralevia.battlecards.view.ViewPools;

/**
 * The services of one game instance, reached through BattleCards.API(). BattleCards fills them in
 * the order they depend on each other; the account and the platform services outlive a restart.
 */
public class API {

	private final AccountManager account;
	/**
	 * Final, and BattleCards.create hands this same multiplexer to Gdx.input, so processors added
	 * to it later still receive input.
	 */
	private final InputMultiplexer inputProcessor = new InputMultiplexer();
	/**
	 * Package-private so BattleCards can fill them. game, effects, audio and ui stay null until
	 * the assets are loaded, and splash is null again once the game is fully ready.
	 */
	PlatformUtils platform;
	LocalStorage local;
	Internalisation lang;
	Resources resources;
	Network network;
	DataModel data;
	ResourcePackService resourcePackService;
	Splash splash;
	GameLifecycle game;
	Effects effects;
	IWwiseController audio;
	MainUI ui;

	API(AccountManager account) {
		this.account = account;
	}

	public GameLifecycle Game() {
		return game;
	}

	public Resources Resources() {
		return resources;
	}

	public MainUI UI() {
		return ui;
	}

	public Network Network() {
		return network;
	}

	public DataModel Data() {
		return data;
	}

	public Effects Effects() {
		return effects;
	}

	public Internalisation Lang() {
		return lang;
	}

	public IWwiseController Audio() {
		return audio;
	}

	public PlatformUtils Platform() {
		return platform;
	}

	public AccountManager Account() {
		return account;
	}

	public LocalStorage Local() {
		return local;
	}

	public ResourcePackService ResourcePackService() {
		return resourcePackService;
	}

	public InputMultiplexer getInputProcessor() {
		return inputProcessor;
	}

	public void setPlatformUtils(PlatformUtils platformUtils) {
		platform = platformUtils;
	}

	/**
	 * Disposes this instance's services, its pending timer tasks and the shared pools and event
	 * bus. For a restart the platform services are kept, to be handed to the next instance.
	 */
	public void dispose(boolean restart) {
		// network, resources and lang are set in create, so dispose assumes create has run;
		// splash, game and audio are null-checked because they may not exist yet.
		network.dispose();
		if (splash != null) splash.dispose();
		if (game != null) game.dispose();
		if (audio != null) audio.dispose();
		resources.dispose();
		lang.dispose();
		// Drops pending timer tasks, so an AuthRetryTask waiting for its retry does not run
		// against disposed services.
		Timer.instance().clear();
		ActionQue.dispose();
		PayloadQue.dispose();
		ViewPools.dispose();
		EventManager.getInstance().dispose();
		// A final dispose needs setPlatformUtils to have run.
		if (!restart) platform.dispose();
	}
}
