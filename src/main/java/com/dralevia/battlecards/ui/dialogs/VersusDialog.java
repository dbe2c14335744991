/*
 * Full-screen versus intro that shows the two players' names and clans, with V and S letters
 * sliding in over a particle effect. When a first-battle game config arrives, onGameConfigReceived
 * loads both players and asks the dialog system to display the dialog. show then waits one second
 * and runs animateIn; the S letter's action waits two more seconds and starts hideAnimation, which
 * finally hides the current dialog. initPositions resets every actor's position and alpha, so each
 * run starts from the same state.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.GameConfigReceived;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.ui.widgets.VersusPlayerWidget;
import com.dralevia.battlecards.utils.EffectActor;

public class VersusDialog extends BaseDialog implements IObserver{

    private final VersusPlayerWidget redPlayer;
    private final VersusPlayerWidget bluePlayer;
    private final Image letterV;
    private final Image letterS;

    /**
     * These hold the letters' resting positions, computed by initPositions and used as targets by
     * animateIn's move actions.
     */
    private Vector2 letterVPos = new Vector2();
    private Vector2 letterSPos = new Vector2();
    private EffectActor backEffect;

    /**
     * Only show reads this flag; while it is true the intro is skipped and the dialog hidden at
     * once.
     */
    private boolean isDisabled = false;

    public VersusDialog () {
        EventManager.getInstance().registerObserver(this);

        this.redPlayer = new VersusPlayerWidget(VersusPlayerWidget.Type.RED);
        this.bluePlayer = new VersusPlayerWidget(VersusPlayerWidget.Type.BLUE);
        redPlayer.pack();
        bluePlayer.pack();
        // A fixed 600 by 150 size and centered origins make the later scale actions grow and
        // shrink each widget about its middle.
        redPlayer.setSize(600, 150);
        bluePlayer.setSize(600, 150);
        redPlayer.setOrigin(Align.center);
        bluePlayer.setOrigin(Align.center);

        this.letterV = new Image(BattleCards.API().Resources().obtainDrawable("versusV"));
        this.letterS = new Image(BattleCards.API().Resources().obtainDrawable("versusS"));
        this.letterV.setOrigin(Align.center);
        this.letterS.setOrigin(Align.center);
        this.letterV.setSize(145f, 185.27779f);
        this.letterS.setSize(160f, 177.08739f);


        backEffect = BattleCards.API().Effects().obtainParticleEffect("particle-ui-versus-under");

        mainTable.addActor(backEffect);
        mainTable.addActor(letterV);
        mainTable.addActor(letterS);
        mainTable.addActor(redPlayer);
        mainTable.addActor(bluePlayer);

        // initPositions, called at the end of the constructor, moves the effect again, to 40 units
        // above center.
        backEffect.setPosition(BattleCards.API().Game().getUIStage().getWidth() / 2f, BattleCards.API().Game().getUIStage().getHeight() / 2f + 20f);

        backEffect.preheat();

        initPositions();
    }

    private void initPositions () {
        // Players are centered horizontally with a 40-unit shift left; on a stage 1080 wide, both
        // sit at x = 540 - 300 - 40 = 200, red at y 250 and blue at y -250.
        redPlayer.setPosition(BattleCards.API().Game().getUIStage().getWidth() / 2f - redPlayer.getWidth() / 2f - 40f, 250);
        bluePlayer.setPosition(BattleCards.API().Game().getUIStage().getWidth() / 2f - bluePlayer.getWidth() / 2f - 40f, -250);

        // On a stage 1080 wide, V rests at 540 - 72.5 - 102 = 365.5 and S at 540 - 80 + 50 = 510,
        // 20 units lower.
        letterVPos.set(BattleCards.API().Game().getUIStage().getWidth() / 2f - letterV.getWidth() / 2f - 102f, 0);
        letterSPos.set(BattleCards.API().Game().getUIStage().getWidth() / 2f - letterS.getWidth() / 2f + 50f, - 20f);

        // letters start off-screen and slide in during animateIn
        letterV.setPosition(-letterV.getWidth() - 50f, letterVPos.y);
        letterS.setPosition(BattleCards.API().Game().getUIStage().getWidth() + 50f, letterSPos.y);

        backEffect.setPosition(BattleCards.API().Game().getUIStage().getWidth() / 2f, BattleCards.API().Game().getUIStage().getHeight() / 2f + 40f);

        // Players start at a fifth of their size, and all five actors start fully transparent, so
        // animateIn can scale and fade them in.
        this.redPlayer.setScale(0.2f);
        this.bluePlayer.setScale(0.2f);

        this.letterV.setScale(1f);
        this.letterS.setScale(1f);

        this.redPlayer.getColor().a = 0;
        this.bluePlayer.getColor().a = 0;
        this.letterV.getColor().a = 0;
        this.letterS.getColor().a = 0;
        this.backEffect.getColor().a = 0;

    }

    public void show () {
        if(!isDisabled) {
            // The one-second wait runs on the libGDX Timer rather than as a stage action, so
            // clearing the actors' actions does not cancel it.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run () {
                    animateIn();
                }
            }, 1f);
        } else {
            BattleCards.API().UI().Dialogs().hideCurrentDialog();
        }
    }

    public void animateIn () {
        initPositions();
        float overSpeed = 0.2f;
        float overScale = 1.3f;
        // libGDX groups draw their scale only while transform is on, which the pop-in scaling
        // needs.
        this.redPlayer.setTransform(true);
        this.bluePlayer.setTransform(true);

        this.redPlayer.clearActions();
        this.bluePlayer.clearActions();
        this.backEffect.clearActions();

        this.backEffect.addAction(Actions.fadeIn(1f));

        // Red pops to 1.3 times its size in 0.14 s and settles back to 1 in 0.09 s while fading
        // in; blue does the same 0.1 s later but settles over overSpeed, 0.2 s.
        this.redPlayer.addAction(Actions.parallel(Actions.sequence(Actions.scaleTo(overScale, overScale, 0.14f, Interpolation.pow3Out), Actions.scaleTo(1f, 1f, 0.09f, Interpolation.smoother)), Actions.fadeIn(0.2f)));
        this.bluePlayer.addAction(Actions.sequence(Actions.delay(0.1f), Actions.parallel(Actions.sequence(Actions.scaleTo(overScale, overScale, 0.14f, Interpolation.pow3Out), Actions.scaleTo(1f, 1f, overSpeed, Interpolation.smoother)), Actions.fadeIn(0.2f))));

        this.letterV.addAction(Actions.sequence(Actions.delay(0.13f), Actions.parallel(Actions.fadeIn(0.1f), Actions.moveTo(letterVPos.x, letterVPos.y, 0.1f, Interpolation.pow2Out))));
        // The S sequence is the timeline: S finishes sliding in at 0.28 s, transform is switched
        // off, and after a 2 s wait hideAnimation starts about 2.28 s after animateIn.
        this.letterS.addAction(Actions.sequence(Actions.delay(0.18f), Actions.parallel(Actions.fadeIn(0.1f), Actions.moveTo(letterSPos.x, letterSPos.y, 0.1f, Interpolation.pow2Out)), Actions.run(new Runnable() {
            @Override
            public void run () {
                VersusDialog.this.redPlayer.setTransform(false);
                VersusDialog.this.bluePlayer.setTransform(false);
            }
        }), Actions.delay(2f), Actions.run(new Runnable() {
            @Override
            public void run () {
                hideAnimation();
            }
        })));
    }

    private void hideAnimation () {
        this.redPlayer.addAction(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(3f, 3f, 0.2f)));
        this.bluePlayer.addAction(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(3f, 3f, 0.2f)));

        this.letterV.addAction(Actions.parallel(Actions.fadeOut(0.2f)));
        this.letterS.addAction(Actions.parallel(Actions.fadeOut(0.2f)));

        // The dialog is hidden after the effect's 0.1 s fade plus a 0.12 s delay, 0.22 s in all,
        // just after the 0.2 s player and letter fades end.
        this.backEffect.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.delay(0.12f), Actions.run(new Runnable() {
            @Override
            public void run () {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
            }
        })));
    }

    @EventHandler
    public void onGameConfigReceived (GameConfigReceived gameConfigReceived) {
        // Any spectatorMode key skips the intro whatever its value, and a missing firstBattle flag
        // counts as true.
        if(gameConfigReceived.data.has("spectatorMode")) return;
        if(!gameConfigReceived.data.getBoolean("firstBattle", true)) return;

        JsonValue playersData = gameConfigReceived.data.get("players");
        initPlayers(playersData);

        // Player data is filled in even at tutorial step 0, but the dialog is requested only at
        // other steps.
        if(BattleCards.API().Game().getUserData().tutorialStep != 0) {
            BattleCards.API().UI().Dialogs().showVersusDialog();
        }

    }

    private void initPlayers(JsonValue playersData) {
        // Entry 0 is the red player and entry 1 the blue one; a missing clanName becomes "no
        // clan", while a missing name makes libGDX getString throw.
        final JsonValue playerRedData = playersData.get(0);
        final JsonValue playerBlueData = playersData.get(1);
        String p1Name = playerRedData.getString("name");
        String p1Clan = playerRedData.getString("clanName", "no clan");
        String p2Name = playerBlueData.getString("name");
        String p2Clan = playerBlueData.getString("clanName", "no clan");

        redPlayer.setData(p1Name, p1Clan);
        bluePlayer.setData(p2Name, p2Clan);
    }

    public void disable() {
        isDisabled = true;
    }

    public void enable() {
        isDisabled = false;
    }

    @Override
    public boolean allowHideOnClick () {
        return false;
    }
}
