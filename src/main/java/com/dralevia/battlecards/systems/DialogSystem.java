/*
 * Keeps one instance of every dialog the game uses and stacks them on a single layer over the UI
 * stage, with a dimming backdrop behind the top dialog. Each public show method fills its dialog
 * with data and hands it to showDialog. showDialog pushes the dialog on openDialogs, makes it
 * current, places the backdrop and fires a DialogOpenedEvent. hideCurrentDialog pops the dialog,
 * fires DialogClosedEvent and uncovers the one below. Title and description pairs parked in
 * infoQueue are shown one at a time, each after the stack empties outside a battle. The UI stage
 * and resources must exist before construction.
 */
package com.dralevia.battlecards.systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.events.ADialogEvent;
import com.dralevia.battlecards.events.DialogClosedEvent;
import com.dralevia.battlecards.events.DialogOpenedEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.dialogs.BaseDialog;
import com.dralevia.battlecards.ui.dialogs.BattlePassPurchaseDialog;
import com.dralevia.battlecards.ui.dialogs.CardInfoDialog;
import com.dralevia.battlecards.ui.dialogs.CheatDialog;
import com.dralevia.battlecards.ui.dialogs.ChestConfirmDialog;
import com.dralevia.battlecards.ui.dialogs.ConfirmDialog;
import com.dralevia.battlecards.ui.dialogs.CountDownDialog;
import com.dralevia.battlecards.ui.dialogs.DailyDealConfirmPopup;
import com.dralevia.battlecards.ui.dialogs.DuckTVDialog;
import com.dralevia.battlecards.ui.dialogs.FastForwardDialog;
import com.dralevia.battlecards.ui.dialogs.InfoDialog;
import com.dralevia.battlecards.ui.dialogs.JoinGuildMessageDialog;
import com.dralevia.battlecards.ui.dialogs.LeaderboardDialog;
import com.dralevia.battlecards.ui.dialogs.MainMenuDialog;
import com.dralevia.battlecards.ui.dialogs.NameSelectDialog;
import com.dralevia.battlecards.ui.dialogs.NewBattlePassDialog;
import com.dralevia.battlecards.ui.dialogs.ProfileDialog;
import com.dralevia.battlecards.ui.dialogs.PromoCodeDialog;
import com.dralevia.battlecards.ui.dialogs.ReplayMenuDialog;
import com.dralevia.battlecards.ui.dialogs.SimpleCardInfoDialog;
import com.dralevia.battlecards.ui.dialogs.SpectateMenuDialog;
import com.dralevia.battlecards.ui.dialogs.VersusDialog;
import com.dralevia.battlecards.ui.dialogs.WinLoseDialog;
import com.dralevia.battlecards.ui.dialogs.clans.ClanViewDialog;
import com.dralevia.battlecards.ui.dialogs.clans.CreateClanDialog;
import com.dralevia.battlecards.ui.dialogs.clans.RequestCardDialog;
import com.dralevia.battlecards.ui.dialogs.settings.LanguageChangeDialog;
import com.dralevia.battlecards.ui.dialogs.settings.SettingsDialog;
import com.dralevia.battlecards.utils.MiscUtils;

public class DialogSystem {
	private WinLoseDialog winLoseDialog;
	private CardInfoDialog cardInfoDialog;
	private SimpleCardInfoDialog simpleCardInfoDialog;
	private RequestCardDialog requestCardDialog;
	private ClanViewDialog clanViewDialog;
	private ConfirmDialog confirmDialog;
	private InfoDialog infoDialog;
	private SettingsDialog settingsDialog;

	private CreateClanDialog createClanDialog;
	private CheatDialog cheatDialog;
	private VersusDialog versusDialog;
	private ProfileDialog profileDialog;
	private CountDownDialog timerDialog;
	private ChestConfirmDialog chestConfirmDialog;
	private PromoCodeDialog promoCodeDialog;
	private DailyDealConfirmPopup dailyDealConfirmPopup;
	private BattlePassPurchaseDialog battlePassPurchaseDialog;

	private LeaderboardDialog leaderboardDialog;
	private DuckTVDialog duckTVDialog;

	private NameSelectDialog nameSelectDialog;

	private LanguageChangeDialog languageChangeDialog;

	private MainMenuDialog menuDialog;
	private ReplayMenuDialog replayMenuDialog;
	private SpectateMenuDialog spectateMenuDialog;

	private NewBattlePassDialog newBattlePassDialog;
	private JoinGuildMessageDialog joinGuildMessageDialog;

	private FastForwardDialog fastForwardDialog;

	/**
	 * Title and description key pairs waiting to be shown as info dialogs. ObjectMap keeps one
	 * value per key, so a second message under the same title replaces the first, and it iterates
	 * in hash order, not insertion order.
	 */
	private ObjectMap<I18NKeys, I18NKeys> infoQueue = new ObjectMap<>();

	/**
	 * Used as a stack: the last element is the dialog on top, and hideCurrentDialog assumes it is
	 * currentDialog.
	 */
	private Queue<BaseDialog> openDialogs = new Queue<>();

	/**
	 * Top of openDialogs, or null once the last dialog has been closed.
	 */
	private BaseDialog currentDialog;

	private final Group dialogsLayer = new Group();

	/**
	 * Single shared 60% black backdrop, moved so it sits just below whichever dark dialog is on
	 * top.
	 */
	private Image background;

	public BaseDialog getCurrentDialog() {
		return currentDialog;
	}

	public MainMenuDialog getMenuDialog() { return menuDialog; }

	/**
	 * Builds the layer sized to the UI stage at this moment, then builds every dialog; this class
	 * does not resize the layer afterwards.
	 */
	public DialogSystem() {
		// Without a transform the children are drawn offset by the layer's position, so the layer
		// cannot be scaled or rotated.
		dialogsLayer.setTransform(false);
		// childrenOnly means the layer itself never takes a touch, so with no dialog open input
		// falls through to the actors beneath.
		dialogsLayer.setTouchable(Touchable.childrenOnly);
		BattleCards.API().Game().getUIStage().addActor(dialogsLayer);

		dialogsLayer.setSize(BattleCards.API().Game().getUIStage().getWidth(), BattleCards.API().Game().getUIStage().getHeight());

		background = new Image(BattleCards.API().Resources().getNinePatch("white-square"));
		background.setColor(0, 0, 0, 0.6f);
		background.setSize(BattleCards.API().Game().getUIStage().getWidth(), BattleCards.API().Game().getUIStage().getHeight());
		// The backdrop takes touches so taps outside a dark dialog don't reach the screen behind
		// it.
		background.setTouchable(Touchable.enabled);

		background.addListener(new ClickListener() {

			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Tapping the backdrop closes only dialogs that opt in through allowHideOnClick.
				// For any other dialog the tap is swallowed and the dialog stays open.
				if(currentDialog != null && currentDialog.allowHideOnClick()) {
					hideCurrentDialog();
				}
			}
		});
		initDialogs();
	}

	public ObjectMap<I18NKeys, I18NKeys> getInfoQueue () {
		return infoQueue;
	}

	/**
	 * Returns the live stack, not a copy. Removing entries from it puts currentDialog out of step
	 * with the top entry.
	 */
	public Queue<BaseDialog> getOpenDialogs () {
		return openDialogs;
	}

	/**
	 * Each dialog is built once and reused, and the show methods overwrite its data each time.
	 */
	private void initDialogs() {
		winLoseDialog = new WinLoseDialog();
		cardInfoDialog = new CardInfoDialog();
		simpleCardInfoDialog = new SimpleCardInfoDialog();
		requestCardDialog = new RequestCardDialog(I18NKeys.REQUEST_CARD);
		clanViewDialog = new ClanViewDialog();
		confirmDialog = new ConfirmDialog();
		settingsDialog = new SettingsDialog();
		cheatDialog = new CheatDialog();
		profileDialog = new ProfileDialog();
		infoDialog = new InfoDialog();
		createClanDialog = new CreateClanDialog();
		timerDialog = new CountDownDialog();
		chestConfirmDialog = new ChestConfirmDialog();
		versusDialog = new VersusDialog();
		dailyDealConfirmPopup = new DailyDealConfirmPopup();
		battlePassPurchaseDialog = new BattlePassPurchaseDialog();
		leaderboardDialog = new LeaderboardDialog();
		duckTVDialog = new DuckTVDialog();
		nameSelectDialog = new NameSelectDialog();
		promoCodeDialog = new PromoCodeDialog();
		fastForwardDialog = new FastForwardDialog();
		languageChangeDialog = new LanguageChangeDialog();
		menuDialog = new MainMenuDialog();
		replayMenuDialog = new ReplayMenuDialog();
		spectateMenuDialog = new SpectateMenuDialog();
		newBattlePassDialog = new NewBattlePassDialog();
		joinGuildMessageDialog = new JoinGuildMessageDialog();
	}

	/**
	 * Pushes the dialog on top. A dialog already on a stage is first taken out of the stack,
	 * hidden and reported closed, so reopening one lower down moves it to the top instead of
	 * listing it twice. With A then B open, showing A again leaves openDialogs as [B, A].
	 */
	private void showDialog(BaseDialog dialog) {
		if(dialog.getStage() != null) {
			openDialogs.removeValue(dialog, true);
			dialog.hide();
			ADialogEvent dce = EventManager.getInstance().obtainEvent(DialogClosedEvent.class);
			dce.setDialog(dialog);
			EventManager.getInstance().fireEvent(dce);
		}
		openDialogs.addLast(dialog);

		currentDialog = dialog;

		currentDialog.setFillParent(true);
		// Removing and re-adding the backdrop moves it to the end of the layer's children, and the
		// dialog is added after it. The backdrop therefore covers every older dialog but not the
		// new one. For a non-dark dialog the backdrop is left out.
		dialogsLayer.removeActor(background);
		if(currentDialog.isDark()) {
			dialogsLayer.addActor(background);
		}
		dialogsLayer.addActor(currentDialog);
		// The open event fires after show, so listeners see the dialog already on the layer.
		dialog.show(this);

		ADialogEvent dce = EventManager.getInstance().obtainEvent(DialogOpenedEvent.class);
		dce.setDialog(dialog);
		EventManager.getInstance().fireEvent(dce);
	}

	/**
	 * Closes the top dialog and exposes the one beneath. With nothing open it only removes the
	 * backdrop and returns.
	 */
	public void hideCurrentDialog() {
		dialogsLayer.removeActor(background);
		if(currentDialog != null) {
			currentDialog.hide();
			ADialogEvent dce = EventManager.getInstance().obtainEvent(DialogClosedEvent.class);
			dce.setDialog(currentDialog);
			EventManager.getInstance().fireEvent(dce);
		}

		// Guards removeLast, which throws on an empty Queue.
		if(openDialogs.size == 0) return;

		openDialogs.removeLast();

		if(!openDialogs.isEmpty()) {
			currentDialog = openDialogs.last();
			if(currentDialog.isDark()) {
				// The backdrop is reinserted directly below the new top dialog. For example, with
				// settings and then a confirm dialog open, both dark, closing the confirm puts the
				// backdrop just before settings in the layer.
				dialogsLayer.addActorBefore(currentDialog, background);
			}
		} else {
			currentDialog = null;
			// Queued info dialogs are held back during a battle. Otherwise postRunnable shows the
			// next one on a following frame, not inside this call.
			if(!BattleCards.API().Game().isInBattleStage()) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showDialogsInQueue();
					}
				});
			}
		}
	}

	/**
	 * Pops until the stack is empty, and each pass removes one entry, so the loop ends. Outside a
	 * battle the last pass schedules showDialogsInQueue, so a queued info dialog can appear on the
	 * next frame.
	 */
	public void hideAll () {
		while (!openDialogs.isEmpty()) {
			hideCurrentDialog();
		}
	}

	/**
	 * Back-button path that ignores the press when no dialog is current. hideCurrentDialog would
	 * still remove the backdrop in that case.
	 */
	public void hideCurrentDialogByBackButton() {
		if (currentDialog == null) return;
		hideCurrentDialog();
	}

	/**
	 * All confirm variants share one ConfirmDialog, so opening a new one replaces the data of any
	 * confirm dialog already showing.
	 */
	public ConfirmDialog showConfirmDialog (I18NKeys title, I18NKeys description, Runnable confirm, Runnable cancel) {
		confirmDialog.setData(title, description, confirm, cancel);
		showDialog(confirmDialog);
		return confirmDialog;
	}

	public ConfirmDialog showConfirmDialog (I18NKeys title, I18NKeys description, String descriptionExtra, Runnable confirm, Runnable cancel) {
		confirmDialog.setData(title, description, descriptionExtra, confirm, cancel);
		showDialog(confirmDialog);
		return confirmDialog;
	}

	/**
	 * Overload with no cancel action; it passes a null cancel through to setData.
	 */
	public void showConfirmDialog (I18NKeys title, I18NKeys description, Runnable confirm) {
		showConfirmDialog(title, description, confirm, null);
	}

	public void showConfirmDialog (I18NKeys title, I18NKeys description, String descriptionExtra, Runnable confirm) {
		showConfirmDialog(title, description, descriptionExtra, confirm, null);
	}

	public void showInfoDialog(I18NKeys title, I18NKeys description) {
		infoDialog.setData(title, description);
		showDialog(infoDialog);
	}

	public void showInfoDialog(I18NKeys title, I18NKeys description, String descriptionExtra) {
		infoDialog.setData(title, description, descriptionExtra);
		showDialog(infoDialog);
	}

	public void showInfoDialog(I18NKeys title, I18NKeys description, Runnable callback) {
		infoDialog.setData(title, description, callback);
		showDialog(infoDialog);
	}

	public void showInfoDialog (I18NKeys title, I18NKeys description, Runnable callback, Runnable cancel) {
		infoDialog.setData(title, description, callback, cancel);
		showDialog(infoDialog);
	}

	/**
	 * currency must not be null, since the callback calls equals on it. The callback closes this
	 * dialog and opens the shop, but only "gems" and "coins" also scroll it; any other text just
	 * opens the shop page.
	 */
	public void showNotEnoughCurrencyDialog(String currency) {
		infoDialog.setData(I18NKeys.OUPSIE, "Not enough " + currency, new Runnable() {
			@Override
			public void run() {
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
				BattleCards.API().UI().getMainPage().setShopPage();
				if(currency.equals("gems")){
					BattleCards.API().UI().getMainPage().getShopPage().scrollToGems();
				}else if(currency.equals("coins")){
					BattleCards.API().UI().getMainPage().getShopPage().scrollToCoins();
				}
			}
		});
		showDialog(infoDialog);
	}

	/**
	 * Unlike the unlock and in-progress variants below, this one puts the dialog on the layer
	 * first and fills in the purchase view afterwards.
	 */
	public void showChestConfirmDialog (String accent, Cost cost, String description) {
		showDialog(chestConfirmDialog);
		chestConfirmDialog.show();
		chestConfirmDialog.setViewPurchase(accent, cost, description);
	}

	/**
	 * Shows at most one queued entry and removes it, and does nothing when the queue is empty. The
	 * remaining entries wait until hideCurrentDialog empties the stack again, so they appear one
	 * after another.
	 */
	public void showDialogsInQueue() {
		ObjectMap.Entries<I18NKeys, I18NKeys> iterator = this.infoQueue.iterator();
		 if(iterator.hasNext) {
			 ObjectMap.Entry<I18NKeys, I18NKeys> next = iterator.next();
			 showInfoDialog(next.key, next.value);
			 iterator.remove();
		 }
	}

	public void showTimerDialog() {
		showDialog(timerDialog);
	}

	public void showEndBattleDialog(int trophies, int coins, String description, int gemsEarned, boolean winner) {
		winLoseDialog.setData(trophies, coins, description, gemsEarned, winner);
		showDialog(winLoseDialog);
	}

	public void showCardInfoDialog (AbilityCardInstanceData data, boolean lockUpArrow) {
		cardInfoDialog.setFrom(data);
		cardInfoDialog.setLocked(lockUpArrow);
		showDialog(cardInfoDialog);
	}

	public void showSimpleCardInfoDialog (AbilityCardData card) {
		simpleCardInfoDialog.setFrom(card);
		showDialog(simpleCardInfoDialog);
	}

	public void showClanViewDialog (JsonValue clanValue) {
		clanViewDialog.setFrom(clanValue);
		showDialog(clanViewDialog);
	}

	public ClanViewDialog getClanViewDialog () {
		return clanViewDialog;
	}

	public void showSettingsDialog() {
		showDialog(settingsDialog);
	}

	/**
	 * The dialog is shown first and loadData is called after, so it is already on screen while
	 * loading.
	 */
	public void showDuckTVDialog () {
		showDialog(duckTVDialog);
		duckTVDialog.loadData();
	}

	public void showLeaderboard () {
		showDialog(leaderboardDialog);
		leaderboardDialog.loadData();

	}

	public void showNameSelectDialog () {
		showDialog(nameSelectDialog);
	}

	public void showPromoCodeDialog () {
		showDialog(promoCodeDialog);
	}

	public void showCheatDialog() {
		// Returns early when the cheat dialog is already on top. Otherwise showDialog would hide
		// it, fire close and open events and add it again.
		if(currentDialog != null && currentDialog == cheatDialog) {
			return;
		}
		showDialog(cheatDialog);
	}

	public void showProfileDialog(String userID) {
		showDialog(profileDialog);
		profileDialog.loadDataFor(userID);
	}

	public void showEditClanDialog () {
		// Edit mode needs the clan view's data; when that is null, nothing is shown.
		if(clanViewDialog.getClanData() != null) {
			createClanDialog.configureForEdit(clanViewDialog.getClanData());
			showDialog(createClanDialog);
		}
	}

	public void showCreateClanDialog () {
		createClanDialog.configureForCreate();
		showDialog(createClanDialog);
	}

	public void showRequestCardDialog () {
		requestCardDialog.configureForCards();
		showDialog(requestCardDialog);
	}

	/**
	 * Only stores the pair. It is shown by showDialogsInQueue, which runs when called directly or
	 * after the last open dialog closes outside a battle.
	 */
	public void addToInfoQueue(I18NKeys key, I18NKeys value) {
		infoQueue.put(key, value);
	}

	public void showChestUnlockDialog (ChestInstance instance, int gems) {
		chestConfirmDialog.show();
		chestConfirmDialog.setViewUnlock(instance, gems);
		showDialog(chestConfirmDialog);
	}

	public void showChestFinishNowDialog (ChestInstance instance, int gems, int timeLeft) {
		chestConfirmDialog.show();
		chestConfirmDialog.setViewInProgress(instance, gems, timeLeft);
		showDialog(chestConfirmDialog);
	}

	public void showFastForwardDialog(int req){
		fastForwardDialog.update(req);
		showDialog(fastForwardDialog);
	}

	public void showNewBattlePassDialog() {
		showDialog(newBattlePassDialog);
	}

	/**
	 * Only sets a flag on the dialog and shows nothing here.
	 */
	public void showNewBattlePassDialogOnLevelUp(){
		newBattlePassDialog.setShowOnLevelUp(true);
	}

	public void showLanguageChangeDialog() {
		showDialog(languageChangeDialog);
	}

	public boolean isDialogShown () {
		return !openDialogs.isEmpty();
	}

	/**
	 * Compares by identity over the whole stack, so it is true for a dialog buried under others as
	 * well as for the top one.
	 */
	public boolean isDialogShown (BaseDialog dialog) {
		for(int i = 0; i < openDialogs.size; i++) {
			if(openDialogs.get(i) == dialog) return true;
		}
		return false;
	}

	public CardInfoDialog getCardInfoDialog() {
		return cardInfoDialog;
	}

	public ChestConfirmDialog getChestConfirmDialog () {
		return chestConfirmDialog;
	}

	public void showVersusDialog() {
		showDialog(versusDialog);
		versusDialog.show();
	}

	public void showCardDailyDealConfirmPopup (AbilityCardInstanceData cardInstanceData) {
		dailyDealConfirmPopup.setPurchase(cardInstanceData);
		showDialog(dailyDealConfirmPopup);
	}

	public void setDailyDealConfirmPopupPurchaseListener (Runnable listener) {
		dailyDealConfirmPopup.setPurchaseListener(listener);
	}

	public void setDailyDealConfirmPopupPurchaseCompletedListener (Runnable listener) {
		dailyDealConfirmPopup.setPurchaseCompletedListener(listener);
	}

	public void onDailyDealConfirmPopupPurchaseCompleted () {
		dailyDealConfirmPopup.onPurchaseCompleted();
	}

	public void setDailyDealConfirmPopupCost (Cost cost) {
		dailyDealConfirmPopup.setCost(cost);
	}

	public WinLoseDialog getWinLoseDialog() {
		return winLoseDialog;
	}

	public VersusDialog getVersusDialog () {
		return versusDialog;
	}

	/**
	 * Works as a toggle: if the shared confirm dialog is on top, for this prompt or any other, the
	 * call just closes it. Otherwise it asks whether to leave, and confirming calls Gdx.app.exit.
	 */
	public void showGameLeaveDialog() {
		if(currentDialog == confirmDialog) {
			hideCurrentDialog();
			return;
		}

		// During the tutorial the layer is passed to MiscUtils.bringToTop before the prompt opens.
		if(BattleCards.API().Game().getUserData().isInTutorial()) {
			MiscUtils.bringToTop(dialogsLayer);
		}
		showConfirmDialog(I18NKeys.LEAVING_DIALOG_TITLE, I18NKeys.LEAVING_DIALOG_DESCRIPTION, new Runnable() {
			@Override
			public void run() {
				Gdx.app.exit();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// On cancel during the tutorial, the tutorial manager is brought to top if it
				// exists.
				if(BattleCards.API().Game().getUserData().isInTutorial() && BattleCards.API().Game().getTutorialManager() != null) {
					BattleCards.API().Game().getTutorialManager().bringToTop();
				}
			}
		});
	}

	/**
	 * Same toggle as showGameLeaveDialog. Confirming stops both replay and spectating, and there
	 * is no cancel action.
	 */
	public void showReplayLeaveDialog () {
		if(currentDialog == confirmDialog) {
			hideCurrentDialog();
			return;
		}

		showConfirmDialog(I18NKeys.REPLAY_LEAVING_DIALOG_TITLE, I18NKeys.REPLAY_LEAVING_DIALOG_DESCRIPTION, new Runnable() {
			@Override
			public void run() {
				BattleCards.API().Game().stopReplaying();
				BattleCards.API().Network().stopSpectate();
			}
		});
	}

	public void showMenuDialog () {
		showDialog(menuDialog);
	}

	public void showReplayMenuDialog () {
		showDialog(replayMenuDialog);
	}

	public void showSpectateMenuDialog () {
		showDialog(spectateMenuDialog);
	}

	public void showBattlePassPurchaseDialog () {
		showDialog(battlePassPurchaseDialog);
	}

	/**
	 * Only stores the value on the purchase dialog; nothing is shown here.
	 */
	public void setBattlePassPurchaseSku (String sku) {
		battlePassPurchaseDialog.setSku(sku);
	}

	public void setBattlePassPurchasePrice (String price) {
		battlePassPurchaseDialog.setPrice(price);
	}

	public void showJoinGuildMessageDialog (JsonValue guildData) {
		joinGuildMessageDialog.setClanData(guildData);
		showDialog(joinGuildMessageDialog);
	}

	public ProfileDialog getProfileDialog() {
		return profileDialog;
	}
}
