/*
 * Card level bar that turns from blue to green, with a matching arrow icon, once the displayed
 * value reaches the maximum, and bounces the arrow while the target value is at or above the
 * maximum. build adds the arrow and both bar variants to the base layout; draw picks the blue or
 * green pair each frame; updateLabel starts the bounce through animateIcon, which schedules itself
 * again while the bar stays full. disableJump and enableJump switch the bounce off and on.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;

public class CardLevelProgressBar extends ProgressBar {


    private Image icon;

    /**
     * In both arrays index 0 is the blue, not-full variant and index 1 the green, full variant;
     * NORMAL and FULL name those indices.
     */
    Drawable[] backgrounds;
    Drawable[] arrows;

    private final int NORMAL = 0;
    private final int FULL = 1;

    private boolean jumpEnabled = true;

    @Override
    protected void build() {
        // The base layout is built first; the icon added afterwards is drawn over it.
        super.build();
        arrows = new Drawable[2];
        backgrounds = new Drawable[2];

        arrows[0] = BattleCards.API().Resources().obtainDrawable("deck-ic-blue-arrow");
        arrows[1] = BattleCards.API().Resources().obtainDrawable("deck-ic-green-arrow");

        backgrounds[0] = new ClippedNinePatchDrawable((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("deck-bar-blue"));
        backgrounds[1] = new ClippedNinePatchDrawable((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("deck-bar-green"));

        icon = new Image(arrows[0]);
        addActor(icon);
        icon.setX(-20);

        label.setAlignment(Align.center);
    }

    private void animateIcon() {
        if(!jumpEnabled) return;
        // The bounce only runs once the target value reaches the maximum: value 20 of max 20
        // passes, value 19 returns here.
        if(maxValue > value) return;
        icon.setPosition(-icon.getWidth()/2f, 0);
        icon.setScale(1);
        icon.setOrigin(Align.bottom);
        // Resetting position, scale and origin and clearing old actions keeps repeated calls from
        // stacking bounces or drifting the icon; the bottom origin anchors the squash at its base.
        icon.clearActions();

        // After 0.3 s the move and scale sequences run in parallel, each lasting 0.2 + 0.13 + 0.18
        // + 0.1 = 0.61 s; the moves sum to -4 + 12 - 12 + 4 = 0, so the icon ends where it
        // started.
        icon.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveBy(0, -4, 0.2f),
                                Actions.moveBy(0, 12, 0.13f),
                                Actions.moveBy(0, -12, 0.18f),
                                Actions.moveBy(0, 4, 0.1f)
                                ),

                        Actions.sequence(
                                Actions.scaleTo(1.05f, 0.9f, 0.2f),
                                Actions.scaleTo(0.9f, 1.22f, 0.13f),
                                Actions.scaleTo(1.1f, 0.9f, 0.18f),
                                Actions.scaleTo(1f, 1f, 0.1f)
                                )
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Repeats about every 0.91 s while the bar is still full; a disabled jump
                        // stops the loop at the check inside animateIcon.
                        if(maxValue <= value) {
                            animateIcon();
                        }
                    }
                })

                ));

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
       if (!isVisible()) return;
       super.draw(batch, parentAlpha);

       // The colour follows displayValue, so the bar turns green when the shown fill reaches the
       // maximum.
       int state = maxValue > displayValue ? NORMAL : FULL;

       if(state == NORMAL) {
           icon.setDrawable(arrows[0]);
           barDrawable = (ClippedNinePatchDrawable) backgrounds[0];
       } else {
           icon.setDrawable(arrows[1]);
           barDrawable = (ClippedNinePatchDrawable) backgrounds[1];
       }
        // Set on every draw, so changes to maxValue or displayValue need no extra call.
        barTableContent.setBackground(barDrawable);

    }


    @Override
    protected void updateLabel() {
        super.updateLabel();
        // Each label update restarts the bounce from its reset pose while the bar is full.
        animateIcon();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return BattleCards.API().Resources().obtainDrawable("bar-bg");
    }

    @Override
    protected TextureAtlas.AtlasRegion getBarRegion() {
        return (TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("deck-bar-blue");
    }

    @Override
    protected String getFontName() {
        return "selawk30";
    }

    @Override
    protected float getLabelPadding() {
        return 7;
    }

    @Override
    protected float getPad() {
        return 5;
    }

    public void disableJump() {
        jumpEnabled = false;
    }

    public void enableJump() {
        jumpEnabled = true;
        // Starts the bounce at once if the bar is already full.
        animateIcon();
    }

    public static CardLevelProgressBar MAKE_BIGGER() {
        CardLevelProgressBar cardLevelProgressBar = new CardLevelProgressBar();

        // As a static method of this class it can reach the private icon; it enlarges the icon,
        // font and padding.
        cardLevelProgressBar.icon.setSize(108, 104);
        cardLevelProgressBar.label.setStyle(BattleCards.API().Resources().getLabelStyle("selawk60"));
        cardLevelProgressBar.barTableContent.pad(35);
        return cardLevelProgressBar;
    }
}
