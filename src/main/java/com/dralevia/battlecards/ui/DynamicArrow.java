/*
 * Draws a particle effect stretched between two stage points, which are handed to the effect each
 * frame as its dynamic values 0 and 1. Points come from raw coordinates or from an actor's centre.
 * With autoFollow, the end point tracks the target actor every frame, while other points stay as
 * they were when set. Only the effect is drawn, and it takes this actor's alpha.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.utils.EffectActor;

public class DynamicArrow extends Actor {

    /**
     * A scratch vector reused by every actor-centre conversion, so its content is valid only right
     * after it is filled.
     */
    private Vector2 tmp;
    private Vector2 from;
    private Vector2 to;
    private EffectActor effectActor;
    private Actor autoFollow;

    public DynamicArrow() {
        tmp = new Vector2();

        from = new Vector2();
        to = new Vector2();

        effectActor = BattleCards.API().Effects().obtainParticleEffect("particle-ui-dynamic-arrow");
    }

    public void setFrom(Actor actor) {
        tmp.set(actor.getWidth() / 2, actor.getHeight() / 2f);
        actor.localToStageCoordinates(tmp);
        setFrom(tmp.x, tmp.y);
    }

    public void setTo(Actor actor) {
        setTo(actor, false);
    }

    /**
     * Passing false leaves any earlier follow target in place, and that target overwrites this end
     * point on the next act.
     */
    public void setTo(Actor actor, boolean autoFollow) {
        if (autoFollow) {
            this.autoFollow = actor;
        }
        tmp.set(actor.getWidth() / 2, actor.getHeight() / 2f);
        actor.localToStageCoordinates(tmp);
        setTo(tmp.x, tmp.y);
    }

    public void setFrom(float x, float y) {
        from.set(x, y);
    }

    public void setTo(float x, float y) {
        to.set(x, y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Nothing advances while hidden, including the effect's own time.
        if (isVisible()) {
            if (autoFollow != null) {
                tmp.set(autoFollow.getWidth() / 2, autoFollow.getHeight() / 2f);
                autoFollow.localToStageCoordinates(tmp);
                setTo(tmp.x, tmp.y);
            }

            effectActor.getColor().a = getColor().a;

            effectActor.getScope().setDynamicValue(0, from);
            effectActor.getScope().setDynamicValue(1, to);
            effectActor.act(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effectActor.draw(batch, parentAlpha);
    }
}
