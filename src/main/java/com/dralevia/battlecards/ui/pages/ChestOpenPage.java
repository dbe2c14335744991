/*
 * Runs the chest-opening screen. setDataFromJson (or setDataFromEvent) loads a chest's coin and
 * card rewards, resets the page and plays the chest's spawn animation. Each click on the page then
 * calls nextState, which reveals one reward at a time through showRewardAnimation: a card back
 * flips out of the chest and replaces the previous reward. The fields cardsCount, state,
 * nextLocked and cardsDisplayed share the progress: cardsCount counts hidden rewards, and clicks
 * are ignored while nextLocked is set. After the last reward, one click shows a grid of all reward
 * icons and the next click closes the page and reports completion.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.ChestData;
import com.dralevia.battlecards.events.ChestOpeningComplete;
import com.dralevia.battlecards.events.ChestRewardsReceived;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.MainUI;
import com.dralevia.battlecards.ui.widgets.ARewardFromChest;
import com.dralevia.battlecards.ui.widgets.CardsFromChest;
import com.dralevia.battlecards.ui.widgets.CoinsFromChest;
import com.dralevia.battlecards.utils.SpineActor;

public class ChestOpenPage extends RhombusPage {

    private Table content;
    private SpineActor chestAnimation;

    /**
     * Rewards not yet revealed, with coins counted as one reward; it feeds the badge label and the
     * index of the next card to show.
     */
    private int cardsCount;
    private int coins = 0;
    private Array<CardReward> cardRewards;
    /**
     * Card back that flies out of the chest before each reward appears; it is added with addActor,
     * so it is sized and placed by hand rather than by the table layout.
     */
    private Table fakeCardBack;

    private IntLabel cardsCountLabel;
    private Stack cardsCountStack;

    private Table rewardDisplayLayer;
    /**
     * Set while a reveal animation runs so clicks cannot start a second one.
     */
    private boolean nextLocked;

    private MainUI.RewardGrantedListener rewardGrantedListener;

    private Table rewardsContainer;

    /**
     * True once the summary grid is shown, so the following click completes the chest.
     */
    private boolean cardsDisplayed;
    /**
     * Counts accepted clicks since the last reset; the value 1 marks the first reveal, which uses
     * the first-opening chest animation.
     */
    private int state = 0;

    /**
     * Reward widgets in the order they were revealed, reused by displayCards for the summary
     * icons.
     */
    private Array<ARewardFromChest> rewards;
    /**
     * Reward currently floating over the page, which must fade out before the next one enters.
     */
    private ARewardFromChest currentShowingReward = null;
    private IntLabel youGotLabel;

    public ChestOpenPage () {
        this.cardRewards = new Array<>();
    }

    public void setRewardGrantedListener(MainUI.RewardGrantedListener rewardGrantedListener) {
        this.rewardGrantedListener = rewardGrantedListener;
    }

    @Override
    protected void build() {
        super.build();

        rewards = new Array<>();
        rewardDisplayLayer = new Table();

        // Added to the page itself rather than to container, so revealed rewards sit above the
        // layout and are positioned from the stage size.
        rewardDisplayLayer.setFillParent(true);
        addActor(rewardDisplayLayer);

        fakeCardBack = new Table();
        fakeCardBack.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-common"));
        fakeCardBack.setSize(222f, 285f);
        fakeCardBack.setVisible(false);


        Image icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-card-all"));
        icon.setScaling(Scaling.fit);

        Table countTable = new Table();
        cardsCountLabel = new IntLabel("count", BattleCards.API().Resources().getLabelStyle("selawk60"));
        // Negative padding lets the count label reach outside its cell and overlap the icon.
        countTable.add(cardsCountLabel).padRight(-75).padTop(-20).size(70, 110);

        cardsCountStack = new Stack();

        cardsCountStack.add(icon);
        cardsCountStack.add(countTable);

        cardsCountStack.setSize(150, 150);

        chestAnimation = new SpineActor("battlecards-chest");
        Image img = new Image(BattleCards.API().Resources().obtainDrawable("under-chester"));
        img.setSize(631, 303);
        img.setOrigin(Align.center);

        youGotLabel = new IntLabel(I18NKeys.YOU_GOT, BattleCards.API().Resources().getLabelStyle("selawk60"));

        Table chestTabler = new Table();
        chestTabler.bottom();
        chestTabler.add(img).size(631, 303).padLeft(60);
        chestTabler.row();
        chestTabler.add(chestAnimation).padBottom(160);

        // The badge is a free child of chestTabler, placed to the right of the under-chest image
        // at x = 631 + 180 = 811.
        chestTabler.addActor(cardsCountStack);
        cardsCountStack.setPosition(img.getWidth() + 180, img.getY());


        chestAnimation.setRootPos((int) img.getX() * 2, (int) img.getY() * 2 + 320);

        cardsCountStack.toFront();

        rewardsContainer = new Table();
        rewardsContainer.defaults().space(16);


        content = new Table();
        content.setFillParent(true);

        // An empty 1100-unit-tall spacer cell pushes the chest, label and rewards down the page.
        content.add().height(1100);
        content.row();
        content.add(chestTabler).grow();
        content.row();
        content.add(youGotLabel).padTop(10);
        content.row();
        content.add(rewardsContainer).padTop(40).grow();

        container.add(content).grow();
        container.addActor(fakeCardBack);

        // A click anywhere on the page advances the sequence.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                nextState();
            }
        });
    }

    private void nextState() {
        // A locked click returns before state is counted, so clicks during an animation are lost
        // rather than queued.
        if(nextLocked) return;
        state++;
        // requiredState is the click on which card reveals start: 1 with no coins, 2 when the
        // first click goes to the coins.
        int requiredState = 1;

        if(coins > 0) {
            requiredState = 2;

            if(state == 1) {
                CoinsFromChest coinsFromChest = new CoinsFromChest();
                coinsFromChest.setCount(coins);
                rewards.add(coinsFromChest);
                setCardsCount(cardsCount - 1);
                showRewardAnimation(coinsFromChest);
            }
        }

        // With coins, the first click ends here once the coin reveal has started.
        if(state < requiredState) {
            return;
        }


        // index equals the number of cards already shown. With coins and 3 cards, cardsCount
        // starts at 4 and the coin click leaves 3, so the next three clicks use indices 0, 1 and 2
        // and leave cardsCount at 0.
        int index = cardRewards.size - cardsCount;
        if(cardsCount > 0) {
            CardsFromChest cardsFromChest = new CardsFromChest();
            cardsFromChest.setCount(cardRewards.get(index).count);
            cardsFromChest.setCardData(cardRewards.get(index));
            rewards.add(cardsFromChest);
            setCardsCount(cardsCount - 1);
            showRewardAnimation(cardsFromChest);
        } else {
            // all rewards shown: display the summary first, close on the next click


            if(cardsDisplayed) {
                // The page closes when no listener is set or the listener asks for it; the
                // completion event and onComplete follow in both cases.
                if (rewardGrantedListener == null || rewardGrantedListener.needToClosePage()) {
                    closePage();
                }
                EventManager.quickFire(ChestOpeningComplete.class);

                if(rewardGrantedListener != null) {
                    rewardGrantedListener.onComplete();
                }
            } else  {
                // Removes the last revealed reward and hides the badge before the grid is built.
                rewardDisplayLayer.clearChildren();
                cardsCountStack.setVisible(false);

                displayCards();
            }

        }
    }

    private void displayCards () {
        // Slides the whole content up 170 units over 0.2s to make room for the grid.
        content.addAction(Actions.moveBy(0, 170, 0.2f));
        cardsDisplayed = true;
        youGotLabel.setVisible(true);
        int maxInRow = 4;
        int row = 0;

        SequenceAction sequence = new SequenceAction();
        for (ARewardFromChest rewardFromChest : rewards) {
            row++;
            // row counts rewards, and a row break is added before the fifth one, so the first four
            // share the top row.
            if(row == maxInRow + 1) {
                rewardsContainer.row();
            }

            Table table = rewardFromChest.getIconTable();
            // Transform is needed for the 1.3 scale to render; it is switched off once the icon is
            // back at scale 1.
            table.setTransform(true);

            table.getColor().a = 0;
            rewardsContainer.add(table);
            table.setScale(1.3f);
            // Each icon starts 0.055s after the one before it, so the third begins at 0.165s.
            sequence.addAction(Actions.delay(0.055f));
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    table.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.fadeIn(0.08f),
                                    Actions.sequence(
                                            Actions.scaleTo(1f, 1f, 0.09f)
                                    )
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    table.setTransform(false);
                                }
                            })
                    ));
                }
            }));



        }

        // The sequence runs on rewardsContainer, so its delays add up in order instead of all
        // running at once.
        rewardsContainer.addAction(sequence);

    }

    private void showRewardAnimation (final ARewardFromChest rewardFromChest) {
        nextLocked = true;
        // A reward still on screen fades and shrinks over 0.07s, removes itself, then re-enters
        // this method with currentShowingReward null, so the new reveal starts only after the old
        // reward is gone.
        if(currentShowingReward != null) {
            currentShowingReward.clearActions();
            currentShowingReward.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.fadeOut(0.07f),
                            Actions.scaleTo(0.8f,0.8f, 0.07f)
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // If resetPage has cleared the field meanwhile, the pending reveal is
                            // dropped.
                            if(currentShowingReward != null) {
                                currentShowingReward.remove();
                                currentShowingReward = null;
                                showRewardAnimation(rewardFromChest);
                            }
                        }
                    })
            ));
            return;
        }

        final Stage stage = getStage();

        fakeCardBack.setVisible(true);
        // Centers the card back horizontally, 200 units below the stage's middle.
        fakeCardBack.setPosition((stage.getWidth() - fakeCardBack.getWidth()) / 2, ((stage.getHeight() - fakeCardBack.getHeight()) / 2) - 200);
        fakeCardBack.setOrigin(Align.center);
        fakeCardBack.getColor().a = 0f;
        // Zero alpha and zero width keep it invisible until the animation; transform lets the
        // scale take effect.
        fakeCardBack.setScaleX(0f);
        fakeCardBack.setTransform(true);
        if(state == 1) {
            chestAnimation.playAnim("chest-first-opening", false);
        } else {
            chestAnimation.playAnim("chest-opening", false);
        }
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CHEST_OPEN);

        // After 0.45s the back moves 176 left and 500 up while fading in over 0.3s. Four 0.06s
        // scaleX steps flip it twice, and at 0.24s the reward is placed 300 above center and faded
        // in while the back is still moving.
        fakeCardBack.addAction(Actions.sequence(
                Actions.delay(0.45f),
                Actions.parallel(
                        Actions.moveBy(-176, 500, 0.30f),
                        Actions.fadeIn(0.30f),
                        Actions.sequence(
                                Actions.scaleTo(1f,1f, 0.06f),
                                Actions.scaleTo(0f,1f, 0.06f),
                                Actions.scaleTo(1f,1f, 0.06f),
                                Actions.scaleTo(0f,1f, 0.06f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        rewardDisplayLayer.addActor(rewardFromChest);
                                        rewardFromChest.getColor().a = 0;
                                        rewardFromChest.setPosition((stage.getWidth() - rewardFromChest.getWidth()) / 2, ((stage.getHeight() - rewardFromChest.getHeight()) / 2) + 300);

                                        rewardFromChest.addAction(Actions.sequence(
                                                Actions.parallel(
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                rewardFromChest.reveal();
                                                            }
                                                        }),
                                                        Actions.fadeIn(0.1f)
                                                ),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Hides the card back by alpha only, returns the
                                                        // chest to its open idle loop and unlocks clicks.
                                                        fakeCardBack.getColor().a = 0;
                                                        fakeCardBack.setTransform(false);
                                                        chestAnimation.playAnim("chest-idle-open", true);
                                                        nextLocked = false;
                                                    }
                                                })
                                        ));
                                    }
                                })
                        )
               )
        ));


        // Set immediately, before the animation ends, so the next call knows a reward must be
        // removed first.
        currentShowingReward = rewardFromChest;
    }

    @Override
    public void onPageOpen() {

    }

    @Override
    public void onPageClose() {
        // Turns off the transform that each setCardsCount pulse switches on.
        cardsCountStack.setTransform(false);
    }

    @Override
    public boolean hasCurrencyAndXPWidget() {
        return false;
    }

    /**
     * The JSON holds an optional coins amount and an optional cards object whose children are
     * named by card and hold copy counts; {"coins":50,"cards":{"a":3,"b":1}} gives cardsCount 3.
     */
    public void setDataFromJson (String chestName, JsonValue json) {
        // Must come first: it zeroes cardsCount and state, which the lines below count up from.
        resetPage();
        coins = json.getInt("coins", 0);
        if(coins > 0) {
            cardsCount++;
        }

        if (json.hasChild("cards")) {
            for (JsonValue card : json.get("cards")) {
                int count = card.asInt();
                String cardName = card.name;
                CardReward reward = new CardReward(cardName, count);
                cardRewards.add(reward);
                cardsCount++;
            }
        }

        // The chest's Spine skin comes from the global config entry for chestName.
        ChestData data = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chestName);
        chestAnimation.setSkin(data.skin);
        chestAnimation.setScale(0.5f);

        // Pushes the final total to the badge, which had shown 0 after the reset.
        setCardsCount(cardsCount);

        doAnimation();
    }

    public void setDataFromEvent (ChestRewardsReceived event) {
        JsonValue json = event.getJson();

        String chestName = json.getString("chestName");
        setDataFromJson(chestName, json);
    }

    private void doAnimation() {
        // Runs only before the first click; setDataFromJson always resets state to 0 before
        // calling it.
        if(state != 0) return;
        // Clearing actions drops any pending switch to the idle loop left by an earlier spawn.
        chestAnimation.clearActions();
        chestAnimation.resetEffects();

        chestAnimation.playAnim("chest-spawn", false);

        // After 0.5s of the spawn animation, the closed chest loops its idle animation.
        chestAnimation.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        chestAnimation.playAnim("chest-idle-close", true);
                    }
                })
        ));

        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CHEST_APPEAR);
    }

    private void setCardsCount(int cardsCount) {
        this.cardsCount = cardsCount;

        cardsCountLabel.setText(cardsCount);

        cardsCountStack.setTransform(true);
        cardsCountStack.setOrigin(Align.center);
        // Pulses the badge up by 0.1 and back; because scaleBy is relative, overlapping pulses
        // still return to the starting scale.
        Action action = Actions.sequence(
                Actions.scaleBy(0.1f, 0.1f, 0.2f, Interpolation.swingOut),
                Actions.scaleBy(-0.1f, -0.1f, 0.1f, Interpolation.pow5Out)
        );

        cardsCountStack.addAction(action);
    }


    /**
     * Returns the page to its pre-click state; coins is left alone because setDataFromJson
     * overwrites it straight after.
     */
    private void resetPage () {
        cardRewards.clear();
        rewards.clear();
        
        rewardsContainer.clearChildren();
        rewardDisplayLayer.clearChildren();
        
        cardsCountStack.setVisible(true);

        youGotLabel.setVisible(false);
        
        currentShowingReward = null;
        nextLocked = false;
        cardsDisplayed = false;
        
        state = 0;
        // Zeroes the counter and badge so setDataFromJson can count rewards up from zero.
        setCardsCount(0);
    }


    /**
     * Card name with its copy count, taken by index in nextState to fill a CardsFromChest widget.
     */
    public class CardReward {
        public String name;
        public int count;

        public CardReward (String name, int count) {
            this.name = name;
            this.count = count;
        }
    }
}
