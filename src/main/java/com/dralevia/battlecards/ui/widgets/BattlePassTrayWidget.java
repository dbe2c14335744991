/*
 * Builds a divider strip with a framed actor on top of it. Instances come only from the two
 * factories, which differ in nothing but the divider drawable. The divider fills the table's
 * width. The framed actor lives in a separate fill-parent overlay table, added as a plain child
 * outside the layout cells.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.battlecards.BattleCards;

public class BattlePassTrayWidget extends Table {

    private final Actor actor;
    private final float actorWidth;
    private final float actorHeight;
    private final Table trayContent;

    public Table getTrayContent() {
        return trayContent;
    }

    private BattlePassTrayWidget(Actor actor, float actorWidth, float actorHeight, String drawableName) {
        this.actor = actor;
        this.actorWidth = actorWidth;
        this.actorHeight = actorHeight;

        Image divImage = new Image(BattleCards.API().Resources().obtainBattlePassDrawable(drawableName));
        Table bottom = new Table();
        bottom.add(divImage).growX().expandY().top();
        add(bottom).growX();

        trayContent = constructTrayContent();
        this.addActor(trayContent);
    }//end constr

    private Table constructTrayContent() {
        Table outterFrame = new Table();
        Drawable drawableFrame = BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-gem-btn-frame");
        outterFrame.setBackground(drawableFrame);
        // The frame pads the actor by 19 on three sides and by 26 below.
        outterFrame.add(actor).size(actorWidth, actorHeight).pad(19f, 19f, 26f, 19f);
        Table trayContent = new Table();
        // Bottom alignment with a negative bottom pad of half the actor's height pushes the frame
        // down past the widget's bottom edge: a 100-high actor ends up 50 below it.
        trayContent.bottom().padBottom(-actorHeight/2f);
        trayContent.add(outterFrame).expand();
        trayContent.setFillParent(true);
        return trayContent;
    }//end method constructTrayContent

    public static BattlePassTrayWidget MAKE_HANGING(Actor actor, float actorWidth, float actorHeight) {
        return new BattlePassTrayWidget(actor, actorWidth, actorHeight, "royale-big-divider");
    }

    public static BattlePassTrayWidget MAKE_NOT_HANGING(Actor actor, float actorWidth, float actorHeight) {
        return new BattlePassTrayWidget(actor, actorWidth, actorHeight, "battle-pass-bonus-bank-line-bottom");
    }

}//end class
