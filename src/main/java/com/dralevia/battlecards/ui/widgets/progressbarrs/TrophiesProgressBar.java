/*
 * Draws a vertical trophy bar whose fill height is mapped onto the positions of the arena widgets,
 * with a faint second bar for the best trophy count and a bubble showing the count. setTrophies
 * stores the target, hides the bubble and refreshes the label. draw then raises the displayed
 * count toward the target each frame and resizes the fill; once the target or maxValue is reached,
 * it slides the bubble in at the fill's top. The height mapping needs arenas, loaded when
 * PlayerAuthenticated arrives, and the widgets passed to setArenaWidgets.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ArenaDataPacket;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PlayerAuthenticated;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.pages.ArenasPage;

public class TrophiesProgressBar extends Table implements IObserver {

    private float maxValue = 100;

    private Image trophyBarImage;
    private Image maxTrophyBarImage;

    private Table trophyBar;
    private float trophies;

    private float displayedTrophies = 0f;
    private Table trophyPointer;
    private IntLabel trophyCountLabel;
    private boolean pointerDisplayed;
    private boolean reachedValue;
    private Array<ArenasPage.ArenaWidget> arenaWidgets;
    private Array<ArenaDataPacket> arenas;
    private int currentArenaIndex;
    private float maxTrophiesReached;

    /**
     * How far the bar images reach below the bar's bottom through negative padding. Heights add
     * twice this, and the bubble's position subtracts it.
     */
    final float overSize = 20f;

    private boolean animate = true;

    public TrophiesProgressBar(){
        build();
        EventManager.getInstance().registerObserver(this);
    }
    public void build() {

        trophyBarImage = new Image(BattleCards.API().Resources().obtainArenaDrawable("trophy-bar"));
        maxTrophyBarImage = new Image(BattleCards.API().Resources().obtainArenaDrawable("trophy-bar"));
        // Drawn at quarter opacity behind the current bar, so the best count stays visible.
        maxTrophyBarImage.getColor().a = 0.25f;

        trophyBar = new Table();
        trophyBar.setBackground(BattleCards.API().Resources().obtainDrawable("bar-bg-mana"));
        trophyBar.stack(maxTrophyBarImage, trophyBarImage).padBottom(-overSize)
                .growX().expandY().bottom();

        add(trophyBar).growY().width(60f);

        initTrophyPointer();
    }

    private void initTrophyPointer() {
        Image trophyImg = new Image(BattleCards.API().Resources().obtainDrawable("ic-trophy-small"));
        trophyImg.setScaling(Scaling.fit);

        trophyCountLabel = new IntLabel("0", BattleCards.API().Resources().getLabelStyle("selawk43"));
        trophyCountLabel.setAlignment(Align.center);

        trophyPointer = new Table();
        trophyPointer.setBackground(BattleCards.API().Resources().obtainArenaDrawable("trophy-bar-bubble"));
        trophyPointer.setSize(60f * 2 + 80f, 52f * 2);
        trophyPointer.setPosition(trophyBar.getX() + trophyBar.getPrefWidth() / 2, 0);
        trophyPointer.pad(10f, 20f, 10f, 5f);
        trophyPointer.add(trophyImg).size(47f).padRight(5f).expand().right();
        trophyPointer.add(trophyCountLabel).padTop(-14f).expand().left();

        // Added as a free actor so the table does not lay it out; displayPointer places it by
        // hand.
        trophyBar.addActor(trophyPointer);
    }

    @EventHandler
    public void onPlayerAuthenticated(PlayerAuthenticated event){
        arenas = BattleCards.API().Game().getGlobalGameConfig().arenas;
    }

    public void setTrophies(float value) {
        // An unchanged value returns early, so the bubble stays shown and no animation restarts.
        if(this.trophies == value) return;

        if(value < 0) value = 0;
        this.trophies = value;
        this.reachedValue = false;


        // The ghost bar takes the best count from user data rather than from the new value, and
        // the one-argument overload finds the arena for it.
        if(value > maxTrophiesReached){
            // update the max trophies reached so far
            maxTrophiesReached = BattleCards.API().Game().getUserData().getMaxTrophies();
            float trophyBarHeightForMaxTrophies = getTrophyBarHeightForTrophies(maxTrophiesReached);
            maxTrophyBarImage.setHeight(trophyBarHeightForMaxTrophies);
        }

        hidePointer();
        // The label shows the trophies from user data, not the value passed in.
        updateLabel();
    }

    public void setMaxTrophiesReached(float maxTrophies){
        this.maxTrophiesReached = maxTrophies;
        maxTrophyBarImage.setHeight(getTrophyBarHeightForTrophies(maxTrophies));
    }

    public void setCurrentArena(int arenaIndex){
        this.currentArenaIndex = arenaIndex;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        if(this.trophies > maxValue) this.trophies = maxValue;
    }

    final float maxSpeed = 700f;
    private float currentSpeed = 0f;
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!animate){
            displayedTrophies = trophies;
        }

        if (displayedTrophies != trophies){
            // currentSpeed counts the seconds spent animating. Each second adds maxSpeed times (1
            // - t/700)^10, about 700 trophies at first and barely less over a few seconds. From
            // 100 toward 500 at 60 frames per second, each frame adds about 11.7, so the target is
            // reached in roughly 34 frames.
            currentSpeed += Gdx.graphics.getDeltaTime();

            // We have to interpolate from displayed value to actual value
            displayedTrophies += Gdx.graphics.getDeltaTime() * Math.pow(1 - currentSpeed / maxSpeed, 10) * maxSpeed;

            // Ends the climb once within 1 of the target. A target below the shown count gives a
            // negative gap, so decreases snap at once.
            if(trophies - displayedTrophies < 1f){
                displayedTrophies = trophies;
            }
        }else {
            currentSpeed = 0;
        }

        displayedTrophies = MathUtils.clamp(displayedTrophies,0, maxValue);

        // Until the target is reached, the fill is resized each frame using currentArenaIndex;
        // after that, the bubble is shown once, on the following draw.
        if (!reachedValue) {
            float trophyBarHeight = getTrophyBarHeightForTrophies(displayedTrophies, currentArenaIndex);
            trophyBarImage.setHeight(trophyBarHeight);

            if(displayedTrophies == trophies || displayedTrophies == maxValue){
                reachedValue = true;
            }
        }else{
            if(!pointerDisplayed){
                displayPointer();
            }
        }

    }

    /**
     * In the last arena the height is the whole widget height. In any other arena, the fraction of
     * the way to the next threshold is scaled over 900 units and offset by that arena widget's
     * size and position. Example: thresholds 400 and 800 with 600 trophies give 0.5; with widget
     * height 1000, widget Y 2000 and first widget height 300, v is 550, height 1700 and the result
     * 2290.
     */
    private float getTrophyBarHeightForTrophies(float numTrophies, int arenaIndex){
        float currentArenaTrophies = arenas.get(arenaIndex).getTrophies();
        float trophiesInCurrentArena = numTrophies - currentArenaTrophies;

        float maxScaledHeight = 900f;

        float nextArenaTargetTrophies;
        if(arenaIndex == arenas.size - 1){
            nextArenaTargetTrophies = this.maxValue;
        }else {
            nextArenaTargetTrophies = arenas.get(arenaIndex + 1).getTrophies();
        }

        float currentArenaInvestedTrophies = nextArenaTargetTrophies - currentArenaTrophies;
        float trophyRatioInCurrentArena = trophiesInCurrentArena / currentArenaInvestedTrophies;

        //calculate local height in current arena
        float v;
        float height;
        if(arenaIndex == arenas.size - 1){
            v = 0;
            height = this.getHeight();
        }else{
            v = trophyRatioInCurrentArena * maxScaledHeight + arenaWidgets.get(arenaIndex).getHeight() - maxScaledHeight;
            height = arenaWidgets.get(arenaIndex).getY() - arenaWidgets.get(0).getHeight();
        }

        return height + v + overSize * 2;
    }

    private float getTrophyBarHeightForTrophies(float numTrophies){
        System.out.println("Trophies: " + numTrophies);
        // Looks up the arena for the count, so callers without an index, such as the best-count
        // bar, can still map it.
        int arenaIndex = BattleCards.API().Game().getGlobalGameConfig().getArenaForTrophies((int)numTrophies);
        System.out.println("Arena: " + arenaIndex);

        return getTrophyBarHeightForTrophies(numTrophies, arenaIndex);
    }

    public void displayPointer(){
        pointerDisplayed = true;
        trophyPointer.getColor().a = 0;

        // Starts invisible and 50 to the right, centred on the fill's top less overSize, then
        // fades in over 0.15 s while bouncing 50 back over 0.3 s.
        trophyPointer.setPosition(trophyPointer.getX() + 50f, trophyBar.getY() + trophyBarImage.getHeight() - trophyPointer.getHeight() / 2 - overSize);

        trophyPointer.addAction(Actions.parallel(
            Actions.fadeIn(0.15f),
            Actions.moveBy(-50f, 0f, 0.3f, Interpolation.bounceOut)
        ));
    }

    public void hidePointer(){
        pointerDisplayed = false;
        // Clearing the flag lets draw show the bubble again once the new value is reached.
        trophyPointer.getColor().a = 0;
    }

    public void setAnimate(boolean value){
        animate = value;
    }

    private void updateLabel() {
        trophyCountLabel.setText(BattleCards.API().Game().getUserData().getTrophies());
    }

    public void setArenaWidgets(Array<ArenasPage.ArenaWidget> arenaWidgets) {
        this.arenaWidgets = arenaWidgets;
    }
}
