/*
 * Stacks five background images and places them relative to the battle page's character line
 * whenever the group gets a stage or changes size. Children draw in insertion order, so the flat
 * colour band sits behind the scenery images. Placement is deferred to the render thread because
 * it reads characterY from the battle page.
 */
package com.dralevia.battlecards.ui.background;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.ui.GameColors;

public class Background extends Group {

    private Image ground;
    private Image besedka;
    private Image top;

    private Image mid;
    private Image flag;

    public Background () {
        build();
    }

    @Override
    protected void setStage (Stage stage) {
        // setStage also receives null on removal; layout runs only when attached.
        super.setStage(stage);
        if (stage!= null) {
            setSize(stage.getWidth(), stage.getHeight());
            configure();
        }
    }

    @Override
    protected void sizeChanged () {
        super.sizeChanged();

        configure();

    }

    private void build () {

        Drawable topDrawable = BattleCards.API().Resources().obtainDrawable("white-pixel", GameColors.MAIN_BG);
        mid = new Image(topDrawable);
        addActor(mid);

        Drawable groundDrawable = BattleCards.API().Resources().obtainBgDrawable("bg-1");

        top = new Image(groundDrawable);
        addActor(top);

        Drawable leftDrawable = BattleCards.API().Resources().obtainBgDrawable("bg-2-right");
        besedka = new Image(leftDrawable);
        addActor(besedka);

        Drawable rightDrawable = BattleCards.API().Resources().obtainBgDrawable("bg-3-left");
        flag = new Image(rightDrawable);
        addActor(flag);

        Drawable midDrawable = BattleCards.API().Resources().obtainBgDrawable("bg-4");
        ground = new Image(midDrawable);
        addActor(ground);
    }


    private void configure() {
        // Several calls may queue several runnables; each recomputes the same positions from the
        // current state.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                float characterY = BattleCards.API().UI().getMainPage().getBattlePage().getCharacterY();

                // Anchors the top image 141 units (94 * 1.5) below the group's top edge.
                top.setY(getHeight() - top.getHeight() - 94 * 1.5f);
                ground.setY(characterY - ground.getHeight() * 0.85f);

                // With characterY 400 and ground height 200, the ground sits at y 230 and the band
                // starts at y 334, stretching up to the top image.
                mid.setY(characterY - ground.getHeight() * 0.33f);
                mid.setWidth(getWidth());
                mid.setHeight(top.getY() - ground.getY());
                addActor(mid);

                besedka.setX(getWidth() - besedka.getWidth());
                // ground.y + 0.85 * height equals characterY, so this image stands on the
                // character line at the right edge.
                besedka.setY(ground.getY() + ground.getHeight() * 0.85f);

                // Only y is set here, so this image keeps its initial x.
                flag.setY(besedka.getY() - besedka.getHeight() * 0.1f);

            }
        });

    }



}
