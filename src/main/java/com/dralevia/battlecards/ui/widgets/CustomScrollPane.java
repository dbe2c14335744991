package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Scroll pane whose vertical overscroll is elastic: dragging past an end gets stiffer the further
 * it goes, and on release the content springs back with a speed proportional to the distance.
 */
public class CustomScrollPane extends ScrollPane {

    private final Vector2 tmp = new Vector2();
    private boolean elastic;
    private float elasticity;
    /**
     * Starts at 1 so the damping never divides by zero before setupElasticOverscroll.
     */
    private float distance = 1f;
    private float speed;

    public CustomScrollPane (Actor widget) {
        super(widget);
    }

    /**
     * @param elasticity share of a drag swallowed once the content is pulled the full distance past an end
     * @param distance   how far past an end the content can be pulled
     * @param speed      spring-back rate per second, as a share of the remaining overshoot
     */
    public void setupElasticOverscroll (float elasticity, float distance, float speed) {
        this.elasticity = elasticity;
        this.distance = distance;
        this.speed = speed;
        // The libGDX spring-back is set to zero speed; act() does the elastic one instead.
        setupOverscroll(distance, 0, 0);
    }

    public void setElasticOverscroll (boolean elastic) {
        this.elastic = elastic;
        setOverscroll(false, elastic);
    }

    @Override
    protected void scrollY (float pixelsY) {
        float current = getScrollY();
        // How far the content is past the nearer end. It is zero or negative when within range.
        float outside = current < 0 ? -current : current - getMaxY();
        // Only a drag that moves further out past an end is damped.
        if (elastic && isPanning() && outside > 0 && Math.abs(pixelsY - getMaxY() / 2) > Math.abs(current - getMaxY() / 2)) {
            // For example, elasticity 0.5, distance 100 and 50 px past an end keep 0.75 of the
            // drag, so 20 px moves 15. At 200 px past the end the content no longer moves.
            pixelsY = current + (pixelsY - current) * Math.max(0, 1 - elasticity * outside / distance);
        }
        super.scrollY(pixelsY);
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        if (!elastic || isPanning()) return;
        float current = getScrollY();
        float target = Math.max(0, Math.min(current, getMaxY()));
        if (current == target) return;
        // For example, speed 10 at 60 frames per second keeps 5/6 of the overshoot each frame.
        // When speed * delta reaches 1, it snaps back at once.
        float left = (current - target) * Math.max(0, 1 - speed * delta);
        // Under one pixel left, it lands exactly on the end, so the loop stops at the check above.
        super.scrollY(Math.abs(left) < 1 ? target : target + left);
    }

    /**
     * Writes the position of the actor's bottom-left corner, in the coordinates of the scrolled
     * content, into out.
     */
    public void getActorGlobalCoordinates (Actor actor, Vector2 out) {
        // The actor must be a descendant of the scrolled content. out is zeroed first, so any
        // earlier value is ignored.
        actor.localToActorCoordinates(getActor(), out.setZero());
    }

    /**
     * Scrolls so that the actor, a descendant of the scrolled content, sits in the vertical centre.
     */
    public void centerActorY (Actor actor) {
        getActorGlobalCoordinates(actor, tmp);
        // Only vertical centring is asked for. The horizontal position is just kept in view.
        scrollTo(tmp.x, tmp.y, actor.getWidth(), actor.getHeight(), false, true);
    }
}
