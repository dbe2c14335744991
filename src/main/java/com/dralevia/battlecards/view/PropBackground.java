/*
 * Fills the stage with an arena backdrop made of one full-size background image and six prop
 * images along the right and left edges, all placed once in build. setBgByArena then chooses an
 * arena config and swaps only the drawables, so the layout from construction stays while the art
 * changes. The props array is filled in prop-number order, which lets updateProps match each image
 * to the arena's prop list by index.
 */
package com.dralevia.battlecards.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ArenaDataPacket;

public class PropBackground extends Group {

    private Image background;
    private Array<Image> props;

    public PropBackground (Stage stage) {
        setTransform(false);
        build(stage);
    }

    public void setBgByArena() {
        setBgByArena(-1);
    }

    /**
     * A negative index means the player's current arena, except during the tutorial, which always
     * uses arena 0; a non-negative index is used as given and must exist in the arena list.
     */
    public void setBgByArena(int index) {
        if(index < 0) {
            if(BattleCards.API().Game().getUserData().isInTutorial()) {
                index = 0;
            } else {
                index = BattleCards.API().Game().getUserData().getArena();
            }
        }
        ArenaDataPacket arena = BattleCards.API().Game().getGlobalGameConfig().arenas.get(index);
        updateBackground(arena);
        updateProps(arena);
    }

    private void build (Stage stage) {
        setSize(stage.getWidth(), stage.getHeight());

        background = new Image(BattleCards.API().Resources().obtainArenaPropsDrawable("bg-battle-arena-1"));
        background.setSize(getWidth(), getHeight());
        addActor(background);
        background.setZIndex(0);

        Image prop4 = new Image(BattleCards.API().Resources().obtainArenaPropsDrawable("arena-1-prop-4"));
        // Positions are set only here, from each image's size at construction: a 200x150 prop4 on
        // a 1080x1920 stage sits at (880, 1770), and prop0 and prop5 hang below it with 100 and
        // 250 pixel gaps.
        prop4.setPosition(stage.getWidth() - prop4.getWidth(), stage.getHeight() - prop4.getHeight());
        addActor(prop4);

        Image prop0 = new Image(BattleCards.API().Resources().obtainArenaPropsDrawable("arena-1-prop-0"));
        prop0.setPosition(stage.getWidth() - prop0.getWidth(), prop4.getY() - prop0.getHeight() - 100);
        addActor(prop0);

        Image prop5 = new Image(BattleCards.API().Resources().obtainArenaPropsDrawable("arena-1-prop-5"));
        prop5.setPosition(stage.getWidth() - prop5.getWidth(), prop0.getY() - prop5.getHeight() - 250);
        addActor(prop5);

        Image prop3 = new Image(BattleCards.API().Resources().obtainArenaPropsDrawable("arena-1-prop-3"));
        // The left column starts 300 pixels below the top with prop3, then stacks prop2 and prop1
        // beneath it 30 pixels apart.
        prop3.setPosition(0, stage.getHeight() - prop3.getHeight() - 300);
        addActor(prop3);

        Image prop2 = new Image(BattleCards.API().Resources().obtainArenaPropsDrawable("arena-1-prop-2"));
        prop2.setPosition(0, prop3.getY() - prop2.getHeight() - 30);
        addActor(prop2);

        Image prop1 = new Image(BattleCards.API().Resources().obtainArenaPropsDrawable("arena-1-prop-1"));
        prop1.setPosition(0, prop2.getY() - prop1.getHeight() - 30);
        addActor(prop1);

        props = new Array<>();
        props.add(prop0);
        props.add(prop1);
        props.add(prop2);
        props.add(prop3);
        props.add(prop4);
        props.add(prop5);
    }

    private void updateBackground(ArenaDataPacket arena) {
        background.setDrawable(BattleCards.API().Resources().obtainArenaPropsDrawable(arena.getBackground()));
    }

    private void updateProps(ArenaDataPacket arena) {
        // Runs over all six images, so the arena's prop list needs at least six entries; entry i
        // goes to prop i.
        for(int i = 0; i < props.size; i++) {
            props.get(i).setDrawable(BattleCards.API().Resources().obtainArenaPropsDrawable(arena.getProps().get(i)));
        }
    }
}
