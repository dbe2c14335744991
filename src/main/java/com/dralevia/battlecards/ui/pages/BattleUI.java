/*
 * Builds and drives the battle screen: a top bar stacked over a custom bar, a best-of-three score
 * overlay, and a bottom panel with the move cooldown bar, four buff slots, four hand card slots
 * and an energy bar, with a drag layer and two arrows added on top. Each frame, act charges the
 * local energy from elapsed time, caps it at 10, turns it into a cooldown fraction for each hand
 * card and counts down the battle timer. Other battle code pushes state in through the public
 * setters for hand cards, buffs, timer, score, arrows and replay mode. build must run before act
 * or any setter, because it creates the widgets and the two slot maps those methods read.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.BuffData;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.GameConfigReceived;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.DynamicArrow;
import com.dralevia.battlecards.ui.buffs.BuffWidget;
import com.dralevia.battlecards.ui.cards.AbilityCardWidget;
import com.dralevia.battlecards.ui.cards.HandCardWidget;
import com.dralevia.battlecards.ui.widgets.BattleTopBar;
import com.dralevia.battlecards.ui.widgets.BestOfThreeWidget;
import com.dralevia.battlecards.ui.widgets.progressbarrs.EnergyProgressBar;
import com.dralevia.battlecards.ui.widgets.progressbarrs.MoveCooldownBar;
import com.dralevia.battlecards.utils.CardDragger;

public class BattleUI extends Page implements IObserver {


    private Table handTable;

    /**
     * When true, act stops counting timeRemaining down; set through setTimerInfinite.
     */
    private boolean infTime;

    /**
     * Charged by act up to a cap of 10; setEnergy can overwrite it with any value, and a negative
     * value shows every hand slot at 0.999 cooldown.
     */
    private float energy = 0f;

    private EnergyProgressBar energyProgressBar;
    private DynamicArrow dynamicArrow;

    private DynamicArrow opponentArrow;

    private MoveCooldownBar playerCoolDownBar;

    /**
     * Keys 0 to 3 are the hand slots, filled once in build; every loop over the hand assumes all
     * four are present.
     */
    private ObjectMap<Integer, HandCardWidget> playerHand;

    /**
     * Keys 0 to 3 are the buff slots created in makeBuffTable, laid out two per row.
     */
    private ObjectMap<Integer, BuffWidget> buffWidgetMap;


    /**
     * Seconds left in the battle; it has a fractional part, and the top bar only shows the whole
     * seconds.
     */
    private float timeRemaining;

    private BattleTopBar battleTopBar;

    private BestOfThreeWidget bestOfThreeWidget;

    private Table bottomContainer;

    /**
     * Added to the page after the layout rows, so cards dragged into it draw above the hand and
     * the bottom panel.
     */
    private Group cardDraggerLayer;

    private Table customTopBar;

    /**
     * Registration happens here, before build, so config events are received from construction
     * onward.
     */
    public BattleUI() {
        EventManager.getInstance().registerObserver(this);
    }

    @Override
    public void build() {

        playerHand = new ObjectMap<>();
        buffWidgetMap = new ObjectMap<>();
        // Added first so it draws beneath everything else; its table fills the page and pushes the
        // score widget to the right edge.
        addActor(constructBestOfThreeLayer());

        cardDraggerLayer = new Group();
        cardDraggerLayer.setTransform(false);

        Table bottomTableBackground = new Table();
        bottomTableBackground.setBackground(BattleCards.API().Resources().obtainDrawable("table-bottom"));

        bottomContainer = new Table();

        Table reloadTable = buildMoveCoolDownTable();

        battleTopBar = new BattleTopBar();
        customTopBar = new Table();

        Stack topStack = new Stack();
        topStack.add(battleTopBar);
        topStack.add(customTopBar);

        // The negative top pad pulls the top bar upward; on a notched device the notch height is
        // added back, so a notch of 60 gives a pad of -30.
        float notchOffset = -90f;
        if(BattleCards.API().Platform().Misc().hasNotch()) {
            float notchHeight = BattleCards.API().Platform().Misc().getNotchSize();
            notchOffset += notchHeight;
        }


        add(topStack).growX().pad(20).padTop(notchOffset);
        row();
        // An empty expanding cell takes up the free height, which keeps the top bar at the top and
        // the bottom panel at the bottom.
        add().grow().expand();
        row();
        add(bottomTableBackground).growX().bottom().expand().height(393);


        Table buffWidgetTable = makeBuffTable();
        Table rightTable = new Table();

        bottomTableBackground.add(reloadTable).growX().padBottom(27f);
        bottomTableBackground.row();
        bottomTableBackground.add(bottomContainer).growX();
        bottomContainer.add(buffWidgetTable).growX().width(230).expandY().top().padTop(40).padRight(15f).padLeft(20f);
        bottomContainer.add(rightTable).grow().padBottom(15f).padTop(00).padRight(50);


        handTable = new Table();

        Table buttonTable = new Table();
        rightTable.add(handTable).grow().padTop(15).padBottom(-10);
        rightTable.row();
        rightTable.add(buttonTable).growX();

        buttonTable.add(energyProgressBar = new EnergyProgressBar()).growX().height(72);

        // Hand
        CardDragger cardDragger = new CardDragger();
        // The loop index is both the drag id given to CardDragger and the key in playerHand, so
        // the two stay in step.
        for (int i = 0; i < 4; i++) {
            HandCardWidget abilityCardWidget = new HandCardWidget();
            cardDragger.register(abilityCardWidget, i);
            abilityCardWidget.setEmpty();
            handTable.add(abilityCardWidget).pad(10).size(180, 226);
            playerHand.put(i, abilityCardWidget);
        }

        // These actors are added after the table rows so they draw above the whole layout.
        addActor(cardDraggerLayer);

        dynamicArrow = new DynamicArrow();
        dynamicArrow.setVisible(false);
        addActor(dynamicArrow);

        opponentArrow = new DynamicArrow();
        opponentArrow.setVisible(false);
        addActor(opponentArrow);
        pack();

        // Matches the energy cap of 10 applied in act.
        energyProgressBar.setMaxValue(10);

    }

    private Table constructBestOfThreeLayer() {
        bestOfThreeWidget = new BestOfThreeWidget();

        Table table = new Table();
        table.setFillParent(true);
        table.add(bestOfThreeWidget).expand().right();

        return table;
    }


    private Table buildMoveCoolDownTable() {
        Table retTable = new Table();

        playerCoolDownBar = new MoveCooldownBar();
        playerCoolDownBar.setTextOverride(I18NKeys.MOVE_COOLDOWN);
        // The bar works on a 0 to 1 scale; setPlayerCoolDown is expected to pass values in that
        // range.
        playerCoolDownBar.setMaxValue(1f);
        playerCoolDownBar.setValue(0f);
        playerCoolDownBar.getColor().a = 0.8f;

        retTable.add(playerCoolDownBar).growX().height(50);

        return retTable;
    }


    private Table makeBuffTable() {
        IntLabel statusLabel = new IntLabel(I18NKeys.STATUS, BattleCards.API().Resources().getLabelStyle("selawk43"));

        Table innerTable = new Table();
        innerTable.defaults().space(10);

        // The row break after index 1 gives a 2 by 2 grid: slots 0 and 1 on top, slots 2 and 3
        // below.
        for (int i = 0; i < 4; i++) {
            BuffWidget buffWidget = new BuffWidget();
            innerTable.add(buffWidget).size(88);
            buffWidgetMap.put(i, buffWidget);

            if (i == 1) {
                innerTable.row();
            }
        }

        Table rightTable = new Table();
        rightTable.add(statusLabel).padLeft(20).padBottom(20).expand().left().padTop(10);
        rightTable.row();
        rightTable.add(innerTable);

        return rightTable;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Energy, cooldowns and the timer only advance once data exists, the battle stage is
        // active and the game has started.
        if (BattleCards.API().Data() == null) return;

        if (!BattleCards.API().Game().isInBattleStage()) return;

        if (!BattleCards.API().Game().isGameStarted()) return;

        // energy
        float timeMultiplier = BattleCards.API().Game().getEnergySpeed();
        float charge = this.energy;
        // Energy speed is the number of seconds per energy point: with a speed of 2 and a 0.016 s
        // frame, charge grows by 0.008, so filling from 0 to 10 takes 20 seconds.
        charge += delta / timeMultiplier;

        if (charge > 10) {
            charge = 10;
        }
        this.energy = charge;
        energyProgressBar.setValue(charge);


        final float now = charge;
        final float cardCoolMultiplier = BattleCards.API().Game().getEnergySpeed();

        // Update card cooldowns from the current energy
        for (int i = 0; i < 4; i++) {
            HandCardWidget handCardWidget = playerHand.get(i);
            // A negative energy marks every slot, empty ones too, as almost fully on cooldown.
            if (now < 0) {
                handCardWidget.setCooldown(0.999f);
            } else {
                if (handCardWidget.isEmpty()) {
                    continue;
                }
                // The cost is looked up by card name in the global game config, not taken from the
                // widget's own data.
                AbilityCardData cardData = BattleCards.API().Game().getGlobalGameConfig().getCardData(handCardWidget.getData().name);
                float energyCost = cardData.cost;

                if (energyCost < now) {
                    handCardWidget.setCooldown(0.0f);

                } else {
                    // The multiplier cancels out, so this is the share of the cost still missing:
                    // a cost of 4 with 1 energy gives (4 - 1) / 4 = 0.75.
                    float p = ((energyCost - now) * cardCoolMultiplier) / (energyCost * cardCoolMultiplier);
                    handCardWidget.setCooldown(p);
                }
            }

        }

        if (!infTime) {

            // The top bar is only updated when the whole-second part changes: at 12.01 with a 0.02
            // delta, 12 differs from 11, so it shows 11.
            int t = (int) timeRemaining;
            int t2 = (int) (timeRemaining - delta);
            // Just to get less updates
            if (t != t2) {
                timeRemaining -= delta;
                battleTopBar.setTimeLeft((int) timeRemaining);
            } else {
                timeRemaining -= delta;
            }
        }

        // Runs every frame, even while the timer is infinite.
        battleTopBar.updateData();
    }

    /**
     * Every slot gets a 0.99 cooldown, but only indices present in the map are swapped; for cards
     * at 0, 2 and 3 the swaps start at 0, 0.2 and 0.4 seconds, each with its own appear sound.
     */
    public void reloadFullHandWithAnimation(ObjectMap<Integer, AbilityCardData> cards) {
        float delay = 0f;

        for (int i = 0; i < 4; i++) {
            HandCardWidget cardActor = playerHand.get(i);
            cardActor.setCooldown(0.99f);

            if(cards.containsKey(i)) {

                String abilityCard = cards.get(i).name;
                cardActor.animatedSwap(BattleCards.API().Game().getGlobalGameConfig().getCardData(abilityCard), delay);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_APPEAR);

                delay += 0.2f;
            }
        }

    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    /**
     * An index outside the hand is ignored.
     */
    public void removeCardFromHand(int index) {
        if(playerHand.containsKey(index)) {
            HandCardWidget handCardWidget = playerHand.get(index);
            handCardWidget.animatedClear();
        }
    }

    /**
     * The empty flag is cleared before the swap; the index must be one of 0 to 3, since the slot
     * is used without a check.
     */
    public void addCardToHand(int index, AbilityCardData cardName) {
        HandCardWidget handCardWidget = playerHand.get(index);
        handCardWidget.unsetEmpty();
        handCardWidget.animatedSwap(cardName, 0f);
    }

    /**
     * Clears the energy, empties all four slots and restarts the timer from the config's battle
     * duration; buff slots are left as they are.
     */
    public void resetUI() {

        energy = 0f;
        for (int i = 0; i < 4; i++) {

            AbilityCardWidget cardActor = playerHand.get(i);
            cardActor.setEmpty();
        }

        timeRemaining = BattleCards.API().Game().getGlobalGameConfig().battleDuration;
        battleTopBar.setTimeLeft(timeRemaining);
    }

    /**
     * Returns the first slot whose card name matches, scanning slots 0 to 3, or null when none
     * matches.
     */
    public AbilityCardWidget getCardActor(String cardName) {
        for (int i = 0; i < 4; i++) {
            HandCardWidget handCardWidget = playerHand.get(i);
            if(handCardWidget.getCardName().equals(cardName)) {
                return handCardWidget;
            }

        }

        return null;
    }

    public float getEnergy() {
        return energy;
    }

    @EventHandler
    public void onGameConfigReceived(GameConfigReceived event) {
        JsonValue base = event.data;

        JsonValue players = base.get("players");

        String userHash = BattleCards.API().Game().getUserData().hash;

        for (JsonValue player : players) {
            if(!player.getString("hash").equals(userHash)) {
                battleTopBar.setGuildName(player.getString("clanName", "NO CLAN"));
                battleTopBar.setPlayerName(player.getString("name", "Duck"));
                battleTopBar.setTrophies(player.getInt("trophies"));

                bestOfThreeWidget.setRedCount(player.getInt("score"));
            } else {
                bestOfThreeWidget.setBlueCount(player.getInt("score"));
            }
        }

        // The score overlay stays hidden unless the config sets bestOfThree.
        bestOfThreeWidget.setVisible(base.getBoolean("bestOfThree", false));
    }

    /**
     * Passive buffs get no slot. Otherwise the buff goes into the first empty slot in index order,
     * and the method returns null when all four are taken; a buff already shown is not checked
     * for, so it can take a second slot.
     */
    public BuffWidget addBuff(BuffData buffData) {

        if(buffData.passive) {
            return null;
        }

        for (int i = 0; i < 4; i++) {

            if(buffWidgetMap.get(i).isEmpty()) {
                BuffWidget buffWidget = buffWidgetMap.get(i);

                buffWidget.setData(buffData);

                return buffWidget;

            }
        }

        return null;

    }

    /**
     * The timer is applied only when addBuff found a free slot.
     */
    public void addBuffWithTimer(BuffData buffData, float timeLeft) {

        if(buffData.passive) {
            return;
        }

        BuffWidget buffWidget = addBuff(buffData);

        if(buffWidget != null) {
            buffWidget.applyTimer(timeLeft);
        }
    }

    /**
     * Only the first slot whose buff name matches is cleared.
     */
    public void removeBuff(BuffData buffData) {
        if(buffData.passive) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            if(buffWidgetMap.get(i).checkBuffByName(buffData.name)) {
                buffWidgetMap.get(i).setEmpty();
                break;
            }
        }
    }

    public void setTimerInfinite(boolean value) {
        infTime = value;
        battleTopBar.setTimeInfinite(value);
    }

    /**
     * Nothing is shown at once; the top bar picks up the new value the next time act crosses a
     * whole second.
     */
    public void setTimeRemaining(float sessionLenSeconds) {
        this.timeRemaining = sessionLenSeconds;
    }

    public HandCardWidget getAbilityFromHandByIndex(int index) {
        return playerHand.get(index);
    }

    public DynamicArrow getDynamicArrow() {
        return dynamicArrow;
    }

    public DynamicArrow getOpponentArrow() {
        return opponentArrow;
    }

    public Group getDragLayer() {
        return cardDraggerLayer;
    }

    /**
     * clearActions cancels a pending hide, whose final step would otherwise make the arrow
     * invisible again; alpha is reset to 0 so the fade-in starts from transparent.
     */
    public void showArrow() {
        dynamicArrow.clearActions();
        dynamicArrow.setVisible(true);
        dynamicArrow.getColor().a = 0f;
        dynamicArrow.addAction(Actions.fadeIn(0.2f));
    }

    /**
     * Visibility is switched off only after the fade-out ends, so the arrow fades instead of
     * vanishing.
     */
    public void hideArrow() {
        dynamicArrow.clearActions();
        dynamicArrow.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                dynamicArrow.setVisible(false);
            }
        })));
    }

    /**
     * The opponent arrow uses a 0.05 s fade, shorter than the 0.2 s fade of the player arrow.
     */
    public void showOpponentArrow() {
        opponentArrow.clearActions();
        opponentArrow.setVisible(true);
        opponentArrow.getColor().a = 0.0f;
        opponentArrow.addAction(Actions.fadeIn(0.05f));
    }

    public void hideOpponentArrow() {
        opponentArrow.clearActions();
        opponentArrow.addAction(Actions.sequence(Actions.fadeOut(0.05f), Actions.run(new Runnable() {
            @Override
            public void run() {
                opponentArrow.setVisible(false);
            }
        })));
    }

    public void setPlayerCoolDown(float coolDown) {
        playerCoolDownBar.setValueNow(coolDown);
    }

    public void setHandCardsBlockTouch(boolean block) {
        for (HandCardWidget abilityCardWidget : playerHand.values()) {
            abilityCardWidget.setBlockTouch(block);
        }
    }

    public void setHandCardsBlockDrag(boolean block) {
        for (HandCardWidget abilityCardWidget : playerHand.values()) {
            abilityCardWidget.setBlockDrag(block);
        }
    }

    public Actor getHandContainer() {
        return handTable;
    }

    @Override
    public void onPageClose() {

    }


    @Override
    public boolean hasCurrencyAndXPWidget() {
        return false;
    }


    public void hidePredictiveBar() {
        battleTopBar.getPredictiveBar().setVisible(false);
    }

    public BattleTopBar getTopBar() {
        return battleTopBar;
    }

    public Table getBottomContainer() {
        return bottomContainer;
    }

    public void showPredictiveBar() {
        battleTopBar.getPredictiveBar().setVisible(true);
    }

    /**
     * In replay mode the bottom panel ignores touches; a switch button is shown when an opponent
     * id exists, otherwise an exit button.
     */
    public void setReplayMode(boolean replay) {
        bottomContainer.setTouchable(replay ? Touchable.disabled : Touchable.enabled);
        if(replay) {
            if(BattleCards.API().Network().getOpponentId() != null) {
                battleTopBar.showSwitchButton(true);
            } else {
                battleTopBar.showExitButton(true);
            }

            battleTopBar.showMenuButton();
        } else {
            battleTopBar.hideMenuButton();
            battleTopBar.showExitButton(false);
        }
    }

    public void setScore(int blueScore, int redScore) {
        bestOfThreeWidget.setBlueCount(blueScore);
        bestOfThreeWidget.setRedCount(redScore);
    }
}
