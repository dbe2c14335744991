/*
 * Shows battle pass progress as a row of trophy icon, yellow progress bar and one slot holding
 * either the next stage number or a gold bank coin reward. The widget registers with the
 * EventManager when constructed, and fetch, reward and gold bank events all lead to
 * updateProgress. That method reads the battle pass data and the user's claimed gold bank tier to
 * choose the slot content and to set the bar's value and maximum. Once every gold bank tier is
 * claimed, the widget unregisters and removes itself.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.BattlePassData;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.BattlePassGoldBankMaxReached;
import com.dralevia.battlecards.events.BattlePassGoldBankUnlocked;
import com.dralevia.battlecards.events.BattlePassRewardUnlocked;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class BattlePassProgressBar extends Table implements IObserver {

    private final ProgressBar progressBar;
    private final Label stageIndicatorLabel;
    private final Table stageIndicatorTable;
    private final Table coinTable;
    private final IntLabel coinLabel;

    public BattlePassProgressBar() {
        // The anonymous ProgressBar supplies the battle-pass fill region and font; its instance
        // initializer runs after the base constructor, so label already exists when it is centred.
        progressBar = new ProgressBar() {
            {
                label.setAlignment(Align.center);
            }

            @Override
            protected Drawable getBackgroundDrawable() {
                return BattleCards.API().Resources().obtainDrawable("bar-bg");
            }

            @Override
            protected TextureAtlas.AtlasRegion getBarRegion() {
                return (TextureAtlas.AtlasRegion) BattleCards.API().Resources().getBattlePassRegion("royale-bar-yellow");
            }


            @Override
            protected String getFontName() {
                return "selawk36";
            }

            @Override
            protected float getLabelPadding() {
                return 8;
            }

            @Override
            protected float getPad() {
                return 5;
            }
        };

        Image trophyIcon = new Image(BattleCards.API().Resources().obtainDrawable("ic-trophy-small"));
        trophyIcon.setScaling(Scaling.fit);


        stageIndicatorLabel = new Label("0", BattleCards.API().Resources().getLabelStyle("selawk36"));
        stageIndicatorLabel.setAlignment(Align.center);

        Table stageIndicatorLabelTable = new Table();
        stageIndicatorLabelTable.add(stageIndicatorLabel).padBottom(10f);

        stageIndicatorTable = new Table();
        // The step image and the number are stacked so the label draws on top of the image.
        stageIndicatorTable
                .stack(new Image(BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-step-bg")), stageIndicatorLabelTable)
                .padRight(2f)
                .padBottom(10f)
                .expand();

        // Defaults must be set before the add calls below, because each cell copies the table
        // defaults when it is created.
        defaults().space(8f);

        add(trophyIcon).size(45f);
        add(progressBar).size(200f, 45f);

        coinTable = new Table();
        coinLabel = new IntLabel(I18NKeys.NUMBER_WITH_PLUS, BattleCards.API().Resources().getLabelStyle("selawk36"));
        coinLabel.setAlignment(Align.center);
        coinTable.add(coinLabel).padLeft(10f).padBottom(10f);
        coinTable.add(new Image(BattleCards.API().Resources().obtainDrawable("ic-coin"))).size(70f);

        // Both slot tables overlap in one Stack cell; updateProgress shows one and hides the
        // other.
        add(new Stack(stageIndicatorTable, coinTable));

        // Registration is what routes the @EventHandler methods below; only deactivateProgressBar
        // undoes it.
        EventManager.getInstance().registerObserver(this);
    }

    @EventHandler
    public void onBattlePassDataFetched(BattlePassDataFetched battlePassDataFetched) {
        updateProgress(battlePassDataFetched.getData());
    }

    @EventHandler
    public void onBattlePassRewardUnlocked(BattlePassRewardUnlocked battlePassRewardUnlocked) {
        // a collected step may switch the indicator to the coin icon
        updateProgress();
    }

    @EventHandler
    public void onBattlePassGoldBankUnlocked(BattlePassGoldBankUnlocked battlePassGoldBankUnlocked) {
        updateProgress();
    }

    @EventHandler
    public void onBattlePassGoldBankMaxReached(BattlePassGoldBankMaxReached battlePassGoldBankMaxReached) {
        deactivateProgressBar();
    }

    /**
     * Used by events that carry no data; it reads the current data from the battle pass page.
     */
    private void updateProgress() {
        updateProgress(BattleCards.API().UI().getBattlePassPage().getBattlePassData());
    }

    public void updateProgress(BattlePassData battlePassData) {
        if (battlePassData == null) {
            return;
        }

        // update current stage
        // - which gold bank tier was collected last time
        int lastCollectedGoldBankTier = BattleCards.API().Game().getUserData().battlePassGoldBankClaimed;
        // Example: max reward 5 with claimed tier 5 or more means nothing is left, so the widget
        // is taken down before any child is touched.
        boolean isAllGoldBankRewardCollected = lastCollectedGoldBankTier >= battlePassData.getBattlePassGoldBankMaxReward();
        // - if all is collected - remove the progress bar
        if (isAllGoldBankRewardCollected) {
            deactivateProgressBar();
            return;
        } else {
            setVisible(true);
        }

        // - past the free levels the next stage is a gold bank step
        int battlePassLevelUnto = battlePassData.getBattlePassLevelUnto();
        int numberOfFReeLevelsBanks = battlePassData.getFreeRewards().size;
        // Same as levelUnto >= free reward count. Example: with 10 free rewards, levelUnto 9 shows
        // stage label "10" and levelUnto 10 switches to the coin slot.
        boolean nextStageIsGoldBank = battlePassLevelUnto > (numberOfFReeLevelsBanks - 1);
        if (nextStageIsGoldBank) {
            coinLabel.setArg(Integer.toString(battlePassData.getBattlePassGoldBankStepReward()));
            coinTable.setVisible(true);
            stageIndicatorTable.setVisible(false);
        } else {
            // Stage numbers shown to the player are one-based, hence the + 1.
            stageIndicatorLabel.setText(battlePassLevelUnto + 1);
            stageIndicatorTable.setVisible(true);
            coinTable.setVisible(false);
        }
        // update value
        progressBar.setValue(battlePassData.getCurrentTrophyProgress());
        // update max value
        int battlePassLevelPrice = battlePassData.getBattlePassLevelPrice(battlePassLevelUnto);
        progressBar.setMaxValue(battlePassLevelPrice);
    }

    private void deactivateProgressBar() {
        // Unregistering first stops events from reaching a widget that is leaving the stage;
        // remove detaches it from its parent.
        EventManager.getInstance().unregisterObserver(this);
        remove();
    }
}
