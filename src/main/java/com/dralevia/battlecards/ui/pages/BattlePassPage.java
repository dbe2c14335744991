/*
 * Shows the battle pass as a vertically scrolling list of level segments, each with a paid and a
 * free reward tile, under a season header and above a gold bonus bank section. When the player is
 * authenticated, a pool of 50 segments is built once. updateAndRebuildData then fetches season
 * info into battlePassData and attaches one pooled segment per reward level. A reward click passes
 * the cantClaim check, goes through claimReward to the network, and lands in processClaimedReward,
 * which updates the user-data claim maps and may re-run the claim for the same level. Level gains
 * from a paid skip or a finished cooldown timer go through updateDataFromResponse and fire
 * BattlePassRewardUnlocked. That event moves the rope tray down one segment, with
 * currentSegmentIndex tracking the last level the tray has been animated to.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.BattlePassData;
import com.dralevia.battlecards.data.Rarity;
import com.dralevia.battlecards.data.RewardData;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.BattlePassGoldBankUnlocked;
import com.dralevia.battlecards.events.BattlePassRewardClaimedEvent;
import com.dralevia.battlecards.events.BattlePassRewardUnlocked;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.MediaPackLoaded;
import com.dralevia.battlecards.events.PlayerAuthenticated;
import com.dralevia.battlecards.events.TimerFinishedEvent;
import com.dralevia.battlecards.events.UserDataFetched;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.payloads.PayloadQue;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.MainUI;
import com.dralevia.battlecards.ui.misc.RepeatableImage;
import com.dralevia.battlecards.ui.widgets.BattlePassTrayWidget;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.RopeTrayWidget;
import com.dralevia.battlecards.ui.widgets.buttons.BattlePassButton;
import com.dralevia.battlecards.ui.widgets.buttons.BattlePassClaimGoldButton;
import com.dralevia.battlecards.ui.widgets.buttons.BattlePassNextRewardButton;
import com.dralevia.battlecards.ui.widgets.progressbarrs.BattlePassProgressBar;
import com.dralevia.battlecards.ui.widgets.timers.BattlePassSeasonTimer;
import com.dralevia.battlecards.utils.ShakeInterpolation;
import com.dralevia.battlecards.utils.SpineActor;

import java.util.UUID;

public class BattlePassPage extends Page implements IObserver {
	// ---- REQUIRED UI ELEMENTS ----
	private Stack unlockGoldBankRow;
	private Table bottomSegment;

	private IntLabel goldBankClaimedLabel;
	private BattlePassClaimGoldButton goldBankClaimButton;
	private BattlePassButton battlePassButton;
	private BattlePassSeasonTimer battlePassSeasonTimer;
	private BattlePassProgressBar battlePassProgressBar;
	private SpineActor spineActor;
	private IntLabel seasonNameLabel;
	private IntLabel seasonLabel;
	private RopeTrayWidget ropeTrayWidget;
	private IntLabel infoDescription;
	private Table content;
	private Table segmentsTable;

	private Table firstSegment;
	private Table bonusBankSegment;
	private Image bottomBlackLayer;
	private BattlePassColumn freePassWidget;
	private BattlePassColumn paidPassWidget;

	private CustomScrollPane scrollPane;
	private OnRewardClickListener onRewardClickListener;
	private BattlePassNextRewardButton.OnButtonClickListener skipLevelUnlockListener;

	// ---- LOCAL VARIABLES ----
	private final float segmentHeight = 340;
	private final float ropesOverscrollHeight = 800;
	/**
	 * Height of the dark strip under the last segment; openPage also adds it to the rope tray
	 * height so the tray reaches past the final segment.
	 */
	private final float contentPadBottom = 157;
	/**
	 * Cell size of each reward tile; rewardHeight is also reused as the height of the gold section
	 * in the bonus bank.
	 */
	private final int rewardWidth = 234;
	private final int rewardHeight = 294;

	/**
	 * Level the rope tray currently points at. It can fall behind the user's battlePassLevel while
	 * the page is closed; openPage and activateNextSegment advance it.
	 */
	private int currentSegmentIndex;
	/**
	 * Packs already announced by MediaPackLoaded, so a later season fetch can load the spine actor
	 * directly instead of requesting the pack again.
	 */
	private final Array<String> loadedMediaPackNames = new Array<>();
	/**
	 * Pack of the season last fetched; onMediaPackLoaded loads the spine actor only when the
	 * loaded pack has this name.
	 */
	private String mediaPackName;

	private final BattlePassData battlePassData = new BattlePassData();
	/**
	 * Segments currently displayed, where index equals reward level; rebuilt from emptySegments on
	 * every season fetch.
	 */
	private Array<Segment> segments;
	/**
	 * Pool filled once by createEmptySegments; entries are reused across rebuilds and keep the
	 * click listeners attached at creation.
	 */
	private final Array<Segment> emptySegments = new Array<>();
	/**
	 * Created once and passed to the season timer so every rebuild of the header keeps the same
	 * timer identity.
	 */
	private UUID battlePassSeasonTimerID;

	public BattlePassButton getBattlePassButton () {
		return battlePassButton;
	}

	@Override
	public boolean hasCurrencyAndXPWidget() {
		return false;
	}

	public BattlePassPage () {
		EventManager.getInstance().registerObserver(this);
	}

	public BattlePassClaimGoldButton getGoldBankClaimButton () {
		return goldBankClaimButton;
	}

	@Override
	protected void build () {
		super.build();
		// Only generated when still null, so calling build again does not orphan the timer started
		// with the earlier ID.
		if (battlePassSeasonTimerID == null) {
			battlePassSeasonTimerID = UUID.randomUUID();
		}

		Table seasonTable = constructSeasonTable();

		segments = new Array<>();
		content = constructContent();
		scrollPane = new CustomScrollPane(content);
		scrollPane.setupElasticOverscroll(0.9f, 500f, 4f);
		// Scrolling is blocked on the horizontal axis only, leaving vertical scrolling with the
		// elastic overscroll set above.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setElasticOverscroll(true);

		Table topCover = constructTopCover();

		// --- BACKGROUND ---
		RepeatableImage backgroundImage = new RepeatableImage(BattleCards.API().Resources().getUIRegion("repeatable-bg"));
		backgroundImage.setRepeat(true, true);
		backgroundImage.setFillParent(true);
		backgroundImage.setScale(3f, 3f);
		backgroundImage.setVignette(true);

		// Add root structure to container
		container.addActor(backgroundImage);
		container.add(seasonTable).growX();
		container.row();
		// The top cover is stacked over the scroll pane, so the ribbon and progress bar stay fixed
		// while the segments scroll beneath them.
		container.stack(scrollPane, topCover).grow();

		initCloseButton();
	}

	private Table constructTopCover () {
		battlePassProgressBar = new BattlePassProgressBar();
		battlePassProgressBar.top().padTop(30);

		RepeatableImage ribbonImage = new RepeatableImage(
				BattleCards.API().Resources().getBattlePassRegion("royale-ribbon-header")
		);
		ribbonImage.setRepeatHorizontally(true);

		Table topCoverTable = new Table();
		// expandY with top() lets the stack claim the full height but keeps the 208-high ribbon
		// pinned to the top edge.
		topCoverTable.stack(ribbonImage, battlePassProgressBar)
				.height(208)
				.growX()
				.expandY()
				.top();

		return topCoverTable;
	}

	private Table constructSeasonTable () {
		Table seasonTable = new Table();

		// Create spine actor (hidden initially)
		spineActor = new SpineActor();
		// Stays hidden until loadSpineActor has a skeleton for the season's media pack.
		spineActor.setVisible(false);

		// Container for spine actor
		Table actorTable = new Table();
		actorTable.addActor(spineActor);

		// Season labels
		seasonLabel = new IntLabel(I18NKeys.SEASON, BattleCards.API().Resources().getLabelStyle("selawk43"));
		seasonLabel.setColor(GameColors.LIGHT_BLUE);
		// The initial text is overwritten with the fetched season name in updateAndRebuildData.
		seasonNameLabel = new IntLabel("Trouble Bubble", BattleCards.API().Resources().getLabelStyle("selawk60"));

		// Buttons and timers
		battlePassButton = new BattlePassButton();
		battlePassButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Same purchase dialog as the unlock row in the bonus bank, so both entry points
				// lead to one flow.
				BattleCards.API().UI().Dialogs().showBattlePassPurchaseDialog();
			}
		});

		battlePassSeasonTimer = new BattlePassSeasonTimer(battlePassSeasonTimerID);

		// Bottom segment with background
		bottomSegment = new Table();
		bottomSegment.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("black-bg-round40"));
		bottomSegment.pad(20, 20, 20, 40);
		bottomSegment.add(battlePassButton).expandX().left();
		bottomSegment.add(battlePassSeasonTimer).expandX().right();

		// Assemble label container
		Table labelContainer = new Table();
		labelContainer.add(seasonLabel).padTop(170).padBottom(5);
		labelContainer.row();
		labelContainer.add(seasonNameLabel);
		labelContainer.row();
		labelContainer.add(bottomSegment).height(160).growX().pad(20);

		// Stack layers
		seasonTable.stack(actorTable, labelContainer).grow();

		return seasonTable;
	}

	/**
	 * Builds the scrolling body: pass header buttons, the segment table, a dark strip, the bonus
	 * bank, column backgrounds behind it all, and the rope tray floating over it.
	 */
	private Table constructContent () {
		Table contentTable = new Table();

		// Create reward column widgets
		paidPassWidget = BattlePassColumn.MAKE_PAID_PASS_COLUMN();
		freePassWidget = BattlePassColumn.MAKE_FREE_PASS_COLUMN();

		// Create pass button images
		Image paidPassBtn = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-btn"));
		Image freePassBtn = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-free-btn"));
		paidPassBtn.setScaling(Scaling.fit);
		freePassBtn.setScaling(Scaling.fit);

		// Create first segment with pass buttons
		firstSegment = new Table();
		// Both pass buttons sit at the bottom of the 340-high first row, just above segment 1.
		firstSegment.defaults().expand().bottom().padBottom(25);
		firstSegment.add(paidPassBtn);
		firstSegment.add(freePassBtn);

		// Create segments table (will hold received reward data)
		segmentsTable = new Table();

		// Create black overlay for locked content
		bottomBlackLayer = createBlackLayer();

		// Assemble layout
		contentTable.add(firstSegment).height(340).growX();
		contentTable.row();
		contentTable.add(segmentsTable).grow();
		contentTable.row();
		// Dark strip below the last segment; it is hidden once the last reward level is reached,
		// in addSegmentWithData or activateNextSegment.
		contentTable.add(bottomBlackLayer).height(contentPadBottom).growX();
		contentTable.row();

		// Each click re-reads the current claim maps and level through cantClaim, so a tap on a
		// locked or fully claimed tile does nothing.
		onRewardClickListener = new OnRewardClickListener() {
			@Override
			public void claimFreeReward (int level) {
				if (cantClaim(BattleCards.API().Game().getUserData().battlePassRewardsClaimed, level)) {
					return;
				}
				BattlePassPage.this.claimFreeReward(level);
			}

			@Override
			public void claimPaidReward (int level) {
				if (cantClaim(BattleCards.API().Game().getUserData().battlePassRewardsPaidClaimed, level)) {
					return;
				}
				BattlePassPage.this.claimPaidReward(level);
			}
		};

		// Create column backgrounds layer
		Table rewardIconsLayer = new Table();
		// Paid column on the left and free on the right, matching the order of the tiles inside
		// each Segment.
		rewardIconsLayer.add(paidPassWidget).grow();
		rewardIconsLayer.add(freePassWidget).grow();

		// Create rope tray widget
		ropeTrayWidget = new RopeTrayWidget(957);
		skipLevelUnlockListener = new BattlePassNextRewardButton.OnButtonClickListener() {
			@Override
			public void onClick () {
				skipNextLevel();
			}
		};
		// The rope tray's next-reward button starts the paid level skip.
		ropeTrayWidget.getBattlePassNextRewardButton().setButtonClickListener(skipLevelUnlockListener);
		ropeTrayWidget.setWidth(BattleCards.API().Game().getStage().getWidth());

		// Create bonus bank segment
		bonusBankSegment = constructBonusBankSegment();

		// Assemble final content layout
		Table contentWithRewardIcons = new Table();
		// Column backgrounds are stacked under the content so they stretch to however many
		// segments are added.
		contentWithRewardIcons.stack(rewardIconsLayer, contentTable).grow();
		contentWithRewardIcons.row();
		contentWithRewardIcons.add(bonusBankSegment).growX();
		// Added as a loose actor rather than a cell, so layout never places it; openPage sets its
		// height and position by hand.
		contentWithRewardIcons.addActor(ropeTrayWidget);

		return contentWithRewardIcons;
	}

	private Table constructBonusBankSegment () {
		// Create labels
		IntLabel bonusBankTitle = new IntLabel(I18NKeys.BONUS_BANK, BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
		bonusBankTitle.setColor(GameColors.LIGHT_BROWN);

		// Create title bar
		Table titleBar = new Table();
		titleBar.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-bonus-bank-bg-inside"));
		titleBar.add(bonusBankTitle).expand().padBottom(8);

		// Create title banner
		BattlePassTrayWidget hangingBanner = BattlePassTrayWidget.MAKE_NOT_HANGING(titleBar, 460f, 110f);

		// Create gold section elements
		Image goldIcon = new Image(BattleCards.API().Resources().obtainDrawable("ic-gold-2"));
		IntLabel goldTitle = new IntLabel(I18NKeys.BONUS_BANK_GOLD, BattleCards.API().Resources().getLabelStyle("selawk43"));
		// Its three arguments (reward count, gold bank step price, step reward) are filled in
		// after each season fetch.
		infoDescription = new IntLabel(I18NKeys.BONUS_BANK_GOLD_CLAIMING_INFO, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));

		goldIcon.setScaling(Scaling.fill);
		goldTitle.setColor(GameColors.LIGHT_YELLOW);
		goldTitle.setAlignment(Align.center);
		infoDescription.setWrap(true);

		goldBankClaimedLabel = new IntLabel(I18NKeys.CLAIMED, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
		// Half alpha dims the claimed/max line; setGoldBankClaimedAmount supplies both numbers.
		goldBankClaimedLabel.getColor().a = 0.5f;
		goldBankClaimedLabel.setAlignment(Align.center);

		// Create gold info table
		Table goldInfoTable = new Table();
		goldInfoTable.defaults();
		goldInfoTable.add(goldTitle).grow();
		goldInfoTable.row();
		goldInfoTable.add(infoDescription).grow().padTop(20);
		goldInfoTable.row();
		goldInfoTable.add(goldBankClaimedLabel).grow().padTop(10);

		// Create gold section container
		Table goldSection = new Table();
		goldSection.pad(30, 30, 80, 40).defaults().space(30);
		goldSection.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-info-dialog-yellow-frame"));
		goldSection.add(goldIcon).width(200).padBottom(10);
		goldSection.add(goldInfoTable).grow();

		// Create unlock message
		Label unlockMessage = new IntLabel(I18NKeys.BATTLE_PASS_UNLOCK_MESSAGE, BattleCards.API().Resources().getLabelStyle("selawk36"));
		unlockMessage.setWrap(true);

		Table unlockTextContainer = new Table();
		unlockTextContainer.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-info-dialog-grey"));
		unlockTextContainer.add(unlockMessage).growX().left().pad(10, 60, 40, 150);

		// Create price tag
		Image crownIcon = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-crown-icon"));
		crownIcon.setScaling(Scaling.fill);

		Table priceTagContainer = new Table();
		priceTagContainer.setBackground(BattleCards.API().Resources().obtainDrawable("offer-price-bg"));
		priceTagContainer.add(crownIcon).size(70);

		Table priceTagWrapper = new Table();
		priceTagWrapper.add(priceTagContainer).size(140, 106).expandX().right().bottom().padRight(-10);

		// Create unlock section stack
		unlockGoldBankRow = new Stack(unlockTextContainer, priceTagWrapper);
		unlockGoldBankRow.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				BattleCards.API().UI().Dialogs().showBattlePassPurchaseDialog();
			}
		});

		// Create claim button
		goldBankClaimButton = new BattlePassClaimGoldButton();

		Table getButtonTable = new Table();
		getButtonTable.add(goldBankClaimButton).growX().padLeft(180).padRight(180);

		// Assemble bonus bank segment
		Table bonusBankTable = new Table();
		bonusBankTable.top().defaults().growX();
		bonusBankTable.add(hangingBanner).padTop(-10).padBottom(100);
		bonusBankTable.row();
		bonusBankTable.add(goldSection).height(rewardHeight).padLeft(60).padRight(60).padBottom(30);
		bonusBankTable.row();
		bonusBankTable.stack(unlockGoldBankRow, getButtonTable).minHeight(154).padLeft(60).padRight(60).padBottom(40);

		return bonusBankTable;
	}

	/**
	 * Hidden only, never removed, so the cell keeps its minimum height of 154.
	 */
	private void hideBuyGoldBankRow () {
		unlockGoldBankRow.setVisible(false);
	}

	/**
	 * The claim button appears only when the user is on the last free reward index and the bank is
	 * not yet full. Example: with 30 free rewards, level 29 and 500 of 1000 claimed, it is shown;
	 * at level 28 or with 1000 claimed, it is hidden.
	 */
	private void setPassSubscriptionBoughtView () {
		battlePassButton.setBattlePassPurchased(true);
		hideBuyGoldBankRow();

		boolean hasNextGoldPassReward = BattleCards.API().Game().getUserData().battlePassLevel < battlePassData.getFreeRewards().size - 1;
		boolean isGoldPassCompleted = BattleCards.API().Game().getUserData().battlePassGoldBankClaimed >= battlePassData.getBattlePassGoldBankMaxReward();

		if (hasNextGoldPassReward || isGoldPassCompleted) {
			goldBankClaimButton.setVisible(false);
		} else {
			goldBankClaimButton.setVisible(true);
		}

		goldBankClaimedLabel.setVisible(true);
	}

	/**
	 * Formats the claimed label as claimed then maximum, both read fresh from user data and season
	 * data.
	 */
	public void setGoldBankClaimedAmount () {
		int claimed = BattleCards.API().Game().getUserData().battlePassGoldBankClaimed;
		int max = battlePassData.getBattlePassGoldBankMaxReward();
		goldBankClaimedLabel.setArg(Integer.toString(claimed), Integer.toString(max));
	}

	/**
	 * True when the level is above the user's level or the map marks it -1, meaning fully claimed.
	 * && binds tighter than ||. Example: user level 5, map {3:-1} gives true for level 3; map
	 * {3:2} gives false, because 2 marks a partial claim with more left.
	 */
	private boolean cantClaim (ObjectMap<Integer, Integer> claimedRewards, int level) {
		return level > BattleCards.API().Game().getUserData().battlePassLevel ||
				claimedRewards.containsKey(level) &&
						claimedRewards.get(level) == -1;
	}

	/**
	 * Does nothing while a level cooldown is running (start time above 0). Shows the gem shortage
	 * dialog when gems are below the skip price. Otherwise it asks for confirmation and then
	 * applies the server response.
	 */
	private void skipNextLevel () {
		if (BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis > 0) {
			return;
		}
		if (BattleCards.API().Game().getUserData().gems < battlePassData.getBattlePassLevelSkipPrice()) {
			BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog("gems");
			return;
		}

		BattleCards.API().UI().Dialogs().showConfirmDialog(I18NKeys.SKIP_LEVEL_TITLE, I18NKeys.SKIP_LEVEL_DESCRIPTION, new Runnable() {
			@Override
			public void run () {
				BattleCards.API().Network().skipBattlePassNextLevelUnlock(new Network.ThreadSafeHttpRequestCallback() {
					@Override
					public void complete (JsonValue result) {
						updateDataFromResponse(result);
					}
				});
			}
		});
	}

	/**
	 * Each field is applied only if present in the response, so partial responses leave the other
	 * user-data values untouched.
	 */
	private void updateDataFromResponse (JsonValue result) {
		if (result.has("levelCoolDownStart")) {
			BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis = result.getLong("levelCoolDownStart", 0);
		}

		JsonValue battlePassProgressData = result.get("battlePassProgress");
		if (battlePassProgressData != null) {
			int progress = battlePassProgressData.getInt("trophies", 0);
			BattleCards.API().Game().getUserData().battlePassProgressTrophies = progress;
		}

		if (result.has("gems")) {
			// The server's gem total replaces the local one instead of subtracting the price on
			// the client.
			int gems = result.getInt("gems", 0);
			BattleCards.API().Game().getUserData().gems = gems;

			BattleCards.API().UI().popupAndHideTopWidget(1.65f);
			BattleCards.API().UI().getCurrencyAndXPWidget().getGemWidget().updateValue(true, false);
		}

		if (result.has("battlePassLevel") && result.has("battlePassLevelUnto")) {
			int levelUnto = result.getInt("battlePassLevelUnto", 0);
			BattleCards.API().UI().getBattlePassPage().getBattlePassData().setBattlePassLevelUnto(levelUnto);

			int prevLevel = BattleCards.API().Game().getUserData().battlePassLevel;
			int newLevel = result.getInt("battlePassLevel", 0);
			BattleCards.API().Game().getUserData().battlePassLevel = newLevel;

			// Only a forward move fires events; an equal or lower level is just stored. Example:
			// with 30 free rewards, levelUnto 30 is above index 29, so the gold bank event also
			// fires.
			if (newLevel > prevLevel) {
				BattlePassRewardUnlocked rewardUnlocked = EventManager.getInstance().obtainEvent(BattlePassRewardUnlocked.class);
				rewardUnlocked.setRewardIndex(newLevel);
				EventManager.getInstance().fireEvent(rewardUnlocked);

				if (levelUnto > BattleCards.API().UI().getBattlePassPage().getBattlePassData().getFreeRewards().size - 1) {
					BattlePassGoldBankUnlocked goldBankUnlocked = EventManager.getInstance().obtainEvent(BattlePassGoldBankUnlocked.class);
					EventManager.getInstance().fireEvent(goldBankUnlocked);
				}
			}
		}
	}

	/**
	 * Merges the server's claim map into the given map. If the level still has an amount left, it
	 * installs a granted listener so the same claim repeats after the current grant. It then
	 * refreshes the tile, animates its check mark and fires BattlePassRewardClaimedEvent.
	 */
	private void processClaimedReward (int level,
									   boolean isPaid,
									   JsonValue responseJson,
									   ObjectMap<Integer, Integer> battlePassRewards,
									   Runnable whenClaimed,
									   BattlePassRewardWidget rewardWidget) {
		BattleCards.API().Game().getUserData().setBattlePassRewardsClaimed(responseJson, battlePassRewards);

		// A missing key or -1 means nothing remains for this level, so any pending repeat listener
		// is cleared.
		if (!battlePassRewards.containsKey(level) || battlePassRewards.get(level) == -1) {
			BattleCards.API().UI().setRewardGrantedListener(null);
		} else {
			// Reward is not fully claimed yet, claim again once this grant completes
			BattleCards.API().UI().setRewardGrantedListener(new MainUI.RewardGrantedListener() {
				@Override
				public void onComplete () {
					whenClaimed.run();
				}

				@Override
				public boolean needToClosePage () {
					// Keeps the battle pass page open after each partial grant so the repeated
					// claim can run.
					return false;
				}
			});
		}

		rewardWidget.updateClaimStatus(isPaid);
		rewardWidget.collectReward();

		BattlePassRewardClaimedEvent rewardClaimedEvent = EventManager.getInstance().obtainEvent(BattlePassRewardClaimedEvent.class);
		EventManager.getInstance().fireEvent(rewardClaimedEvent);
	}

	/**
	 * Requires segments and rewards to be built for this level. The retry runnable calls this
	 * method directly, not through onRewardClickListener, so cantClaim is not re-checked between
	 * partial claims.
	 */
	private void claimFreeReward (int level) {
		claimReward(
				"claimBattlePassLevelRewardFree",
				level, false, "battlePassClaimed",
				BattleCards.API().Game().getUserData().battlePassRewardsClaimed,
				() -> { claimFreeReward(level); },
				segments.get(level).freeWidget, battlePassData.getFreeRewards().get(level).getPayload()
		);
	}

	private void claimPaidReward (int level) {
		// Paid claims need an active subscription; without one the call returns silently.
		if (!BattleCards.API().Game().getUserData().passSubscription) {
			return;
		}

		claimReward(
				"claimBattlePassLevelRewardPaid",
				level, true, "battlePassPaidClaimed",
				BattleCards.API().Game().getUserData().battlePassRewardsPaidClaimed,
				() -> { claimPaidReward(level); },
				segments.get(level).paidWidget, battlePassData.getPaidRewards().get(level).getPayload()
		);
	}

	/**
	 * Card rewards first run the payload through PayloadQue with a confirm action stored in the
	 * dialogs, and the network claim starts only when that action runs. Every other payload is
	 * claimed at once.
	 */
	private void claimReward (String endpoint,
							  int level,
							  boolean isPaid,
							  String battlePassRewardKey,
							  ObjectMap<Integer, Integer> battlePassRewards,
							  Runnable whenClaimed,
							  BattlePassRewardWidget rewardWidget,
							  JsonValue payload) {

		if (payload.has("card")) {
			// Special handling for card unlock confirmation
			Runnable confirmAction = () -> {
				claimBattlePassLevelReward(
						endpoint, level, isPaid,
						battlePassRewardKey, battlePassRewards,
						whenClaimed, rewardWidget
				);
			};
			BattleCards.API().UI().Dialogs().setDailyDealConfirmPopupPurchaseListener(confirmAction);
			PayloadQue.executePayload(payload);
		} else {
			claimBattlePassLevelReward(
					endpoint, level, isPaid,
					battlePassRewardKey, battlePassRewards,
					whenClaimed, rewardWidget
			);
		}
	}

	/**
	 * Responses without rewardResult are ignored entirely, leaving claim maps and tiles unchanged.
	 * The claim map is read from battlePassRewardKey ("battlePassClaimed" or
	 * "battlePassPaidClaimed").
	 */
	private void claimBattlePassLevelReward (String endpoint,
											 int level,
											 boolean isPaid,
											 String battlePassRewardKey,
											 ObjectMap<Integer, Integer> battlePassRewards,
											 Runnable whenClaimed,
											 BattlePassRewardWidget rewardWidget) {
		BattleCards.API().Network().claimBattlePassLevelReward(endpoint, level, new Network.ThreadSafeHttpRequestCallback() {
			@Override
			public void complete (JsonValue result) {
				JsonValue rewardResult = result.get("rewardResult");
				if (rewardResult == null) {
					return;
				}

				JsonValue responseJson = result.get(battlePassRewardKey);
				processClaimedReward(level, isPaid, responseJson, battlePassRewards, whenClaimed, rewardWidget);

				// Card rewards finish the confirm popup flow started in claimReward; other rewards
				// are executed as payloads now.
				if (rewardResult.has("card")) {
					BattleCards.API().UI().Dialogs().onDailyDealConfirmPopupPurchaseCompleted();
				} else {
					PayloadQue.executePayload(rewardResult);
				}
			}
		});
	}

	/**
	 * Calls the private claim methods directly, so cantClaim is skipped; the paid reward for level
	 * 0 is attempted only with a subscription.
	 */
	public void claimFirstReward () {
		claimFreeReward(0);
		if (BattleCards.API().Game().getUserData().passSubscription) {
			claimPaidReward(0);
		}
	}

	@EventHandler
	public void onPlayerAuthenticated (PlayerAuthenticated playerAuthenticated) {
		// Builds the 50-segment pool; later authentications return early in createEmptySegments,
		// so the pool is made only once.
		createEmptySegments(50);

		if (BattleCards.API().Game().isSeasonActive()) {
			// Set before the fetch so openPage positions the rope tray at the user's level rather
			// than at 0.
			currentSegmentIndex = BattleCards.API().Game().getUserData().battlePassLevel;
			updateAndRebuildData();
		}
	}

	@EventHandler
	public void onUserDataFetched (UserDataFetched userDataFetched) {
		if (BattleCards.API().Game().isSeasonActive()) {
			UserDataPacket userDataPacket = userDataFetched.getUserDataPacket();
			updateRewardViewsForUserData(userDataPacket);
			updateBattlePassGoldBankForUserData();
		}
	}

	/**
	 * Segments above the user's level get the dark overlay and a locked free tile; paid tiles are
	 * also locked without a subscription, all without animation. Claim status is read from the
	 * game's user data, not from the packet. Example: level 2 with no subscription leaves segment
	 * 3 dark, and segment 1 with an open free tile but a locked paid tile.
	 */
	public void updateRewardViewsForUserData (UserDataPacket userDataPacket) {
		currentSegmentIndex = userDataPacket.battlePassLevel;
		for (int i = 0; i < segments.size; i++) {
			Segment segment = segments.get(i);

			boolean blackLayer = i > userDataPacket.battlePassLevel;

			if (blackLayer) {
				segment.showBlackLayer(false);
			} else {
				segment.hideBlackLayer(false);
			}

			segment.freeWidget.updateClaimStatus(false);
			segment.paidWidget.updateClaimStatus(true);
			segment.freeWidget.updateLock(blackLayer);
			segment.paidWidget.updateLock(blackLayer || !userDataPacket.passSubscription);
		}
	}

	/**
	 * With a subscription it shows the bought view and both gold amounts. Without one it hides the
	 * claim button and shows the claimed line only once levelUnto reaches the free reward count.
	 */
	public void updateBattlePassGoldBankForUserData () {
		if (BattleCards.API().Game().getUserData().passSubscription) {
			setPassSubscriptionBoughtView();
			setGoldBankClaimedAmount();
			goldBankClaimButton.setGoldBankUnclaimedAmount();
		} else {
			battlePassButton.setBattlePassPurchased(false);
			goldBankClaimButton.setVisible(false);
			boolean isGoldPassCompleted = battlePassData.getBattlePassLevelUnto() >= battlePassData.getFreeRewards().size;

			if (isGoldPassCompleted) {
				setGoldBankClaimedAmount();
				goldBankClaimedLabel.setVisible(true);
			} else {
				goldBankClaimedLabel.setVisible(false);
			}
		}
	}

	@EventHandler
	public void onMediaPackLoaded (MediaPackLoaded packLoaded) {
		String packName = packLoaded.packName;
		// Loads the spine actor only for the current season's pack, but every loaded name is
		// recorded.
		if (packName.equals(mediaPackName)) {
			loadSpineActor(packName);
		}

		// Passing false makes contains compare with equals rather than identity.
		if (!loadedMediaPackNames.contains(packName, false)) {
			loadedMediaPackNames.add(packName);
		}
	}

	private void loadSpineActor (String packName) {
		String skeletonName = BattleCards.API().Resources().getSkeletonForMediaPack(packName);
		// Without a skeleton the actor simply stays hidden.
		if (skeletonName == null) {
			return;
		}
		spineActor.setTo(skeletonName);
		spineActor.playAnim("idle");
		// Scale 1.1 while shown; onPageClose resets it to 1 and openPage restores 1.1.
		spineActor.setScale(1.1f);
		spineActor.setVisible(true);
	}

	@EventHandler
	public void onBattlePassTimerFinished (TimerFinishedEvent event) {
		// Only the rope tray's next-segment timer triggers a cooldown refresh; other timers'
		// events are ignored.
		if (ropeTrayWidget.getNextSegmentTimerID().equals(event.getTimerID())) {
			BattleCards.API().Network().updateBattlePassLevelCoolDown(new Network.ThreadSafeHttpRequestCallback() {
				@Override
				public void complete (JsonValue result) {
					updateDataFromResponse(result);
				}
			});
		}
	}

	@EventHandler
	public void onNextRewardUnlocked (BattlePassRewardUnlocked rewardUnlocked) {
		// Animates only when this page is current; otherwise openPage advances one segment if the
		// stored level is ahead of currentSegmentIndex.
		if (BattleCards.API().UI().getCurrentPageName().equals(getClass().getSimpleName())) {
			activateNextSegment();
		}
	}

	@EventHandler
	public void onBattlePassGoldBankUnlocked (BattlePassGoldBankUnlocked goldBankUnlocked) {
		if (BattleCards.API().UI().getCurrentPageName().equals(getClass().getSimpleName())) {
			setGoldBankClaimedAmount();
			goldBankClaimButton.setGoldBankUnclaimedAmount();
			updateBattlePassGoldBankForUserData();
		}
	}

	/**
	 * Plays the paid lock-break animation on every segment up to and including the user's level.
	 */
	public void breakAllPaidLocks () {
		for (int i = 0; i < segments.size; i++) {
			if (i <= BattleCards.API().Game().getUserData().battlePassLevel) {
				segments.get(i).breakPaidLock(true);
			}
		}
	}

	public BattlePassData getBattlePassData () {
		return battlePassData;
	}

	/**
	 * Runs asynchronously. It replaces battlePassData and the season flags, updates the labels and
	 * the spine pack, fires BattlePassDataFetched, rebuilds the segments, then refreshes the gold
	 * bank and calls the listener last. Paid and free reward lists are read in pairs by index, up
	 * to the paid count.
	 */
	public void updateAndRebuildData (DataReceivedListener listener) {
		BattleCards.API().Network().getSeasonInfo(new Network.ThreadSafeHttpRequestCallback() {
			@Override
			public void complete (JsonValue result) {
				battlePassData.setFromJson(result);

				BattleCards.API().Game().getUserData().battlePassDataFetched = result.getBoolean("battlePassDataFetched", false);
				BattleCards.API().Game().setSeasonResetHappened(result.getBoolean("resetHappened", false));
				BattleCards.API().Game().processAndSetSeasonActive(result.getBoolean("seasonActive", false), result.getBoolean("seasonOnForUserLevel", false));

				int seasonNumber = battlePassData.getSeasonNumber();
				seasonLabel.setArg(Integer.toString(seasonNumber));

				mediaPackName = battlePassData.getSeasonMediaPackName();
				boolean isFetched = loadedMediaPackNames.contains(mediaPackName, false);
				if (isFetched) {
					loadSpineActor(mediaPackName);
				} else {
					BattleCards.API().ResourcePackService().fetchResourcePack(mediaPackName);
				}

				String seasonName = battlePassData.getSeasonName();
				seasonNameLabel.setText(seasonName);

				ropeTrayWidget.setTransform(true);
				ropeTrayWidget.updatePriceLabel(battlePassData.getBattlePassLevelSkipPrice());

				BattlePassDataFetched battlePassDataFetched = EventManager.getInstance().obtainEvent(BattlePassDataFetched.class);
				battlePassDataFetched.setData(battlePassData);
				EventManager.getInstance().fireEvent(battlePassDataFetched);

				// Clears both the table and the list; the pooled Segment objects themselves are
				// reused on the next loop.
				segmentsTable.clear();

				segments.clear();

				for (int i = 0; i < battlePassData.getPaidRewards().size; i++) {
					RewardData paidRewardData = battlePassData.getPaidRewards().get(i);
					RewardData freeRewardData = battlePassData.getFreeRewards().get(i);

					addSegmentWithData(i, paidRewardData, freeRewardData);
				}

				// Forces a relayout so the scroll pane and the column backgrounds pick up the new
				// segment count.
				invalidateHierarchy();

				infoDescription.setArg(Integer.toString(battlePassData.getFreeRewards().size),
						Integer.toString(battlePassData.getBattlePassGoldBankStepPrice()),
						Integer.toString(battlePassData.getBattlePassGoldBankStepReward()));

				setGoldBankClaimedAmount();
				updateBattlePassGoldBankForUserData();

				if (listener != null) {
					listener.onDataUpdated();
				}
			}
		});
	}

	public void updateAndRebuildData () {
		updateAndRebuildData(null);
	}

	/**
	 * Takes pooled segment i and unlocks it instantly if the user has reached that level. Example:
	 * with 30 rewards and level 29, index 29 equals size-1, so the bottom dark strip is hidden
	 * too.
	 */
	private void addSegmentWithData (int i, RewardData paidRewardData, RewardData freeRewardData) {
		Segment segment = emptySegments.get(i);
		if (i <= BattleCards.API().Game().getUserData().battlePassLevel) {
			segment.activate(BattleCards.API().Game().getUserData().passSubscription);
			if (i == battlePassData.getFreeRewards().size - 1) {
				hideBlackLayer(bottomBlackLayer, false);
			}
		}
		segment.freeWidget.setData(false, freeRewardData);
		segment.paidWidget.setData(true, paidRewardData);
		segments.add(segment);
		segmentsTable.add(segment).height(segmentHeight).growX();
		segmentsTable.row();
	}

	/**
	 * Segment labels run 1..count while the captured level is i-1, so the tile labeled 1 claims
	 * level 0.
	 */
	private void createEmptySegments (int count) {
		if (!emptySegments.isEmpty()) {
			return;
		}
		for (int i = 1; i <= count; i++) {
			Segment segment = new Segment(i);
			int level = i - 1;
			segment.freeWidget.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					if (onRewardClickListener != null) {
						onRewardClickListener.claimFreeReward(level);
					}
				}
			});
			segment.paidWidget.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					if (onRewardClickListener != null) {
						onRewardClickListener.claimPaidReward(level);
					}
				}
			});
			emptySegments.add(segment);
		}
	}

	/**
	 * Deferred with posted runnables so segmentsTable height and the first row's position are read
	 * after pending layout. The second post then moves the tray and scrolls, using the position
	 * just set.
	 */
	public void openPage (OnPageOpenListener onPageOpenListener) {
		spineActor.setScale(1.1f);
		Gdx.app.postRunnable(() -> {
			ropeTrayWidget.setHeight(segmentsTable.getHeight() + contentPadBottom);
			Vector2 coordinates = new Vector2();
			scrollPane.getActorGlobalCoordinates(firstSegment, coordinates);
			ropeTrayWidget.setPosition(coordinates.x, coordinates.y);
			Gdx.app.postRunnable(() -> {
				// Moves the tray down one segment per reached level plus one. Example: index 2
				// gives 3 × -340 = -1020, with 150 more if 2 is the last reward index.
				ropeTrayWidget.moveBy(0, getMoveByY((currentSegmentIndex + 1) * -segmentHeight));

				// At the last level the bonus bank is centered instead, since no later segment
				// exists to focus.
				if (currentSegmentIndex == segments.size - 1) {
					scrollPane.centerActorY(bonusBankSegment);
				} else {
					scrollPane.centerActorY(segments.get(currentSegmentIndex));
				}

				if (onPageOpenListener != null) {
					onPageOpenListener.onOpen();
				}

				// Catches up one level if the user leveled while the page was closed; the event
				// path skips animation when the page is not current.
				if (BattleCards.API().Game().getUserData().battlePassLevel > currentSegmentIndex) {
					activateNextSegment();
				}
			});
		});
	}

	/**
	 * Increments the index first, so the next segment must exist in segments. The sequence moves
	 * the tray for 0.45 s, waits 0.45 s, unlocks the segment with animation, waits 0.75 s and then
	 * centers it. Attaching the sequence to nextSegment ties it to that actor's updates.
	 */
	public void activateNextSegment () {
		currentSegmentIndex++;
		Segment nextSegment = segments.get(currentSegmentIndex);
		SequenceAction sequenceAction = new SequenceAction();

		sequenceAction.addAction(Actions.parallel(Actions.run(() -> {
			ropeTrayWidget.addAction(Actions.moveBy(0, getMoveByY(-segmentHeight), 0.45f, Interpolation.fastSlow));
		})));

		sequenceAction.addAction(Actions.delay(0.45f));

		sequenceAction.addAction(Actions.run(() -> {
			nextSegment.activate(BattleCards.API().Game().getUserData().passSubscription, true);
			if (currentSegmentIndex == battlePassData.getFreeRewards().size - 1) {
				hideBlackLayer(bottomBlackLayer, true);
			}
		}));

		sequenceAction.addAction(Actions.delay(0.75f));

		sequenceAction.addAction(Actions.run(() -> {
			scrollPane.centerActorY(nextSegment);
		}));

		nextSegment.addAction(sequenceAction);
	}

	/**
	 * Adds 150 extra downward travel when currentSegmentIndex is the last free reward index.
	 * Example: reaching index 29 of 30 gives -340 - 150 = -490.
	 */
	private float getMoveByY (float v) {
		if (currentSegmentIndex == battlePassData.getFreeRewards().size - 1) {
			v -= 150;
		}
		return v;
	}

	/**
	 * Stops tray animations and re-darkens the indicators of segments below currentSegmentIndex;
	 * the current one keeps its cleared indicator.
	 */
	@Override
	public void onPageClose () {
		ropeTrayWidget.setTransform(false);
		ropeTrayWidget.clearActions();
		for (int i = 0; i < currentSegmentIndex; i++) {
			segments.get(i).deactivateIndicator();
		}

		spineActor.setScale(1f);
	}

	/**
	 * A white pixel tinted black at half alpha; disabling touch lets taps reach the reward tiles
	 * underneath.
	 */
	private Image createBlackLayer () {
		final Image blackLayer = new Image(BattleCards.API().Resources().obtainDrawable("white-pixel"));
		blackLayer.setColor(Color.BLACK);
		blackLayer.getColor().a = 0.5f;
		blackLayer.setTouchable(Touchable.disabled);
		return blackLayer;
	}

	/**
	 * The instant path sets alpha directly, while the animated path fades out over 0.3 s.
	 */
	private void hideBlackLayer (Image blackLayer, boolean animated) {
		if (!animated) {
			blackLayer.getColor().a = 0f;
			return;
		}
		blackLayer.addAction(Actions.fadeOut(0.3f, Interpolation.fastSlow));
	}

	private void showBlackLayer (Image blackLayer, boolean animated) {
		if (!animated) {
			blackLayer.getColor().a = 0.5f;
			return;
		}
		blackLayer.addAction(Actions.fadeIn(0.3f, Interpolation.slowFast));
	}

	public interface OnPageOpenListener {
		void onOpen ();
	}

	private interface OnRewardClickListener {
		void claimFreeReward (int level);

		void claimPaidReward (int level);
	}

	/**
	 * One row per level: two dividers, paid and free tiles, a numbered indicator, and a full-size
	 * dark overlay on top.
	 */
	private class Segment extends Table {

		private final Label stageIndicatorLabel;

		private final Image passIndicatorBackgroundBlackLayer;
		private final BattlePassRewardWidget freeWidget;
		private final BattlePassRewardWidget paidWidget;
		private final Image blackLayer;

		/**
		 * Alpha of the indicator overlay while locked, also restored by deactivateIndicator.
		 */
		private final float blackLayerOpacity = 0.7f;

		public Segment (int stageIndexIndicatorLabel) {
			Image leftDivider = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-left-divider"));
			Image rightDivider = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-right-divider"));

			paidWidget = BattlePassRewardWidget.MAKE_PAID_PASS_REWARD_WIDGET();
			freeWidget = BattlePassRewardWidget.MAKE_FREE_PASS_REWARD_WIDGET();

			Table stageIndicatorSegment = new Table();
			stageIndicatorLabel = new Label(String.valueOf(stageIndexIndicatorLabel), BattleCards.API().Resources().getLabelStyle("selawk43"));
			stageIndicatorSegment.add(stageIndicatorLabel).padBottom(10f);

			Table stageIndicatorSegmentContainer = new Table();
			Image passIndicatorBackground = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-step-bg")); // square frame bg
			passIndicatorBackgroundBlackLayer = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-step-bg"));
			passIndicatorBackgroundBlackLayer.setColor(Color.BLACK);
			passIndicatorBackgroundBlackLayer.getColor().a = blackLayerOpacity;
			// Overlay is stacked last, so it dims the frame and the level number beneath it.
			stageIndicatorSegmentContainer.stack(passIndicatorBackground, stageIndicatorSegment, passIndicatorBackgroundBlackLayer).grow();
			Table passIndicatorSegment = new Table();
			passIndicatorSegment.add(stageIndicatorSegmentContainer).size(100);

			Table lootTableLayer = new Table();
			lootTableLayer.add(paidWidget).size(rewardWidth, rewardHeight).expand();
			lootTableLayer.add(freeWidget).size(rewardWidth, rewardHeight).expand();

			add(leftDivider).height(7).growX();
			add(rightDivider).height(7).growX();
			row();
			stack(lootTableLayer, passIndicatorSegment).colspan(2).grow();

			// Added as a loose fill-parent actor, so it covers the whole row at the 0.5 alpha set
			// by createBlackLayer.
			blackLayer = createBlackLayer();
			blackLayer.setFillParent(true);
			addActor(blackLayer);
			blackLayer.setTouchable(Touchable.disabled);
		}

		public void breakPaidLock (boolean animated) {
			paidWidget.unlockReward(animated);
		}

		public void breakFreeLock (boolean animated) {
			freeWidget.unlockReward(animated);
		}

		/**
		 * Always unlocks the free tile and unlocks the paid tile only with a paid pass. The
		 * animated indicator flickers through five alpha steps and ends at 0 after 0.75 s
		 * (0.025+0.025+0.1+0.1+0.5).
		 */
		public void activate (boolean hasPaidPass, boolean animated) {
			breakFreeLock(animated);
			if (hasPaidPass) {
				breakPaidLock(animated);
			}
			hideBlackLayer(animated);
			if (!animated) {
				passIndicatorBackgroundBlackLayer.getColor().a = 0f;
				return;
			}
			passIndicatorBackgroundBlackLayer.addAction(Actions.sequence(Actions.alpha(0.4f, 0.025f), Actions.alpha(0.8f, 0.025f), Actions.alpha(0.25f, 0.1f), Actions.alpha(0.7f, 0.1f), Actions.alpha(0, 0.5f, Interpolation.fastSlow)));
		}

		public void activate (boolean hasPaidPass) {
			activate(hasPaidPass, false);
		}

		public void deactivateIndicator () {
			passIndicatorBackgroundBlackLayer.getColor().a = blackLayerOpacity;
		}

		public void setStageIndicatorIndex (int stageLevel) {
			stageIndicatorLabel.setText(stageLevel);
		}

		private void hideBlackLayer (boolean animated) {
			BattlePassPage.this.hideBlackLayer(blackLayer, animated);
		}

		private void showBlackLayer (boolean animated) {
			BattlePassPage.this.showBlackLayer(blackLayer, animated);
		}

	}

	/**
	 * Reward tile: an icon with an optional amount line, a lock and a check mark in its top-right
	 * corner, and a press scale animation.
	 */
	private static class BattlePassRewardWidget extends Table {
		private final Image lock;
		private final Image checkMark;
		private Cell amountCell;
		private Label amountLabel;
		private Image icon;
		private RewardData rewardData;
		/**
		 * Set when the press-down animation finishes; draw resets the scale only when this and
		 * touchUp are both set, whichever happened first.
		 */
		private boolean finishedTouchDown;
		private boolean touchUp;

		public Image getLock () {
			return lock;
		}

		public RewardData getRewardData () {
			return rewardData;
		}

		private BattlePassRewardWidget () {
			lock = new Image();
			checkMark = new Image(BattleCards.API().Resources().obtainDrawable("ic-v-mark"));
			checkMark.setVisible(false);

			lock.setScaling(Scaling.fit);
			checkMark.setScaling(Scaling.fit);

			lock.setOrigin(Align.center);
			checkMark.setOrigin(Align.center);

			Table lockTableContainer = new Table();
			// Lock and check mark share one corner, pushed 25 past the top-right edge.
			lockTableContainer.stack(lock, checkMark).expand().padTop(-25).padRight(-25).right().top();
			lockTableContainer.setFillParent(true);
			addActor(lockTableContainer);

			add(crateContainer()).grow().pad(35);
			setTouchable(Touchable.enabled);
			addPressListener();
		}

		private Table crateContainer () {
			icon = new Image();
			icon.setScaling(Scaling.fit);
			amountLabel = new Label("", BattleCards.API().Resources().getLabelStyle("selawk43"));
			amountLabel.setColor(GameColors.YELLOW);

			Table container = new Table();

			container.add(icon).grow();
			container.row();

			amountCell = container.add(amountLabel);

			return container;
		}

		public void updateLock (boolean visible) {
			lock.setVisible(visible);
		}

		/**
		 * The animated path shakes the lock, grows it briefly, then hides it; the instant path
		 * just hides it.
		 */
		public void unlockReward (boolean animated) {
			if (!animated) {
				lock.setVisible(false);
				return;
			}
			ShakeInterpolation interpolation = new ShakeInterpolation(7f, MathUtils.random());
			lock.addAction(Actions.sequence(Actions.moveBy(20, 20, 0.4f, interpolation), Actions.scaleBy(0.15f, 0.15f, 0.05f), Actions.delay(0.05f), Actions.run(() -> {
				lock.setVisible(false);
			})));
		}

		/**
		 * Starts the check mark transparent, pops it to 1.4 scale, then settles at 1 and full
		 * alpha; it shows only if updateClaimStatus made the mark visible.
		 */
		public void collectReward () {
			checkMark.getColor().a = 0;

			SequenceAction sequenceAction = new SequenceAction();

			sequenceAction.addAction(Actions.parallel(Actions.scaleTo(1.4f, 1.4f, 0.12f, Interpolation.exp5In), Actions.alpha(0.85f, 0.2f)));
			sequenceAction.addAction(Actions.parallel(Actions.scaleTo(1f, 1f, 0.08f, Interpolation.exp5Out), Actions.alpha(1f, 0.3f)));

			checkMark.addAction(sequenceAction);
		}

		/**
		 * Card rewards pick the background by card rarity, with legendary using the paid item
		 * frame and unlisted rarities the free one; other rewards follow the paid flag.
		 */
		public void setData (boolean isPaidReward, RewardData battlePassReward) {
			rewardData = battlePassReward;
			icon.setDrawable(BattleCards.API().Resources().obtainDrawable(battlePassReward.getIconName()));
			updateClaimStatus(isPaidReward);

			if (battlePassReward instanceof RewardData.CardRewardData) {
				AbilityCardData data = BattleCards.API().Game().getGlobalGameConfig().getCardData(((RewardData.CardRewardData) battlePassReward).getCardName());
				if (data.rarity.equals(Rarity.LEGENDARY)) {
					setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("pass-royale-item"));
				} else if (data.rarity.equals(Rarity.RARE)) {
					setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("pass-royale-item-rare"));
				} else if (data.rarity.equals(Rarity.EPIC)) {
					setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("pass-royale-item-epic"));
				} else {
					setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("pass-free-item"));
				}
			} else {
				setBackground(BattleCards.API().Resources().obtainBattlePassDrawable(isPaidReward ? "pass-royale-item" : "pass-free-item"));
			}
		}

		/**
		 * The claim map value holds the amount already taken, and -1 means done. Example: amount 5
		 * with value 2 shows 3 and no check; value -1 shows the check mark with the full 5.
		 */
		public void updateClaimStatus (boolean isPaidReward) {
			int level = rewardData.getLevel();
			ObjectMap<Integer, Integer> rewardClaimed = isPaidReward ? BattleCards.API().Game().getUserData().battlePassRewardsPaidClaimed : BattleCards.API().Game().getUserData().battlePassRewardsClaimed;
			int rewardAmount = rewardData.getAmount();
			if (rewardClaimed.containsKey(level)) {
				if (rewardClaimed.get(level) == -1) {
					checkMark.setVisible(true);
					setCount(rewardAmount);
				} else {
					checkMark.setVisible(false);
					setCount(rewardAmount - rewardClaimed.get(level));
				}
			} else {
				checkMark.setVisible(false);
				setCount(rewardAmount);
			}
		}

		/**
		 * An amount of 1 removes the label's cell so only the icon shows; the text is still set
		 * for when the label is reattached.
		 */
		private void setCount (int amount) {
			if (amount == 1) {
				amountCell.setActor(null);
				invalidateHierarchy();
			} else {
				amountCell.setActor(amountLabel);
			}
			amountLabel.setText(amount);
		}

		@Override
		protected void sizeChanged () {
			super.scaleChanged();
			// Keeps the origin centered after each resize so the press and unlock scaling grows
			// from the middle.
			setOrigin(Align.center);
		}

		private void addPressListener () {
			this.addListener(new ClickListener() {
				@Override
				public boolean touchDown (InputEvent event,
										  float x,
										  float y,
										  int pointer,
										  int button) {
					// Transform must be on for a Group's scale to affect drawing, so it is enabled
					// before shrinking to 0.95.
					addAction(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run () {
							setTransform(true);
						}
					}), Actions.scaleTo(0.95f, 0.95f, 0.16F, Interpolation.swingIn), Actions.run(new Runnable() {
						@Override
						public void run () {
							finishedTouchDown = true;
						}
					})));
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp (InputEvent event,
									 float x,
									 float y,
									 int pointer,
									 int button) {
					super.touchUp(event, x, y, pointer, button);
					touchUp = true;
				}
			});
		}

		@Override
		public void draw (Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			if (!(touchUp && finishedTouchDown)) {
				return;
			}
			finishedTouchDown = false;
			touchUp = false;
			// Scales back to 1, then turns transform off after a 1 s delay.
			addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.1F, Interpolation.swingOut), Actions.delay(1f), Actions.run(new Runnable() {
				@Override
				public void run () {
					setTransform(false);
				}
			})));
		}

		private static BattlePassRewardWidget MAKE_PAID_PASS_REWARD_WIDGET () {
			BattlePassRewardWidget paidReward = new BattlePassRewardWidget();
			paidReward.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("pass-royale-item"));
			paidReward.getLock().setDrawable(BattleCards.API().Resources().obtainBattlePassDrawable("locker-royale"));
			return paidReward;
		}

		private static BattlePassRewardWidget MAKE_FREE_PASS_REWARD_WIDGET () {
			BattlePassRewardWidget freePassRewardWidget = new BattlePassRewardWidget();
			freePassRewardWidget.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("pass-free-item"));
			freePassRewardWidget.getLock().setDrawable(BattleCards.API().Resources().obtainBattlePassDrawable("locker-free"));
			return freePassRewardWidget;
		}

	}

	/**
	 * Background column built from two tiles that alternate vertically, plus an extra strip above
	 * the top so elastic overscroll at the top shows tiles instead of gaps.
	 */
	private static class BattlePassColumn extends Table {

		private final int segmentHeight;
		private final int overScrollLayersCount = 2;
		private final TextureRegion firstBackgroundRegion;
		private final TextureRegion secondBackgroundRegion;
		private final RepeatableImage repeatableBackground;
		private RepeatableImage repeatableBackgroundTopOverscroll;

		private BattlePassColumn (String firstRegionName, String secondRegionName) {
			firstBackgroundRegion = BattleCards.API().Resources().getBattlePassRegion(firstRegionName);
			secondBackgroundRegion = BattleCards.API().Resources().getBattlePassRegion(secondRegionName);
			// One tile pair's height, separate from the page's 340 segment height. Example: a
			// 100-high first tile gives 200, and an overscroll strip of 400.
			segmentHeight = firstBackgroundRegion.getRegionHeight() * 2;
			repeatableBackground = new RepeatableImage(firstBackgroundRegion, secondBackgroundRegion);
			repeatableBackground.setRepeatVertically(true);
			repeatableBackground.setAlign(Align.top);
			repeatableBackground.reverseOrder();
			add(repeatableBackground).grow();
			addOverscrollBackground();
		}

		private void addOverscrollBackground () {
			repeatableBackgroundTopOverscroll = new RepeatableImage(firstBackgroundRegion, secondBackgroundRegion);
			repeatableBackgroundTopOverscroll.setRepeatVertically(true);
			int height = segmentHeight * overScrollLayersCount;

			Table topLayer = new Table();
			topLayer.top();
			topLayer.setFillParent(true);
			// Negative top padding lifts the strip entirely above the column's top edge.
			topLayer.add(repeatableBackgroundTopOverscroll).height(height).padTop(-height);
			addActor(topLayer);
		}

		private static BattlePassColumn MAKE_FREE_PASS_COLUMN () {
			return new BattlePassColumn("royale-pass-bg-tile-b1", "royale-pass-bg-tile-b2");
		}

		private static BattlePassColumn MAKE_PAID_PASS_COLUMN () {
			return new BattlePassColumn("royale-pass-bg-tile-a1", "royale-pass-bg-tile-a2");
		}

	}

	/**
	 * Called at the end of the season fetch callback, after segments, labels and gold bank views
	 * are updated.
	 */
	public interface DataReceivedListener {

		void onDataUpdated ();

	}

}
