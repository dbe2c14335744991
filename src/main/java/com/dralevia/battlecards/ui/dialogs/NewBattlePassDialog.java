/*
 * Announces a new battle-pass season with a title ribbon, a description and Spine art from the
 * season's media pack, and offers an Open button. As an event observer it combines two inputs:
 * BattlePassDataFetched fills the texts, and MediaPackLoaded records pack names. Whichever of the
 * data or the matching pack arrives second calls onMediaLoaded, which loads the art and then
 * either shows the dialog or defers it. A deferred show sets showOnBattleEnd, and a later
 * PageChangedEvent to "BattlePage" shows the dialog after 0.2 s. Showing requests the dialog from
 * the dialog system and fires NewSeasonActivatedEvent; hiding resets both trigger flags.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.MediaPackLoaded;
import com.dralevia.battlecards.events.NewSeasonActivatedEvent;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.utils.SpineActor;

public class NewBattlePassDialog extends BaseDialog implements IObserver {
    private SpineActor spineActor;
    private Label ribbonLabel;
    private Label newSeasonInfoLabel;

    /**
     * Every media pack name reported loaded, without duplicates, so battle-pass data that arrives
     * after its pack can still start the art.
     */
    private final Array<String> loadedMediaPackNames = new Array<>();

    /**
     * Set when the dialog should show but a game is started or the loading page is current. A
     * PageChangedEvent to "BattlePage" acts on it, and hide clears it.
     */
    private boolean showOnBattleEnd;
    private boolean showOnLevelUp;

    /**
     * Takes effect only if set before the season's art loads; hide resets it to false.
     */
    public void setShowOnLevelUp(boolean showOnLevelUp) {
        this.showOnLevelUp = showOnLevelUp;
    }

    public NewBattlePassDialog() {
        build();

        EventManager.getInstance().registerObserver(this);
    }

    public void build() {
        // build is public, so it clears earlier content before replacing mainTable and
        // mainTableCell.
        clearChildren();

        spineActor = new SpineActor();
        spineActor.setVisible(false);
        Table gooseRibbonTable = constructRibbonTable();
        Table contentTable = constructInfoTable();

        TextButton ok = new TextButton(I18NKeys.OPEN, "btn-green");
        ok.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Stays disabled until the scheduled task runs, so repeated clicks cannot queue
                // several hide-and-claim tasks.
                ok.setTouchable(Touchable.disabled);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                // The callback given to setBattlePassPage waits 0.4 s, then re-enables the button,
                // hides this dialog and claims the first reward on the battle pass page.
                BattleCards.API().UI().setBattlePassPage(() -> Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ok.setTouchable(Touchable.enabled);
                        BattleCards.API().UI().Dialogs().hideCurrentDialog();
                        BattleCards.API().UI().getBattlePassPage().claimFirstReward();
                    }
                }, 0.4f));
            }
        });

        mainTable = new Table();
        mainTable.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-info-dialog-grey"));

        // This empty 480-high cell reserves the top of the panel for the Spine art that is
        // positioned below.
        mainTable.add().height(480).padBottom(100);
        mainTable.row();
        mainTable.add(contentTable).padLeft(60).padRight(60).top().growX().expandY();
        mainTable.row();
        mainTable.add(ok).size(248,128).expandX().bottom().padBottom(80);

        mainTableCell = add(mainTable).pad(100, 50, 100, 50).size(920, 1250).expandY();

        gooseRibbonTable.setSize(1060, 175);
        // At 1060 wide, the ribbon is 140 wider than the 920 panel, and the -70 offset makes it
        // overhang by 70 on each side; vertically it spans y 683 to 858.
        gooseRibbonTable.setPosition(-70, 683);

        // Since 770 + 480 = 1250, the art fills the top 480 of the 1250-high panel, over the empty
        // cell.
        spineActor.setPosition(0, 770);
        spineActor.setSize(920, 480);

        mainTable.addActor(spineActor);
        mainTable.addActor(gooseRibbonTable);
    }

    public Table constructRibbonTable() {
        Table gooseRibbonTable = new Table();
        gooseRibbonTable.setBackground(BattleCards.API().Resources().obtainDrawable("scale-ui-offer-ribbon-header-name"));

        {
            ribbonLabel = new Label("" , BattleCards.API().Resources().getLabelStyle("selawk60"));
            gooseRibbonTable.add(ribbonLabel).expandX();
        }

        return gooseRibbonTable;
    }

    public Table constructInfoTable() {
        IntLabel newSeasonLabel = new IntLabel(I18NKeys.NEW_SEASON, BattleCards.API().Resources().getLabelStyle("selawk60"));
        newSeasonInfoLabel = new Label("", BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
        newSeasonInfoLabel.setWrap(true);
        newSeasonInfoLabel.setAlignment(Align.center);

        Table contentTable = new Table();
        contentTable.add(newSeasonLabel).padBottom(40);
        contentTable.row();
        contentTable.add(newSeasonInfoLabel).growX();

        return contentTable;
    }

    @EventHandler
    public void onMediaPackLoaded(MediaPackLoaded mediaPackLoaded) {
        String loadedMediaPackName = mediaPackLoaded.packName;

        // Only the current season's pack drives the art, but every pack name is still recorded
        // below.
        if(loadedMediaPackName.equals(BattleCards.API().UI().getBattlePassPage().getBattlePassData().getSeasonMediaPackName())) {
            onMediaLoaded(loadedMediaPackName);
        }

        if(!loadedMediaPackNames.contains(loadedMediaPackName, false)){
            loadedMediaPackNames.add(loadedMediaPackName);
        }
    }

    private void onMediaLoaded(String mediaPackName) {
        String mediaPackSkeleton = BattleCards.API().Resources().getSkeletonForMediaPack(mediaPackName);
        // If the pack has no skeleton, the art stays hidden and the dialog is not shown from here.
        if (mediaPackSkeleton == null) return;

        spineActor.setTo(mediaPackSkeleton);
        spineActor.playAnim("idle");
        spineActor.setVisible(true);

        // Shows only after a season reset or when flagged for level-up. It shows at once unless a
        // game is started or the loading page is current; otherwise it defers.
        if (BattleCards.API().Game().isSeasonResetHappened() || showOnLevelUp) {
            if (!BattleCards.API().Game().isGameStarted() && !BattleCards.API().UI().getCurrentPageName().equals("LoadingPage")) {
                show();
            } else {
                showOnBattleEnd = true;
            }
        }
    }

    @EventHandler
    public void onPageChangedEvent(PageChangedEvent pageChangedEvent){
        if(pageChangedEvent.pageName.equals("BattlePage") && showOnBattleEnd) {
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    show();
                }
            }, 0.2f);
        }
    }

    @EventHandler
    public void onBattlePassDataFetched(BattlePassDataFetched battlePassDataFetched) {
        ribbonLabel.setText(battlePassDataFetched.getData().getSeasonNewsTitle());
        newSeasonInfoLabel.setText(battlePassDataFetched.getData().getSeasonNewsDescription());

        String seasonNewsMediaPackName = battlePassDataFetched.getData().getSeasonMediaPackName();

        // Covers the case where the pack loaded before the data arrived.
        if(loadedMediaPackNames.contains(seasonNewsMediaPackName, false)) {
            onMediaLoaded(seasonNewsMediaPackName);
        }
    }

    private void show() {
        BattleCards.API().UI().Dialogs().showNewBattlePassDialog();
        // Fires NewSeasonActivatedEvent on every request, deferred ones included.
        NewSeasonActivatedEvent newSeasonActivatedEvent = EventManager.getInstance().obtainEvent(NewSeasonActivatedEvent.class);
        EventManager.getInstance().fireEvent(newSeasonActivatedEvent);
    }

    @Override
    public void show(DialogSystem dialogSystem) {
        super.show(dialogSystem);
        spineActor.setScale(0.91f);
    }

    @Override
    public void hide() {
        super.hide();
        spineActor.setScale(1f);
        // With both flags cleared, a later pack load shows the dialog again only after a new
        // season reset or level-up flag.
        showOnLevelUp = false;
        showOnBattleEnd = false;
    }
}
