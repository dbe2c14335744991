/*
 * Runs one game session: it builds the battle stage and the UI stage with a shared sprite shader,
 * wires the input processors, and registers itself with EventManager so that its @EventHandler
 * methods receive game, chest, deck, chat and socket events. currentUserDataState is a local copy
 * of the player's data; it is replaced on authentication or fetch and then patched by deck, chest,
 * level and resource updates. act advances tap-path movement, chest and shop countdowns, both
 * stages, camera shake and viewports. render then draws the battle stage, raw or through a
 * post-process pass, with the UI stage on top. Replays rebuild a timed queue of logged socket
 * messages and feed them back through SocketMessageEvent as if they came live.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.BCSkeletonRenderer;
import com.dralevia.battlecards.actions.ActionQue;
import com.dralevia.battlecards.actions.MapReloadAction;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.data.GameGlobalConfig;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.events.AddCardToDeckEvent;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.BattlePassSeasonOnOffUpdated;
import com.dralevia.battlecards.events.ChatSocketMessageEvent;
import com.dralevia.battlecards.events.ChestRewardsReceived;
import com.dralevia.battlecards.events.ChestSlotClickedEvent;
import com.dralevia.battlecards.events.ChestSlotDataUpdated;
import com.dralevia.battlecards.events.D1RetainedEvent;
import com.dralevia.battlecards.events.D3RetainedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.GameConfigReceived;
import com.dralevia.battlecards.events.GameFullyReady;
import com.dralevia.battlecards.events.GameStartedEvent;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.LevelUpEvent;
import com.dralevia.battlecards.events.LevelUpThreeFromTwoEvent;
import com.dralevia.battlecards.events.LevelUpTwoFromOneEvent;
import com.dralevia.battlecards.events.PlayerAuthenticated;
import com.dralevia.battlecards.events.PlayerNameChangeEvent;
import com.dralevia.battlecards.events.ProductPurchaseIntent;
import com.dralevia.battlecards.events.RemoveCardFromDeckEvent;
import com.dralevia.battlecards.events.SocketMessageEvent;
import com.dralevia.battlecards.events.TileTouchEvent;
import com.dralevia.battlecards.events.UserDataFetched;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.payloads.PayloadQue;
import com.dralevia.battlecards.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.battlecards.render.ShaderFlags;
import com.dralevia.battlecards.render.ShaderSourceProvider;
import com.dralevia.battlecards.render.SpriteShaderCompiler;
import com.dralevia.battlecards.systems.SimpleDirectionGestureDetector;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tapmovement.PathCalculator;
import com.dralevia.battlecards.ui.FixedWidthViewport;
import com.dralevia.battlecards.ui.cards.HandCardWidget;
import com.dralevia.battlecards.ui.dialogs.ConfirmDialog;
import com.dralevia.battlecards.ui.widgets.product.ChestProduct;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.utils.ShakeInterpolation;
import com.dralevia.battlecards.utils.TessellationGenerator;
import com.dralevia.battlecards.utils.TileSelectUtils;
import com.dralevia.battlecards.view.PropBackground;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.WrapBorder;
import com.dralevia.support.SupportSystem;

import java.util.Date;
import java.util.Iterator;

public class GameLifecycle implements IObserver {

	/**
	 * Static, and read by BotDebugOverlay, which fills a pink box over this tile's view while it
	 * is non-null.
	 */
	public static Tile targetHighlightTile;

	/**
	 * Set by onTileTouchEvent on a touch down; act reads it once a hold lasts longer than 500 ms.
	 */
	private TileView lastTouchedTile;

	/**
	 * Run on every touch-up that reaches the battle gesture detector, before the detector's own
	 * touch-up handling.
	 */
	public Runnable customTouchUpCallback;
	private TutorialManager tutorialManager;

	/**
	 * One logged action in a replay. delay is the number of seconds since the previous logged
	 * action, and data is the action object, whose first child is named after the socket message
	 * to fire.
	 */
	private class ReplayQueItem {

		float delay;
		JsonValue data;

		public ReplayQueItem (float delay, JsonValue data) {
			this.delay = delay;
			this.data = data;
		}
	}

	/**
	 * Rebuilt on each game config. Tile is the key, so getTileView is a hash lookup, while
	 * getTileByView scans the entries.
	 */
	private ObjectMap<Tile, TileView> tileMap = new ObjectMap<>();


	private Image criticalModeOverlay;
	private Group tileContainer = new Group();

	private Group effectContainer = new Group();
	
	/**
	 * -1 until the first debugPayload message; handleDebugPayload fills these and BotDebugOverlay
	 * reads them.
	 */
	int botTargetCol = -1;
	int botTargetRow = -1;
	int botTargetDir = -1;
	Array<String> botDebugStrings = new Array<>();

	/**
	 * Invisible actors that exist only to be moved by shake actions; act adds their x and y to the
	 * camera centre.
	 */
	private Actor shakeX = new Actor();
	private Actor shakeY = new Actor();

	/**
	 * Shared scratch vector, also used by BotDebugOverlay and PathOverlay. Its value holds only
	 * until the next caller sets it.
	 */
	Vector2 tmp = new Vector2();
	/**
	 * Time in milliseconds of the last tile touch-down, or -1 when there is no pending hold.
	 */
	private long lastTileTouch = -1;

	private String characterName;
	private GameGlobalConfig gameGlobalConfig = new GameGlobalConfig();

	private String playerName;

	public boolean seasonActive = false;
	private boolean seasonResetHappened;

	/**
	 * Decides whether render draws the battle stage at all; it is also what isInBattleStage
	 * reports.
	 */
	private boolean showBattleStage = false;

	/**
	 * True between GameStartedEvent and BattleEndedEvent. It also drops to false on stopReplaying
	 * during a replay and when game_started arrives while the battle stage is shown. movePlayer
	 * and both overlays do nothing while it is false.
	 */
	boolean gameStarted = false;

	/**
	 * Once true, act stops scheduling shop-offer refetches when the offer timer is at zero;
	 * lockOfferSwap also sets it.
	 */
	public boolean offerSwapLock = false;

	/**
	 * The live replay queue, kept so that stopReplaying can empty it and end the chain of timer
	 * tasks.
	 */
	private Array<ReplayQueItem> replayQueue;
	private String realPlayerIdToPutBack;
	private boolean replayCancelled;
	private boolean replayRequested;
	private int replayArenaIndex;

	/**
	 * While non-null, both the back key and replayBattle cancel this friendly-battle message and
	 * re-enable the main page tabs first.
	 */
	private String pendingFriendlyBattleMessageId;

	/**
	 * Local copy of the player's data. The set calls copy a whole packet into it, and the other
	 * handlers change single fields or slots.
	 */
	private UserDataPacket currentUserDataState = new UserDataPacket();
	private BCSkeletonRenderer skeletonRenderer = new BCSkeletonRenderer();

	public void setRealPlayerIdToPutBack (String realPlayerIdToPutBack) {
		this.realPlayerIdToPutBack = realPlayerIdToPutBack;
	}

	public void setReplayCancelled (boolean replayCancelled) {
		this.replayCancelled = replayCancelled;
	}

	public PathCalculator getPathCalculator () {
		return pathCalculator;
	}

	public int getReplayArenaIndex () {
		return replayArenaIndex;
	}

	public String getPendingFriendlyBattleMessageId () {
		return pendingFriendlyBattleMessageId;
	}

	public void setPendingFriendlyBattleMessageId (String pendingFriendlyBattleMessageId) {
		this.pendingFriendlyBattleMessageId = pendingFriendlyBattleMessageId;
	}

	PathCalculator pathCalculator = new PathCalculator();
	private SimpleDirectionGestureDetector simpleDirectionGestureDetector;

	private final PropBackground propBackground;

	private Image directionIntent;
	private Image directionImage;

	Stage stage;
	private Stage uiStage;

	/**
	 * Cleared by preventPostAuth. onPlayerAuthenticated then skips its tutorial or main-page
	 * routing but still fires GameFullyReady and the retention checks.
	 */
	private boolean processPostAuthentication = true;

	public boolean boardWrapDisabled = false;

	/**
	 * Replaced with a new border on each game config, so code holding an older reference sees a
	 * border that is no longer on the board.
	 */
	private WrapBorder wrapBorder = new WrapBorder();

	private boolean moveDisabled = false;



	public GameLifecycle () {

		// Both stages use a 1080-wide fixed-width viewport, so stage coordinates such as the
		// 170x217 tile size and the board offsets are in that space.
		FixedWidthViewport viewport = new FixedWidthViewport(1080, new OrthographicCamera());

		stage = new Stage(viewport, new PolygonSpriteBatchMultiTextureMULTIBIND());

		FixedWidthViewport uiViewport = new FixedWidthViewport(1080, new OrthographicCamera());

		uiStage = new Stage(uiViewport, new PolygonSpriteBatchMultiTextureMULTIBIND());

		// One shader is fetched or compiled under a single key and set on both stage batches.
		ShaderProgram orCreateShader = SpriteShaderCompiler.getOrCreateShader("core/ui", ShaderSourceProvider.resolveVertex("core/defaultSprite").readString(), ShaderSourceProvider.resolveFragment("core/ui").readString(), new ShaderFlags());
		uiStage.getBatch().setShader(orCreateShader);
		stage.getBatch().setShader(orCreateShader);

		// Battle swipes. Each direction first resets the tap path, so a swipe replaces any walk
		// that act is following.
		simpleDirectionGestureDetector = new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
			@Override
			public void onRight () {
				pathCalculator.reset();
				// Swipes pass the arrow key codes, so they run through the same path in movePlayer
				// as key presses.
				movePlayer(Input.Keys.DPAD_RIGHT);
			}

			@Override
			public void onDown () {
				pathCalculator.reset();
				movePlayer(Input.Keys.DPAD_DOWN);
			}

			@Override
			public void onLeft () {
				pathCalculator.reset();
				movePlayer(Input.Keys.DPAD_LEFT);
			}

			@Override
			public void onUp () {
				pathCalculator.reset();
				movePlayer(Input.Keys.DPAD_UP);
			}

			// A tap during a game plans a path from the player's tile to the tile closest to the
			// tap. act then sends one step at a time along it.
			@Override
			public void onTouchDown (float x, float y) {
				if (BattleCards.API().Game() == null) {
					return;
				}
				if (BattleCards.API().Game().isGameStarted()) {
					Tile playerTile = BattleCards.API().Data().getPlayerTile();
					if (playerTile == null) return;

					Tile closestTileAtScreenXY = TileSelectUtils.getClosestTileAtScreenXY(x, y);

					if (closestTileAtScreenXY != null) {
						pathCalculator.onTap(playerTile.getCol(), playerTile.getRow(), closestTileAtScreenXY.getCol(), closestTileAtScreenXY.getRow());
					}
				}
			}
		}) {
			// The callback runs before the detector's own touchUp, so it sees every release even
			// if the detector then reports a swipe.
			@Override
			public boolean touchUp (float x, float y, int pointer, int button) {
				if (customTouchUpCallback != null) {
					customTouchUpCallback.run();
				}
				return super.touchUp(x, y, pointer, button);
			}
		};
		// The UI's swipes (the main menu's tabs), registered after the battle's detector below.
		SimpleDirectionGestureDetector uiGestureDetector = new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
			@Override
			public void onRight () {
				BattleCards.API().UI().onGesture(Input.Keys.RIGHT);
			}

			@Override
			public void onDown () {
				BattleCards.API().UI().onGesture(Input.Keys.DOWN);
			}

			@Override
			public void onLeft () {
				BattleCards.API().UI().onGesture(Input.Keys.LEFT);
			}

			@Override
			public void onUp () {
				BattleCards.API().UI().onGesture(Input.Keys.UP);
			}

			@Override
			public void onTouchDown (float x, float y) {

			}
		});


		// Added first, so it sees every touch. It counts pointers 0 to 3; with all four down in a
		// debug build it opens the cheat dialog. Every touch-down and drag point is passed to
		// addScreenSpaceTap, and returning false lets the event go on to the stages.
		BattleCards.API().getInputProcessor().addProcessor(new InputAdapter() {

			@Override
			public boolean touchDown (int screenX, int screenY, int pointer, int button) {
				int count = 0;
				for (int i = 0; i < 4; i++) {
					if (Gdx.input.isTouched(i)) {
						count++;
					}
				}
				if (count == 4 && BATTLECARDS_BUILD.isDebugMode()) {
					BattleCards.API().UI().Dialogs().showCheatDialog();
				}
				BattleCards.API().Network().addScreenSpaceTap(screenX, screenY);
				return false;
			}

			@Override
			public boolean touchDragged (int screenX, int screenY, int pointer) {
				BattleCards.API().Network().addScreenSpaceTap(screenX, screenY);
				return false;
			}
		});
		// The order sets priority: the battle stage, then the UI stage, then the swipe detectors,
		// which only get events neither stage handled.
		BattleCards.API().getInputProcessor().addProcessor(stage);
		BattleCards.API().getInputProcessor().addProcessor(uiStage);
		BattleCards.API().getInputProcessor().addProcessor(simpleDirectionGestureDetector);
		BattleCards.API().getInputProcessor().addProcessor(uiGestureDetector);

		// Without transform, the children are drawn without a pushed group matrix.
		// onGameConfigReceived turns it back on for small boards so that scaling can apply.
		tileContainer.setTransform(false);
		effectContainer.setTransform(false);

		// The order of addActor sets the draw order: background, then tiles, then the shake
		// actors, then effects, with the direction arrow and the direction image added later and
		// so drawn on top.
		propBackground = new PropBackground(stage);
		stage.addActor(propBackground);
		stage.addActor(tileContainer);
		stage.addActor(shakeX);
		stage.addActor(shakeY);
		stage.addActor(effectContainer);

		directionIntent = new Image(BattleCards.API().Resources().getRegion("intent-arrow"));
		directionIntent.setVisible(false);
		stage.addActor(directionIntent);

		// A capture listener runs before the target's own listeners, so any touch that does not
		// land on a TextField hides the soft keyboard.
		uiStage.addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if (!(event.getTarget() instanceof TextField)) {
					BattleCards.API().Platform().Keyboard().hideKeyboard();
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		EventManager.getInstance().registerObserver(this);

		// Every key release on the battle stage goes to movePlayer, which ignores it when no game
		// is running. Space skips the tutorial only if no other listener handled the key. In debug
		// builds, G and R act on the deck page, and T and R on the battle page.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyUp (InputEvent event, int keycode) {
				if (keycode == Input.Keys.GRAVE && BATTLECARDS_BUILD.isDebugMode()) {
					BattleCards.API().UI().Dialogs().showCheatDialog();
				}

				if (!event.isHandled()) {
					if (keycode == Input.Keys.SPACE) {
						if (BattleCards.API().Game().tutorialManager != null) {
							BattleCards.API().Game().tutorialManager.skipTutorial();
						}
					}
				}

				movePlayer(keycode);

				String currentPageName = BattleCards.API().UI().getMainPage().getCurrentPageName();
				if (currentPageName.equalsIgnoreCase("DeckPage") && BATTLECARDS_BUILD.isDebugMode()) {
					if (keycode == Input.Keys.G) {
						BattleCards.API().Network().addAllCardsToUserDebug();
					}
					if (keycode == Input.Keys.R) {
						BattleCards.API().Network().resetAllCardsLevelDebug();
					}
				}
				if (currentPageName.equalsIgnoreCase("BattlePage") && BATTLECARDS_BUILD.isDebugMode()) {
					if (keycode == Input.Keys.T) {
						BattleCards.API().Game().getUserData().addTrophies(20);
					}
					if (keycode == Input.Keys.R) {
						BattleCards.API().Game().getUserData().takeTrophies(20);
					}
				}

				return super.keyUp(event, keycode);
			}
		});

		// Back key order: a pending friendly-battle message is cancelled first and ends the
		// handling. Otherwise, a running replay asks whether to leave it. Outside battle, the
		// tutorial gets a leave dialog and normal play goes back a page. In a live battle this
		// listener does nothing.
		uiStage.addListener(new InputListener() {
			@Override
			public boolean keyUp (InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					if (pendingFriendlyBattleMessageId != null) {
						BattleCards.API().UI().getMainPage().enableAllTabs();
						BattleCards.API().Network().cancelFriendlyBattleMessage(pendingFriendlyBattleMessageId);
						pendingFriendlyBattleMessageId = null;
						return super.keyUp(event, keycode);
					}
					if (isInBattleStage() && BattleCards.API().Network().replaying) {
						BattleCards.API().UI().Dialogs().showReplayLeaveDialog();
					} else {
						if (!isInBattleStage()) {
							if (BattleCards.API().Game().getUserData().isInTutorial()) {
								// show exit tutorial dialog
								BattleCards.API().UI().Dialogs().showGameLeaveDialog();
							} else {
								BattleCards.API().UI().backButtonPressed();
							}
						}
					}
				}
				return super.keyUp(event, keycode);
			}
		});


		directionImage = new Image();
		stage.addActor(directionImage);
		directionImage.setVisible(false);

		// The framebuffer and the tessellated mesh are sized to the window at construction.
		// renderWithPostProcessing draws the captured stage through that mesh.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
		tileGrid = new TessellationGenerator();
		tileGrid.generate(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 20, 10);
		postProcessViewport = new ScreenViewport();
		postProcessViewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		postProcessViewport.apply(true);
		postProcessShader = SpriteShaderCompiler.getOrCreateShader("core/postprocess", ShaderSourceProvider.resolveVertex("core/postprocess").readString(), ShaderSourceProvider.resolveFragment("core/postprocess").readString(),
			new ShaderFlags());
		// A failed compile is only logged; construction carries on with the uncompiled program.
		if (!postProcessShader.isCompiled()) {
			System.out.println(postProcessShader.getLog());
		}
	}
	
	public Group getTileContainer () {
		return tileContainer;
	}

	public boolean isSeasonActive () {
		return seasonActive;
	}

	public boolean isSeasonResetHappened () {
		return seasonResetHappened;
	}

	public void setSeasonResetHappened (boolean seasonResetHappened) {
		this.seasonResetHappened = seasonResetHappened;
	}

	public void hideDirection () {
		directionImage.setVisible(false);
	}


	/**
	 * The guards run in order: replay, disabled movement, then no game. Keys 1 to 4 fire abilities
	 * 0 to 3 whatever the forced direction is.
	 */
	private void movePlayer (int keycode) {
		if (BattleCards.API().Network().replaying) {
			return;
		}
		if (moveDisabled) {
			return;
		}

		if (!gameStarted) {
			return;
		}

		// -1 means the key was not an arrow, so nothing is sent. The arrows map to 0 right, 1
		// down, 2 left and 3 up; for example, LEFT gives 2, which is sent only if forceDirection
		// is -1 or 2.
		int direction = -1;

		if (keycode == Input.Keys.NUM_1) {
			userInvokedAbility(0);
		}
		if (keycode == Input.Keys.NUM_2) {
			userInvokedAbility(1);
		}
		if (keycode == Input.Keys.NUM_3) {
			userInvokedAbility(2);
		}
		if (keycode == Input.Keys.NUM_4) {
			userInvokedAbility(3);
		}

		//keyboard check
		if (keycode == Input.Keys.RIGHT) direction = 0;
		if (keycode == Input.Keys.DOWN) direction = 1;
		if (keycode == Input.Keys.LEFT) direction = 2;
		if (keycode == Input.Keys.UP) direction = 3;

		if ((forceDirection == -1) ? (direction >= 0) : (direction == forceDirection)) {
			// while a direction is forced, only that one is sent
			BattleCards.API().Network().sendPlayerMoveCommand(direction);
		}
	}

	/**
	 * Does nothing while a request is in flight or a replay is running. Otherwise it shows the
	 * loading page and fetches the log. The callback checks replayCancelled, so a stopReplaying
	 * issued during the fetch drops the result.
	 */
	public void replayBattle (String id) {
		if (pendingFriendlyBattleMessageId != null) {
			BattleCards.API().UI().getMainPage().enableAllTabs();
			BattleCards.API().Network().cancelFriendlyBattleMessage(pendingFriendlyBattleMessageId);
			pendingFriendlyBattleMessageId = null;
		}

		if (!replayRequested && !BattleCards.API().Network().replaying) {
			this.replayCancelled = false;
			BattleCards.API().UI().setPageLoading(true, true);
			this.replayRequested = true;
			BattleCards.API().Network().fetchReplayBattleData(id, new Network.ThreadSafeHttpRequestCallback() {
				@Override
				public void complete (JsonValue jsonValue) {
					replayRequested = false;
					if (replayCancelled) {
						return;
					}
					// The arena index defaults to 1 when the log has none; showBattleScreen uses
					// it for the background during the replay.
					replayArenaIndex = jsonValue.getInt("arenaIndex", 1);

					JsonValue log = jsonValue.get("log");

					Array<ReplayQueItem> queue = new Array<>();

					Iterator<JsonValue> iterator = log.iterator();
					String playerId = "";

					long timeStart = 0;
					long timePrev = 0;

					// Each delay is measured from the previous entry, and the first is 0. For
					// example, times 1000, 1500 and 4000 ms give delays 0, 0.5 and 2.5 s.
					while (iterator.hasNext()) {
						JsonValue next = iterator.next();

						long time = next.getLong("time", 0);
						if (timeStart == 0) {
							timePrev = timeStart = time;
						}
						float delay = (time - timePrev) / 1000f;
						JsonValue action = next.get("action");
						queue.add(new ReplayQueItem(delay, action));
						timePrev = time;

						// The replay is seen as one player. If player A is a bot, it is player B.
						// If either hash matches the current player, it is the current player's
						// own id. Otherwise it is player B. Without a game_started entry, playerId
						// stays empty.
						if (action.has("game_started")) {
							JsonValue players = action.get("game_started").get("players");
							JsonValue playerA = players.get(0);
							JsonValue playerB = players.get(1);

							if (playerA.getBoolean("isBot")) {
								playerId = playerB.getString("playerId");
								String hash = playerB.getString("hash");
							}
							else {
								if (playerA.getString("hash").equals(BattleCards.API().Network().getPlayerHash())
									|| playerB.getString("hash").equals(BattleCards.API().Network().getPlayerHash())) {
									playerId = BattleCards.API().Network().getPlayerId();
									String hash = BattleCards.API().Network().getPlayerHash();
								} else {
									playerId = playerB.getString("playerId");
									String hash = playerB.getString("hash");
								}
							}
						}
					}

					// The real id is saved before the swap, and resetReplayData puts it back.
					// Replaying is set before the queue starts, so movePlayer ignores input for
					// the whole replay.
					realPlayerIdToPutBack = BattleCards.API().Network().getPlayerId();
					BattleCards.API().Network().setPlayerId(playerId);
					BattleCards.API().Network().setReplaying(true);

					// processReplayQueue reads queue.first(), so the log needs at least one
					// action.
					processReplayQueue(queue);
				}
			});
		}
	}

	//recursively process replay que
	private void processReplayQueue (Array<ReplayQueItem> queue) {
		// Takes the head item and schedules it after its own delay. When the task runs, it fires
		// the message (unless cancelled) and then schedules the next one, so each delay counts
		// from the previous firing. The queue is stored so that stopReplaying can clear it; the
		// next task then finds size 0 and the chain ends.
		replayQueue = queue;
		ReplayQueItem item = queue.first();
		JsonValue data = item.data;
		float dt = item.delay;
		queue.removeIndex(0);

		// The action object holds one child named after the socket message, and that child is
		// passed on as the payload.
		String message = data.child.name;
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				if (!replayCancelled) {
					SocketMessageEvent.fire(message, data.child);
				}
				if (queue.size > 0) {
					processReplayQueue(queue);
				}
			}
		}, dt);
	}

	public void resetReplayData () {
		BattleCards.API().Network().setReplaying(false);
		BattleCards.API().Network().setPlayerId(realPlayerIdToPutBack);
	}

	/**
	 * When the season becomes active, the stored season-off hint is reset. For a server response,
	 * the on/off event fires only when the new value differs from the user data's
	 * battlePassDataFetched flag; seasonActive is always stored.
	 */
	public void processAndSetSeasonActive (boolean seasonActive, boolean isResponse) {
		if (seasonActive) {
			// process hints for off/on
			BattleCards.API().Local().set("seenSeasonOffInfo", false);
			BattleCards.API().Local().save();
		}

		boolean battlePassDataFetched = BattleCards.API().Game().getUserData().battlePassDataFetched;

		if (isResponse) {
			if (battlePassDataFetched != seasonActive) {
				// an actual state change event
				BattlePassSeasonOnOffUpdated event = EventManager.getInstance().obtainEvent(BattlePassSeasonOnOffUpdated.class);
				event.setSeasonOn(seasonActive);
				EventManager.getInstance().fireEvent(event);
			}
		}

		this.seasonActive = seasonActive;
	}

	/**
	 * replayCancelled stops any scheduled task from firing, and clearing the queue ends the chain.
	 * Game state, the player id and the menu are restored only if a replay was actually running.
	 */
	public void stopReplaying () {
		// kill que
		this.replayCancelled = true;
		this.replayRequested = false;
		this.showBattleStage = false;
		if (replayQueue != null) {
			replayQueue.clear();
		}
		if (BattleCards.API().Network().replaying) {
			gameStarted = false;
			resetReplayData();
			BattleCards.API().UI().setPageMain();
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.MENU_STARTED);// stop battle
		}
	}


	/**
	 * Runs once per frame, in this order: path step, chat timer, chest countdowns, shop offer
	 * countdown, stage actions, UI timers, camera shake offset, hold detection, viewports and
	 * audio.
	 */
	public void act () {
		if (isGameStarted()) {
			// While a tap path exists, the next step is worked out from the player's current tile;
			// -1 means there is no step this frame.
			if (pathCalculator.hasPath()) {
				Tile playerTile = BattleCards.API().Data().getPlayerTile();
				int nextDirection = pathCalculator.getNextDirection(playerTile.getCol(), playerTile.getRow());
				if (nextDirection != -1) {
					movePlayer(nextDirection);
				}
			}
		}


		// The chat request timer only advances while the player is in a clan.
		if (BattleCards.API().UI().getMainPage().getClansPage().isInClan()) {
			BattleCards.API().UI().getMainPage().getClansPage().Chat().getChatActionBar().updateRequestTime(Gdx.graphics.getDeltaTime());
		}
		{
			// chest slots and tick
			Iterator<Integer> iterator = currentUserDataState.chestSlots.keys().iterator();
			// Only OPENING chests count down, by the frame delta. When the time goes below zero it
			// is clamped to 0, any dialog stored in confirmDialogToHide is closed, and the slot's
			// data is fetched again from the server.
			while (iterator.hasNext()) {
				Integer next = iterator.next();
				ChestInstance chestInstance = currentUserDataState.chestSlots.get(next);
				if (chestInstance.status == ChestInstance.Status.OPENING) {
					chestInstance.timeRemaining -= Gdx.graphics.getDeltaTime();
					if (chestInstance.timeRemaining < 0) {
						chestInstance.timeRemaining = 0;
						// the chest unlocked
						if (confirmDialogToHide != null) {
							BattleCards.API().UI().Dialogs().hideCurrentDialog();
							confirmDialogToHide = null;
						}
						BattleCards.API().Network().fetchChestData(next);
					}
				}
			}
		}
		{
			// The shop offer timer counts down by the frame delta and stops at 0. The first frame
			// at zero takes offerSwapLock and schedules a single refetch 0.5 s later.
			BattleCards.API().UI().getMainPage().getShopPage().offerTimeRemaining -= Gdx.graphics.getDeltaTime();
			if (BattleCards.API().UI().getMainPage().getShopPage().offerTimeRemaining <= 0) {
				BattleCards.API().UI().getMainPage().getShopPage().offerTimeRemaining = 0;
				if (!offerSwapLock) {
					offerSwapLock = true;
					Timer.schedule(new Timer.Task() {
						@Override
						public void run () {
							BattleCards.API().Network().reFetchShopOfferData();
						}
					}, 0.5f);
				}
			}
		}

		stage.act();
		uiStage.act();
		BattleCards.API().UI().getTimerManager().act(Gdx.graphics.getDeltaTime());
		// The camera sits at the stage centre plus the shake actors' offsets, which are 0 except
		// during a shake.
		getStage().getCamera().position.x = shakeX.getX() + stage.getWidth() / 2;
		getStage().getCamera().position.y = shakeY.getY() + stage.getHeight() / 2;

		// A tile touch held for more than 500 ms is used up once: lastTileTouch drops to -1 and
		// the tile's stage origin is written into tmp.
		if (Gdx.input.isTouched()) {
			if (TimeUtils.millis() - lastTileTouch > 500) {
				if (lastTileTouch > 0) {
					lastTileTouch = -1;

					tmp.set(0, 0);
					lastTouchedTile.localToStageCoordinates(tmp);
				}
			}
		}
		if (!Gdx.input.isTouched()) {
			lastTileTouch = -1;
		}

		// Both viewports are updated to the window size every frame, so a window resize takes
		// effect on the next act.
		stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		uiStage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		BattleCards.API().Audio().update();
	}

	private PolygonSpriteBatchMultiTextureMULTIBIND postBatch = new PolygonSpriteBatchMultiTextureMULTIBIND();
	private ShaderProgram postProcessShader;
	private FrameBuffer frameBuffer;
	private Viewport postProcessViewport;
	private TessellationGenerator tileGrid;

	private StringBuilder stringBuilder = new StringBuilder();

	/**
	 * The battle stage is drawn only while showBattleStage is set, and through the post-process
	 * pass only while at least one white hole exists. The UI stage is always drawn last, on top.
	 */
	public void render () {

		// draw raw or process post
		if (showBattleStage) {
			if (BattleCards.API().Effects().getWhiteHoles().size > 0) {
				renderWithPostProcessing();
			} else {
				renderRaw();
			}
		}

		uiStage.draw();
	}

	private void renderRaw () {
		stage.draw();
	}

	/**
	 * Draws the stage into the framebuffer, then draws that texture to the screen through the
	 * post-process shader over the tessellated mesh, after clearing the screen to opaque black.
	 */
	private void renderWithPostProcessing () {
		frameBuffer.begin();
		renderRaw();
		frameBuffer.end();

		Texture texture = frameBuffer.getColorBufferTexture();

		postProcessViewport.getCamera().update();
		postBatch.setProjectionMatrix(postProcessViewport.getCamera().combined);
		postBatch.setShader(postProcessShader);
		postBatch.begin();

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Uniforms are set after postBatch.begin because begin binds the shader.
		postProcessShader.setUniformf("res", Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Array<Actor> whiteHoles = BattleCards.API().Effects().getWhiteHoles();

		// At most 10 holes reach the shader. Each position is turned into a fraction of the
		// window, and the hole's alpha is the third value; for example, a hole at screen (540,
		// 960) in a 1080x1920 window gives (0.5, 0.5, alpha).
		for (int i = 0; i < Math.min(whiteHoles.size, 10); i++) {
			Actor actor = whiteHoles.get(i);

			tmp.set(actor.getX(), actor.getY());
			stage.stageToScreenCoordinates(tmp);

			stringBuilder.replace(0, stringBuilder.length(), "");
			stringBuilder.append("gravity_points[").append(i).append("]");
			postProcessShader.setUniformf(stringBuilder.toString(), tmp.x / Gdx.graphics.getWidth(), tmp.y / Gdx.graphics.getHeight(), actor.getColor().a);
		}

		// Unused slots are set to zero so that holes from earlier frames do not stay in the
		// shader.
		if (whiteHoles.size < 10) {
			for (int i = whiteHoles.size; i < 10; i++) {
				stringBuilder.replace(0, stringBuilder.length(), "");
				stringBuilder.append("gravity_points[").append(i).append("]");
				postProcessShader.setUniformf(stringBuilder.toString(), 0, 0, 0);
			}
		}

		// With blending off, the processed texture fully replaces the cleared screen.
		postBatch.disableBlending();

		postBatch.draw(texture, tileGrid.vertices, 0, tileGrid.vertices.length, tileGrid.triangles, 0, tileGrid.triangles.length);
		postBatch.end();
	}

	/**
	 * Scans every entry and returns the first tile whose view equals the argument, or null for a
	 * view that is not on the board.
	 */
	public Tile getTileByView (TileView tileView) {
		Iterator<ObjectMap.Entry<Tile, TileView>> iterator = tileMap.iterator();
		while (iterator.hasNext()) {
			ObjectMap.Entry<Tile, TileView> next = iterator.next();
			if (next.value.equals(tileView)) {
				return next.key;
			}
		}

		return null;
	}

	public TileView getTileView (Tile tile) {
		return tileMap.get(tile);
	}

	/**
	 * Copies the packet into the local state, then pushes each card's instance data to the deck
	 * page.
	 */
	public void setUserDataStateDebug (UserDataPacket userDataState) {
		currentUserDataState.set(userDataState);
		Array<AbilityCardInstanceData> cards = currentUserDataState.cards;
		for (AbilityCardInstanceData card : cards) {
			BattleCards.API().UI().getMainPage().getDeckPage().updateCardInstanceData(card);
		}
	}

	/**
	 * Stores the name and the packet and sets up the main page and support before any routing.
	 * This happens even when preventPostAuth has disabled the routing below.
	 */
	@EventHandler
	public void onPlayerAuthenticated (PlayerAuthenticated event) {

		setPlayerName(event.getUserDataPacket().name);

		currentUserDataState.set(event.getUserDataPacket());
		BattleCards.API().UI().getMainPage().initWithData(event.getUserDataPacket());

		SupportSystem.getInstance().init();

		// Tutorial players go to the tutorial once the socket connects. Everyone else goes to the
		// main page and, once only, is shown the sign-in hint.
		if (processPostAuthentication) {
			if (event.getUserDataPacket().isInTutorial()) {
				BattleCards.API().Network().initTutorialAfterSocketConnected();
			} else {
				BattleCards.API().UI().setPageMain();
				// authHintShown is saved before the dialog is shown, so the hint does not come
				// back even if the dialog is dismissed. The posted runnables defer the dialog, and
				// the settings dialog after it, to later frames.
				if (!BattleCards.API().Local().get("authHintShown", false)) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run () {
							BattleCards.API().Local().set("authHintShown", true);
							BattleCards.API().Local().save();
							BattleCards.API().UI().Dialogs().showConfirmDialog(I18NKeys.IMPORTANT,I18NKeys.SIGN_IN_TO_PROTECT_YOUR_SAVE_GAME_DATA, new Runnable() {
								@Override
								public void run () {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run () {
											BattleCards.API().UI().Dialogs().showSettingsDialog();
										}
									});
								}
							});
						}
					});
				}
			}
		}


		// Fired on every authentication, whether or not post-authentication routing ran.
		GameFullyReady gameFullyReady = EventManager.getInstance().obtainEvent(GameFullyReady.class);
		gameFullyReady.setUserName(playerName);
		EventManager.getInstance().fireEvent(gameFullyReady);

		// retention events
		Date lastActive = BattleCards.API().Game().getUserData().lastActive;
		Date createDate = BattleCards.API().Game().getUserData().createDate;

		// The retained-days marker is stored as a string: "0", "1" or "3".
		int daysRetained = Integer.parseInt(BattleCards.API().Local().get("daysRetained", "0"));

		if (lastActive != null && createDate != null) {
			// Long division truncates before the result becomes a float, so diff is a whole number
			// of days; 36 hours gives 1 and 71 hours gives 2. If the first check already sees 3 or
			// more days, both D1 and D3 fire in the same call, because the local daysRetained is
			// still 0.
			float diff = (lastActive.getTime() - createDate.getTime()) / (1000 * 60 * 60 * 24);
			if (diff >= 1 && daysRetained < 1) {
				D1RetainedEvent d1RetainedEvent = EventManager.getInstance().obtainEvent(D1RetainedEvent.class);
				EventManager.getInstance().fireEvent(d1RetainedEvent);
				BattleCards.API().Local().set("daysRetained", "1");
				BattleCards.API().Local().save();
			}
			if (diff >= 3 && daysRetained < 3) {
				D3RetainedEvent d3RetainedEvent = EventManager.getInstance().obtainEvent(D3RetainedEvent.class);
				EventManager.getInstance().fireEvent(d3RetainedEvent);
				BattleCards.API().Local().set("daysRetained", "3");
				BattleCards.API().Local().save();
			}
		}
	}

	/**
	 * Each call creates a new manager. The space key and getTutorialManager see null until this
	 * has run.
	 */
	public void initTutorial () {
		this.tutorialManager = new TutorialManager();
		tutorialManager.init();
	}

	@EventHandler
	public void onUserDataFetched (UserDataFetched event) {
		currentUserDataState.set(event.getUserDataPacket());
		BattleCards.API().UI().getMainPage().initWithData(event.getUserDataPacket());
	}

	/**
	 * The server is asked to add the card whether or not there is room; the local deck and the
	 * deck page change only when findDeckSpace returns a free slot (0 or more).
	 */
	@EventHandler
	public void onAddCardToDeckRequest (AddCardToDeckEvent event) {
		String cardName = event.getCardName();
		AbilityCardInstanceData cardInstance = currentUserDataState.getCardInstanceByName(cardName);
		BattleCards.API().Network().addCardToDeck(cardName);

		int deckSpace = currentUserDataState.findDeckSpace();
		if (deckSpace >= 0) {
			currentUserDataState.deck.put(deckSpace, cardInstance);
			BattleCards.API().UI().getMainPage().getDeckPage().addToDeck(deckSpace, cardInstance, false);
		}
	}

	/**
	 * Reads the slot's card, asks the server to remove it, then clears the slot locally and on the
	 * deck page.
	 */
	@EventHandler
	public void onRemoveCardFromDeckRequest (RemoveCardFromDeckEvent event) {
		int deckSlot = event.getDeckSlot();
		AbilityCardInstanceData card = currentUserDataState.deck.get(deckSlot);
		BattleCards.API().Network().removeCardFromDeck(deckSlot);
		currentUserDataState.deck.remove(deckSlot);
		BattleCards.API().UI().getMainPage().getDeckPage().removeFromDeck(deckSlot);
	}

	/**
	 * Counts the chest slots whose status is OPENING.
	 */
	public int getOpeningChestsAmount () {
		int open = 0;
		Iterator<Integer> iterator = currentUserDataState.chestSlots.keys().iterator();
		while (iterator.hasNext()) {
			Integer next = iterator.next();
			ChestInstance chestInstance = currentUserDataState.chestSlots.get(next);
			if (chestInstance.status == ChestInstance.Status.OPENING) {
				open += 1;
			}
		}
		return open;
	}

	/**
	 * A LOCKED chest gets the unlock dialog or the finish-now dialog, an OPENING chest offers
	 * fast-forward, and an OPEN chest is opened on the server. A slot with no chest is ignored.
	 */
	@EventHandler
	public void onChestSlotClickedEvent (ChestSlotClickedEvent event) {
		int slotId = event.getSlotId();

		ChestInstance chestInstance = currentUserDataState.chestSlots.get(slotId);

		if (chestInstance != null) {
			if (chestInstance.status == ChestInstance.Status.LOCKED) {
				int openingChestsAmount = getOpeningChestsAmount();

				boolean activeSeason = seasonActive && currentUserDataState.passSubscription;

				// Unlocking is allowed with no chest opening, or with one opening while the season
				// is active and the player has the pass. For example, one opening chest without
				// the pass leads to finish-now.
				if (openingChestsAmount == 0 || (openingChestsAmount == 1 && activeSeason)) {
					BattleCards.API().UI().Dialogs().showChestUnlockDialog(chestInstance, slotId);
				} else {
					BattleCards.API().UI().Dialogs().showChestFinishNowDialog(chestInstance, slotId, openingChestsAmount);
				}
			} else if (chestInstance.status == ChestInstance.Status.OPENING) {
				BattleCards.API().UI().Dialogs().showFastForwardDialog(slotId);
			} else if (chestInstance.status == ChestInstance.Status.OPEN) {
				BattleCards.API().Network().openChest(slotId);
			}
		}
	}

	/**
	 * Replaces the slot in the local state and redraws that slot on the battle page's chest panel.
	 */
	@EventHandler
	public void onChestSlotDataUpdated (ChestSlotDataUpdated event) {
		currentUserDataState.chestSlots.put(event.getSlotId(), event.getChestInstance());
		BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().updateSlot(event.getSlotId(), event.getChestInstance());
	}

	public boolean isBoardWrapDisabled () {
		return boardWrapDisabled;
	}

	/**
	 * Data().init runs first so that getTiles returns the new board. The container and the tile
	 * map are then rebuilt from scratch.
	 */
	@EventHandler
	public void onGameConfigReceived (GameConfigReceived event) {
		BattleCards.API().Data().init(event);

		//create board according to event sizes
		int colCount = event.getColumns();
		int rowCount = event.getRows();

		float boardWidth = stage.getWidth();
		float boardHeight = stage.getHeight();

		Array<Tile> tiles = BattleCards.API().Data().getTiles();

		// clear removes all children, including the previous wrap border and the border cards.
		tileContainer.clear();
		tileMap.clear();

		DataModel dataModel = BattleCards.API().Data();

		// add border cards
		for (Tile tile : tiles) {
			Image tileBorder = new Image(BattleCards.API().Resources().getNinePatch("card-bg-on-board"));

			tileBorder.setSize(170, 217);
			int row = tile.getRow();

			// Columns are centred with a 5-unit gap and rows are stacked down from the top,
			// centred, then raised by 80. For example, with width 1080 and 5 columns, x = col*175
			// + 102.5; with height 1920 and 5 rows, row 0 sits at y = 1920 - 222 - 405 + 80 =
			// 1373.
			tileBorder.setPosition(
				tile.getCol() * (tileBorder.getWidth() + 5) + (boardWidth - colCount * (tileBorder.getWidth() + 5)) / 2,
				boardHeight - (row + 1) * (tileBorder.getHeight() + 5) - (boardHeight - rowCount * (tileBorder.getHeight() + 5)) / 2 + 80
			);

			tileContainer.addActor(tileBorder);
		}

		for (Tile tile : tiles) {
			TileView tileView = new TileView(170, 217);

			int row = tile.getRow();

			// On a reversed map the view's row is flipped: with 5 rows, row 0 is drawn in the
			// bottom slot (4). The border cards above use the row without this flip.
			if (dataModel.isMapReversed) {
				row = dataModel.ROW_COUNT - row - 1;
			}

			tileView.setPosition(
				tile.getCol() * (tileView.getWidth() + 5) + (boardWidth - colCount * (tileView.getWidth() + 5)) / 2,
				boardHeight - (row + 1) * (tileView.getHeight() + 5) - (boardHeight - rowCount * (tileView.getHeight() + 5)) / 2 + 80
			);


			tileContainer.addActor(tileView);

			tileMap.put(tile, tileView);
		}

		// Sizing the container to the stage and centring its origin makes the scale below grow the
		// board around the middle of the screen.
		tileContainer.setSize(stage.getWidth(), stage.getHeight());

		tileContainer.setOrigin(Align.center);

		// smaller boards are scaled up
		if (colCount <= 3) {
			// For example, 3 columns are drawn at 1.35x and 4 columns at 1.17x, both raised by 50;
			// wider boards are unscaled.
			tileContainer.setTransform(true);
			tileContainer.setScale(1.35f);
			tileContainer.setPosition(0, 50);
		} else if (colCount == 4) {
			tileContainer.setTransform(true);
			tileContainer.setScale(1.17f);
			tileContainer.setPosition(0, 50);
		} else {
			tileContainer.setTransform(false);
			tileContainer.setScale(1f);
			tileContainer.setPosition(0, 0);
		}

		// The border is added inside the tile container, so it scales with the board. It is
		// animated in only when wrapping is disabled, and hidden otherwise.
		wrapBorder = new WrapBorder();
		wrapBorder.update(colCount, rowCount, 5, boardWidth, boardHeight);
		tileContainer.addActor(wrapBorder);

		if (event.isBoardWrapDisabled()) {
			wrapBorder.animIn();
			boardWrapDisabled = true;
		} else {
			wrapBorder.setVisible(false);
			boardWrapDisabled = false;
		}
	}

	public int getArenaOnBattleStart () {
		return arenaOnBattleStart;
	}

	private int arenaOnBattleStart;

	/**
	 * The arena is captured at battle start so that getArenaOnBattleStart can be compared with the
	 * arena after the battle.
	 */
	@EventHandler
	public void onGameStarted (GameStartedEvent event) {
		gameStarted = true;
		arenaOnBattleStart = currentUserDataState.getArena();
	}

	/**
	 * Besides ending the game, this drops any tap path and the network's saved direction, so no
	 * queued move carries over.
	 */
	@EventHandler
	public void onBattleEndedEvent (BattleEndedEvent event) {
		gameStarted = false;
		pathCalculator.reset();
		BattleCards.API().Network().removeSavedDirection();
	}

	/**
	 * A touch-down starts the hold timer for that tile; any other touch type cancels it.
	 */
	@EventHandler
	public void onTileTouchEvent (TileTouchEvent event) {
		if (event.getType() == TileTouchEvent.TouchType.DOWN) {
			lastTileTouch = TimeUtils.millis();
			lastTouchedTile = event.getTileView();
		} else {
			lastTileTouch = -1;
		}
	}

	/**
	 * The user data refetch is posted to the next frame, while the chest-open page is set at once
	 * from the event.
	 */
	@EventHandler
	public void onChestRewardsReceived (ChestRewardsReceived event) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				BattleCards.API().Network().fetchUserData();
			}
		});
		BattleCards.API().UI().setPageChestOpen(event);
	}

	/**
	 * Gives the actor a z-index one above the highest among its siblings. scene2d clamps an index
	 * past the end to the last position, so the actor is drawn on top.
	 */
	public void setToTop (Actor actor) {
		Group parent = actor.getParent();
		int topZ = 0;
		Array<Actor> children = parent.getChildren();
		for (Actor child : children) {
			topZ = Math.max(child.getZIndex(), topZ);
		}
		actor.setZIndex(topZ + 1);
	}

	public Stage getStage () {
		return stage;
	}

	public Stage getUIStage () {
		return uiStage;
	}

	public void shakeCamera () {
		shakeCamera(7, 20, 0.4f);
	}

	private ConfirmDialog confirmDialogToHide;

	/**
	 * Both offsets and any running shake actions are reset first, so a new shake restarts rather
	 * than stacking. Each axis gets its own random seed, so x and y move independently.
	 */
	public void shakeCamera (float intensity, float amount, float duration) {

		shakeX.setX(0);
		shakeY.setY(0);
		shakeX.clearActions();
		shakeY.clearActions();

		ShakeInterpolation shakeXInterpolation = new ShakeInterpolation(intensity, MathUtils.random());
		ShakeInterpolation shakeYInterpolation = new ShakeInterpolation(intensity, MathUtils.random());

		shakeX.addAction(Actions.moveBy(amount, 0, duration, shakeXInterpolation));
		shakeY.addAction(Actions.moveBy(0, amount, duration, shakeYInterpolation));
	}

	public Group getEffectContainer () {
		return effectContainer;
	}

	public void setCharacterName (String characterName) {
		this.characterName = characterName;
	}

	public void setPlayerName (String nameData) {
		this.playerName = nameData;
	}

	public String getPlayerName () {
		return playerName;
	}

	@EventHandler
	public void onPlayerNameChangeEvent (PlayerNameChangeEvent event) {
		// change it on server then
		String playerName = event.getPlayerName();
		// Names longer than 16 characters are cut to their first 16 before being stored, sent and
		// shown.
		if (playerName.length() > 16) {
			playerName = playerName.substring(0, 16);
		}
		setPlayerName(playerName);
		BattleCards.API().Network().changePlayerName(playerName);
		BattleCards.API().UI().getMainPage().getBattlePage().getPlayerDataWidget().setPlayerName(playerName);
	}

	/**
	 * Falls back to "knight" when no character name is set or it is empty.
	 */
	public String getCharacterName () {
		if (characterName == null || characterName.length() == 0) {
			return "knight";
		}
		return characterName;
	}

	public void setGlobalGameConfig (JsonValue data) {
		gameGlobalConfig.setFromJson(data);
	}

	public GameGlobalConfig getGlobalGameConfig () {
		return gameGlobalConfig;
	}

	/**
	 * Levels at or beyond the table size get the last entry, so the highest level reuses the final
	 * threshold.
	 */
	public int getNextLevelExp (int level) {
		if (level < gameGlobalConfig.expTable.size) {
			return gameGlobalConfig.expTable.get(level);
		}
		return gameGlobalConfig.expTable.get(gameGlobalConfig.expTable.size - 1);
	}

	/**
	 * Tutorial players join directly. Others join only with a full deck; otherwise they are
	 * offered a way to the deck page.
	 */
	public void initiateNewBattle () {
		if (BattleCards.API().Game().getUserData().isInTutorial()) {
			BattleCards.API().Network().sendBattleJoinCommand();
		} else {
			if (getUserData().isDeckFull()) {
				BattleCards.API().Network().sendBattleJoinCommand();
			} else {
				BattleCards.API().UI().Dialogs().showConfirmDialog(I18NKeys.DECK_IS_NOT_COMPLETE, I18NKeys.COMPLETE_YOUR_DECK_BEFORE_STARTING_NEW_BATTLE,
					new Runnable() {
						@Override
						public void run () {
							BattleCards.API().UI().setPageMain();
							BattleCards.API().UI().getMainPage().setDeckPage();
						}
					});
			}
		}
	}

	@EventHandler
	public void onSocketMessageEvent (SocketMessageEvent event) {
		processBattleEvent(event);
	}

	/**
	 * Matches the chat message name against each known kind; unknown names are ignored.
	 */
	@EventHandler
	public void onChatMessageEvent (ChatSocketMessageEvent event) {
		JsonValue jsonValue = event.getJsonValue();
		String message = event.getMessage();

		if (message.equals("joinChatResponse")) {
			BattleCards.API().UI().getMainPage().getClansPage().loadChatData(jsonValue);
		}

		if (message.equals("userJoinedChat")) {
			BattleCards.API().UI().getMainPage().getClansPage().Chat().userJoined(jsonValue);
		}

		if (message.equals("userLeftChat")) {
			BattleCards.API().UI().getMainPage().getClansPage().Chat().userLeft(jsonValue);
		}

		if (message.equals("messageSent")) {
			BattleCards.API().UI().getMainPage().getClansPage().Chat().newMessage(jsonValue);
		}

		if (message.equals("chatMessageUpdated")) {
			BattleCards.API().UI().getMainPage().getClansPage().Chat().updateMessage(jsonValue);
		}

		if (message.equals("chatMessageRemoved")) {
			BattleCards.API().UI().getMainPage().getClansPage().Chat().removeMessage(jsonValue);
		}
	}

	/**
	 * Dispatches battle socket messages by name. These come from the live socket or, during a
	 * replay, from processReplayQueue.
	 */
	private void processBattleEvent (SocketMessageEvent event) {
		JsonValue jsonValue = event.getJsonValue();

		// cancel_battle returns early only when cancelled is true; otherwise the message falls
		// through to the checks below.
		if (event.getMessage().equals("cancel_battle")) {
			if (jsonValue.getBoolean("cancelled")) {
				BattleCards.API().UI().getLoadingPage().reset();
				BattleCards.API().UI().setPageMain();
				return;
			}
		}

		if (event.getMessage().equals("init")) {
			BattleCards.API().UI().getLoadingPage().reset();
		}

		// If the battle stage is already shown, gameStarted is cleared before the map reload
		// action is queued.
		if (event.getMessage().equals("game_started")) {

			if (BattleCards.API().Game().isInBattleStage()) {
				gameStarted = false;
			}

			MapReloadAction action = (MapReloadAction)ActionQue.obtainAction(MapReloadAction.class);
			action.set(jsonValue);
			ActionQue.executeAction(action);
		}

		if (event.getMessage().equals("actions")) {
			ActionQue.bulkExecute(jsonValue);
		}

		// A denied move clears the pending command hash, the completion wait and the move lock,
		// and hides the arrow. Once the game has finished, the lock is put back so that no further
		// moves go out.
		if (event.getMessage().equals("move_denied")) {
			BattleCards.API().Network().commandHash = -1;
			BattleCards.API().Network().expectingCompletion = false;
			BattleCards.API().Network().moveLock = false;
			hideDirectionIntent();

			if (BattleCards.API().Network().gameFinished) {
				BattleCards.API().Network().moveLock = true;
			}
		}

		if (event.getMessage().equals("opponent_disconnected")) {
			System.out.println("Opponent Disconnected");
		}

		if (event.getMessage().equals("debugPayload")) {
			handleDebugPayload(event.getJsonValue());
		}
	}

	/**
	 * A missing target keeps the old row and column, a missing direction resets it to 0, and the
	 * strings are replaced only when the list is present, skipping null entries.
	 */
	private void handleDebugPayload (JsonValue jsonValue) {
		JsonValue botTarget = jsonValue.get("botTarget");
		JsonValue botDirection = jsonValue.get("botDirection");
		JsonValue debugStrings = jsonValue.get("debugStrings");
		if (botTarget != null) {
			botTargetRow = botTarget.getInt("r", 0);
			botTargetCol = botTarget.getInt("c", 0);
		}
		if (botDirection != null) {
			botTargetDir = botDirection.asInt();
		} else {
			botTargetDir = 0;
		}

		if (debugStrings != null) {
			botDebugStrings.clear();
			for (int i = 0; i < debugStrings.size; i++) {
				String str = debugStrings.getString(i);
				if (str != null) {
					botDebugStrings.add(str);
				}
			}
		}
	}

	/**
	 * Integer division gives the price as value*18/10800, with a floor of 1. For example, 10800
	 * gives 18, 600 gives 1, and 300 gives 0, which becomes 1.
	 */
	public int finishNowPriceFromTime (int value) {
		int multiplier = 18;
		int max = 3 * 60 * 60; // 3h
		int price = (int)Math.floor(value * multiplier / max);
		if (price < 1) {
			price = 1;
		}
		return price;
	}

	/**
	 * Going into battle picks the background from the replay's arena while replaying, and from the
	 * player's own arena otherwise. Leaving battle removes critical mode and switches the audio
	 * back to the menu.
	 */
	public void showBattleScreen (boolean showStage) {
		if (showStage) {
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BATTLE_STARTED);// start battle
			if (BattleCards.API().Network().replaying) {
				propBackground.setBgByArena(replayArenaIndex);
			} else {
				propBackground.setBgByArena();
			}
		} else {
			removeCriticalMode();

			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.MENU_STARTED);// stop battle
		}
		this.showBattleStage = showStage;
	}

	public UserDataPacket getUserData () {
		return currentUserDataState;
	}

	public void userInvokedAbility (int index) {
		userInvokedAbility(index, null);
	}

	/**
	 * Looks up the hand card before sending, then subtracts the card's cost from the displayed
	 * energy locally, empties the slot, and plays a sound chosen by the card's name.
	 */
	public void userInvokedAbility (int abilityIndex, Vector2 targetPosition) {
		HandCardWidget hand = BattleCards.API().UI().getBattleUI().getAbilityFromHandByIndex(abilityIndex);
		BattleCards.API().Network().useAbility(abilityIndex, targetPosition);
		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_DISAPPEAR);// card use
		AbilityCardData cardData = BattleCards.API().Game().getGlobalGameConfig().getCardData(hand.getCardName());
		float energy = BattleCards.API().UI().getBattleUI().getEnergy();
		// For example, 7 energy and a card costing 3 leave 4 shown.
		BattleCards.API().UI().getBattleUI().setEnergy(energy - (cardData.cost));
		hand.setEmpty();

		if (hand.getCardName().equals("tank-up")) {
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BREAD);
		} else if (hand.getCardName().equals("heal-ability")) {
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_POTION);
		} else if (hand.getCardName().equals("timerboom")) {
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BOMB_USE);
		} else if (hand.getCardName().equals("bomberman")) {
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_TRAP_USE);
		}
	}

	/**
	 * Fields missing from the patch keep their current values. levelUp fires only when the level
	 * went up; for example, going from 3 to 4 calls levelUp(4), and a patch without a level
	 * changes nothing there.
	 */
	public void updateUserDataWithPatch (JsonValue data) {
		int level = data.getInt("level", currentUserDataState.level);
		int exp = data.getInt("exp", currentUserDataState.exp);
		int coins = data.getInt("coins", currentUserDataState.getCoins());
		int gems = data.getInt("gems", currentUserDataState.getGems());
		//DROP IS NOT UPDATED HERE

		int prevLevel = currentUserDataState.level;

		currentUserDataState.level = level;
		currentUserDataState.exp = exp;
		currentUserDataState.setCoins(coins);
		currentUserDataState.setGems(gems);

		//trigger level up event
		if (prevLevel < level) {
			levelUp(level);
		}
	}

	/**
	 * All four fields are read without defaults, so JsonValue.getInt throws if any of them is
	 * missing.
	 */
	public void updateUserResourcesDebug (JsonValue data) {
		int trophies = data.getInt("trophies");
		int maxTrophies = data.getInt("maxTrophies");
		int coins = data.getInt("coins");
		int gems = data.getInt("gems");

		currentUserDataState.setTrophies(trophies);
		currentUserDataState.setMaxTrophies(maxTrophies);
		currentUserDataState.setCoins(coins);
		currentUserDataState.setGems(gems);

		BattleCards.API().UI().getArenasPage().updateArenas();
		BattleCards.API().UI().getMainPage().getBattlePage().getPlayerDataWidget().setTrophyCount(trophies);
	}

	/**
	 * Level 1 and level 2 fire their own events and every other level fires the generic
	 * LevelUpEvent. The level-up page and the character stats are refreshed in all cases.
	 */
	public void levelUp (int level) {
		if (level == 1) {
			EventManager.quickFire(LevelUpTwoFromOneEvent.class);
		} else if (level == 2) {
			EventManager.quickFire(LevelUpThreeFromTwoEvent.class);
		} else {
			LevelUpEvent event = EventManager.getInstance().obtainEvent(LevelUpEvent.class);
			EventManager.getInstance().fireEvent(event);
		}
		BattleCards.API().UI().setPageLevelUp(level);
		BattleCards.API().UI().getMainPage().getBattlePage().setCharacterStats();
	}

	public void resetShop () {
		BattleCards.API().UI().getMainPage().getShopPage().resetShop();
	}

	// replaces shop offer data
	public void setShopData (JsonValue data) {
		BattleCards.API().UI().getMainPage().getShopPage().setFrom(data);
	}

	/**
	 * The payload is applied first; an offerRefresh child then also refetches the shop offers.
	 */
	public void processPayload (JsonValue payload, Cost cost) {
		PayloadQue.executePayload(payload, cost);
		if (payload.hasChild("offerRefresh")) {
			BattleCards.API().Network().reFetchShopOfferData();
		}
	}

	public void processPayload (JsonValue payload) {
		processPayload(payload, Cost.FREE());
	}

	public void setCriticalMode () {
	}

	public void removeCriticalMode () {
	}

	/**
	 * The reciprocal of the character's configured energy speed at the player's level, times the
	 * data model's multiplier. For example, a configured 2 with multiplier 1 gives 0.5.
	 */
	public float getEnergySpeed () {
		String playerCharacter = BattleCards.API().Network().getCurrentCharacter();
		int level = BattleCards.API().Game().getUserData().level;
		float energySpeed = 1f / getGlobalGameConfig().playerStatMap.get(playerCharacter).energySpeed.get(level).floatValue();
		energySpeed *= BattleCards.API().Data().energySpeedMultiplier;
		return energySpeed;
	}

	/**
	 * Copies the upgraded fields into the card instance held in local state, then refreshes it on
	 * the deck page.
	 */
	public void upgradeCard (JsonValue data) {
		String cardName = data.getString("name");
		AbilityCardInstanceData cardInstance = currentUserDataState.getCardInstanceByName(cardName);
		cardInstance.set(data);
		BattleCards.API().UI().getMainPage().getDeckPage().updateCardInstanceData(cardInstance);
	}

	public boolean isInBattleStage () {
		return showBattleStage;
	}

	public BCSkeletonRenderer getSkeletonRenderer () {
		return skeletonRenderer;
	}

	public boolean isGameStarted () {
		return gameStarted;
	}

	/**
	 * An ad purchase shows the ad. A chest product swaps the current dialog for a chest
	 * confirmation. Other products go to platform billing when real and to the game server
	 * otherwise. The shop is disabled on every path except the chest one.
	 */
	@EventHandler
	public void onProductPurchaseIntent (ProductPurchaseIntent event) {
		if (event.isAd) {
			BattleCards.API().Platform().Ads().showAd(event.productWidget.getAdTicket());
			BattleCards.API().UI().getMainPage().getShopPage().disableAllItems();
		} else {
			if (event.productWidget instanceof ChestProduct) {
				ChestProduct productWidget = (ChestProduct)event.productWidget;
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
				BattleCards.API().UI().Dialogs().showChestConfirmDialog(productWidget.getChestName(), productWidget.getCost(), event.sku);
			} else {
				if (event.isRealProduct) {
					BattleCards.API().Platform().Billing().purchaseProduct(event.sku);
				} else {
					BattleCards.API().Network().purchaseProduct(event.sku);
				}
				BattleCards.API().UI().getMainPage().getShopPage().disableAllItems();
			}
		}
	}

	public void dispose () {
		stage.dispose();
		uiStage.dispose();
	}

	/**
	 * Fades the arrow out over 0.05 s and then hides it, so a later fade-in starts from an
	 * invisible actor.
	 */
	public void hideDirectionIntent () {
		directionIntent.clearActions();
		directionIntent.addAction(Actions.sequence(Actions.fadeOut(0.05f), Actions.run(new Runnable() {
			@Override
			public void run () {
				directionIntent.setVisible(false);
			}
		})));
	}

	/**
	 * The arrow's origin is its bottom centre, which is placed at the player's tile centre; the
	 * arrow is rotated to the direction's angle less 90.
	 */
	public void animateDirectionIntent (int direction) {
		float angle = MiscUtils.angleFromIntDirection(direction);

		directionIntent.setVisible(true);
		directionIntent.getColor().a = 0f;
		directionIntent.setRotation(angle - 90);
		directionIntent.setOrigin(directionIntent.getWidth() / 2, 0);
		directionIntent.setScale(1f);

		TileView playerTileView = BattleCards.API().Data().getPlayerTileView();

		tmp.set(playerTileView.getWidth() / 2, playerTileView.getHeight() / 2);
		playerTileView.localToStageCoordinates(tmp);

		directionIntent.setPosition(tmp.x - directionIntent.getWidth() / 2, tmp.y);

		directionIntent.clearActions();
		// The move and the fade-in run in parallel: the arrow slides 120 units along the angle in
		// 0.1 s while it fades in over 0.05 s. At angle 0 it ends 120 units to the right.
		directionIntent.addAction(Actions.sequence(Actions.moveTo(tmp.x + MathUtils.cosDeg(angle) * 120 - directionIntent.getWidth() / 2, tmp.y + MathUtils.sinDeg(angle) * 120, 0.1f)));
		directionIntent.addAction(Actions.fadeIn(0.05f));
	}

	public void lockOfferSwap () {
		this.offerSwapLock = true;
	}

	public void preventPostAuth () {
		processPostAuthentication = false;
	}

	public TutorialManager getTutorialManager () {
		return tutorialManager;
	}

	public WrapBorder getBorder () {
		return wrapBorder;
	}

	/**
	 * Besides blocking movePlayer, this drops the network's saved direction.
	 */
	public void disableMove () {
		this.moveDisabled = true;
		BattleCards.API().Network().removeSavedDirection();
	}

	public boolean isMoveDisabled () {
		return moveDisabled;
	}

	public void enableMove () {
		this.moveDisabled = false;
	}


	/**
	 * Applies the server's chest data, then fires a slot update for every slot.
	 * onChestSlotDataUpdated in this same class writes each slot back and redraws its panel slot.
	 */
	public void updateChests (JsonValue data) {
		currentUserDataState.updateChests(data);

		// fire an update event for every slot
		Iterator<ObjectMap.Entry<Integer, ChestInstance>> iterator = currentUserDataState.chestSlots.iterator();
		while (iterator.hasNext()) {
			ObjectMap.Entry<Integer, ChestInstance> next = iterator.next();

			ChestSlotDataUpdated event = EventManager.getInstance().obtainEvent(ChestSlotDataUpdated.class);
			event.set(next.key, next.value);
			EventManager.getInstance().fireEvent(event);
		}
	}

	public void resetPath () {
		pathCalculator.reset();
	}

	/**
	 * -1 lets movePlayer send any direction; 0 to 3 restricts it to that one.
	 */
	public int forceDirection = -1;

}
