/*
 * Runs the first tutorial battle, introducing the opponent, both stat widgets and movement before
 * letting the player fight. onStart hides the battle UI, locks main-page navigation and asks to
 * join a battle. Once GameStartedEvent arrives, a chain of conversation messages runs
 * showDummyStep, showDmgInfo, showHealthInfo and startCharacterIntroStep in order, each step
 * starting the next from its message's callback. The last callback starts smart suggestions, and
 * from then on every BulkActionExecutionComplete picks a hint from the distance to the opponent
 * and the opponent's health. The step reports completion when the battle ends, and onComplete
 * shows the battle UI again.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import static com.badlogic.gdx.math.Interpolation.fastSlow;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.BulkActionExecutionComplete;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.GameStartedEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.PlayerCardView;

public class AMovementAndFight extends ATutorialStep {

    /**
     * Floating "Damage" caption, first placed under the opponent and later reassigned for the
     * player's tile; showHealthInfo removes the first one before startCharacterIntroStep creates
     * the second.
     */
    private Label labelDMG;
    private Label labelHP;

    private int healthCounter = 0;
    /**
     * Scratch vector for local-to-stage conversions, shared by every intro step.
     */
    private Vector2 tmp = new Vector2();
    /**
     * Attached to the UI stage only between onStart and the game-started event.
     */
    private ClickListener clickListener = new ClickListener();
    /**
     * Stays false during the scripted intro so bulk-action events cannot start hints early; set at
     * the end of the first startSmartSuggestions call.
     */
    private boolean smartSuggestionStarted = false;
    /**
     * Counts melee hints whose messages have finished; it selects which attack message shows next,
     * and once it reaches 3 the hints stop.
     */
    private int stabbyHints = 0;

    public AMovementAndFight(TutorialManager tutorialManager) {
        super(tutorialManager);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onStart() {
        BattleCards.API().Game().getUIStage().addListener(clickListener);
        BattleCards.API().UI().getBattleUI().setVisible(false);

        // Navigation is locked so the player stays on this flow until the battle starts.
        BattleCards.API().UI().getMainPage().getDeckPage().enableScroll(false);

        BattleCards.API().UI().getMainPage().disableClansButton(true);
        BattleCards.API().UI().getMainPage().disableShopButton(true);
        BattleCards.API().UI().getMainPage().disableEmptyButton(true);
        // The rest of the step is driven by the GameStartedEvent that follows this join request.
        BattleCards.API().Network().sendBattleJoinCommand();
    }

    @Override
    protected void onComplete() {

        // Undoes the setVisible(false) from onStart.
        BattleCards.API().UI().getBattleUI().setVisible(true);
    }

    @EventHandler
    public void onGameStartedEvent(GameStartedEvent event) {
        tutorialManager.showConstraints();
        // Movement stays off through the whole intro; the first place it is turned back on is the
        // not-adjacent branch of startSmartSuggestions.
        BattleCards.API().Game().disableMove();
        BattleCards.API().Game().getUIStage().removeListener(clickListener);

        Conversation().message("A new knight? \n Welcome to the training camp!", 100, new Runnable() {
            @Override
            public void run() {
                showDummyStep();
            }
        });
    }

    private void showDummyStep() {
        TileView tileView = BattleCards.API().Game().getTileView(BattleCards.API().Data().getOpponentTile());
        Black().highlightActor(tileView);

        Conversation().message("Your opponent is always RED", 680, new Runnable() {
            @Override
            public void run() {
                showDmgInfo();
            }
        });
    }

    private void showDmgInfo() {
        TileView opponentView = BattleCards.API().Game().getTileView(BattleCards.API().Data().getOpponentTile());
        Conversation().message("This is their stats", 680, new Runnable() {
            @Override
            public void run() {
                labelDMG = new Label("Damage", BattleCards.API().Resources().getLabelStyle("selawk60"));
                // tmp has not been used yet in this step, so it still holds (0,0) and becomes the
                // opponent tile's origin in stage coordinates.
                opponentView.localToStageCoordinates(tmp);
                tutorialManager.getTutorialGroup().addActor(labelDMG);
                // Puts the label's centre 20 px right of the tile's left edge and 100 px below it;
                // e.g. tile at x=300 with a 160-wide label gives x = 300 - 80 + 20 = 240.
                labelDMG.setPosition(tmp.x - labelDMG.getWidth() / 2 + 20, tmp.y - 100);

                // Alpha starts at zero so fadeIn animates from invisible.
                labelDMG.getColor().a = 0f;
                labelDMG.addAction(sequence(fadeIn(0.1f)));

                // The continuation to showHealthInfo is registered before the attack widget is
                // highlighted below.
                Conversation().message(new Runnable() {
                    @Override
                    public void run() {
                        showHealthInfo();
                    }
                });

                PlayerCardView view = (PlayerCardView) opponentView.getCard().getView();
                // Raises the opponent tile in draw order before its widget is scaled up.
                MiscUtils.bringToTop(opponentView);
                Group attackWidget = view.getAttackWidget();
                highlightWidget(attackWidget);
            }
        });
    }

    /**
     * Highlights a widget and pulses it: scale to 1.7 over 0.1 s with fastSlow, back to 1 over 0.1
     * s, then transform off again. A scene2d Group only renders scale when transform is on, and
     * the centre origin makes it grow in place.
     */
    private void highlightWidget(Group widget) {
        Black().highlightActor(widget);

        widget.setTransform(true);
        widget.setOrigin(Align.center);

        widget.addAction(sequence(scaleTo(1.7f, 1.7f, 0.1f, fastSlow), scaleTo(1f, 1f, 0.1f), run(new Runnable() {
            @Override
            public void run() {

                // Back at scale 1, so the group can return to untransformed drawing, which avoids
                // the batch flush a transformed group causes.
                widget.setTransform(false);
            }
        })));
    }

    private void showHealthInfo() {
        labelDMG.remove();

        // labelHP is assigned a few lines below; this callback depends on that assignment having
        // happened before it runs.
        Conversation().message(new Runnable() {
            @Override
            public void run() {
                labelHP.remove();
                startCharacterIntroStep();
            }
        });

        TileView tileView = BattleCards.API().Game().getTileView(BattleCards.API().Data().getOpponentTile());

        labelHP = new Label("Health", BattleCards.API().Resources().getLabelStyle("selawk60"));


        // tmp still holds the stage coordinates from showDmgInfo, so it must go back to the origin
        // before converting.
        tmp.set(0, 0);
        tileView.localToStageCoordinates(tmp);
        tutorialManager.getTutorialGroup().addActor(labelHP);
        // Centres the label over the tile, shifted 30 px right and 120 px above its top; e.g.
        // tmp=(300,200), a 200x250 tile and a 140-wide label give x = 300+100-70+30 = 360, y =
        // 250+200+120 = 570.
        labelHP.setPosition(tmp.x + tileView.getWidth()/2 - labelHP.getWidth()/2 + 30, tileView.getHeight()+ tmp.y + 120);

        highlightWidget(((PlayerCardView)tileView.getCard().getView()).getHealthWidget());
    }

    private void startCharacterIntroStep() {

        TileView playerTileView = BattleCards.API().Data().getPlayerTileView();
        Black().highlightActor(playerTileView);

        Conversation().message("This is YOU in BLUE", 100,  new Runnable() {
            @Override
            public void run() {
                // Lifts the overlay, hands control to the hint loop and clears the player's damage
                // label.
                Black().enableSwipe();
                Black().disable();
                Black().removeWindow();
                startSmartSuggestions();
                labelDMG.remove();
            }
        });



        labelDMG = new Label("Damage", BattleCards.API().Resources().getLabelStyle("selawk60"));


        tmp.set(0, 0);
        playerTileView.localToStageCoordinates(tmp);
        tutorialManager.getTutorialGroup().addActor(labelDMG);
        // The label's right edge sits 40 px left of the player tile's origin and 80 px below it.
        labelDMG.setPosition(tmp.x - labelDMG.getWidth() - 40, tmp.y - 80);

        labelDMG.getColor().a = 0f;
        // Waits 0.2 s before fading in.
        labelDMG.addAction(sequence(delay(0.2f), fadeIn(0.2f)));
    }


    /**
     * Picks a hint from the current board. When adjacent (distance 1), the opponent's HP and
     * stabbyHints choose the message: HP 45 with no hints shown gives "Swipe again", HP 30 after
     * one hint gives the melee note, any other case shows "Keep hitting!" while fewer than 3 hints
     * have run, then hints are hidden. stabbyHints only advances in message callbacks, so an HP
     * other than 45 at zero hints goes straight to "Keep hitting!". When not adjacent, movement is
     * enabled and the opponent tile is suggested.
     */
    private void startSmartSuggestions() {
        Tile opponentTile = BattleCards.API().Data().getOpponentTile();

        PlayerCard card = (PlayerCard) opponentTile.getCard();

        // next to the opponent: show attack hints based on the opponent's health
        if (BattleCards.API().Data().getDistanceFromOpponent() == 1f) {
            if (card.getHP() == 45 && stabbyHints == 0) {
                Conversation().message("Swipe again to attack!", -200, new Runnable() {
                    @Override
                    public void run() {
                        stabbyHints++;
                        Conversation().hide();
                    }
                });
            }

            else if (card.getHP() == 30 && stabbyHints == 1) {
                Conversation().message("You both get damage during a melee attack", -200, new Runnable() {
                    @Override
                    public void run() {
                        stabbyHints++;
                        Conversation().hide();
                    }
                });
            }
            else if (stabbyHints < 3){
                Conversation().message("Keep hitting!", -200, new Runnable() {
                    @Override
                    public void run() {
                        stabbyHints++;
                        Conversation().hide();
                    }
                });
            } else {
                tutorialManager.hideSuggestions();
                Conversation().hide();
            }


        } else {
            BattleCards.API().Game().enableMove();
            tutorialManager.suggestTarget(opponentTile);

            Conversation().message("Swipe in the direction of movement to come closer", 100, new Runnable() {
                @Override
                public void run() {
                    Conversation().hide();
                }
            });
        }

        // From here on, every bulk-action completion re-runs this method.
        smartSuggestionStarted = true;
    }

    @EventHandler
    public void onBulkActionExecutionComplete(BulkActionExecutionComplete event) {
        if (smartSuggestionStarted) {
            // Clears the previous hint before choosing a new one.
            Conversation().hide();
            startSmartSuggestions();
        }
    }

    @EventHandler
    public void onBattleEndedEvent(BattleEndedEvent event) {
        // postRunnable runs reportStepComplete on the render thread on a later frame, after this
        // event handler has returned.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                reportStepComplete();
            }
        });
    }

    @Override
    public String getStepName() {
        return "movement-and-fight";
    }
}
