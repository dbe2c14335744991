/*
 * Draws a full-stage dimming overlay through a custom shader, leaving a window open around a
 * chosen actor, rectangle or grid area, and swallows touches outside that window once the overlay
 * is fully opaque. The highlight entry points all end in setWindow, which stores a padded centre
 * and size for the shader and an unpadded rectangle for hit testing. A separate actor on the UI
 * stage carries the overlay alpha. enable, disable and animateHighlight run fade actions on it,
 * while draw and hit read its alpha every frame. disableSwipe and enableSwipe attach and detach a
 * listener that cancels touch-downs reaching this table.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.render.ShaderFlags;
import com.dralevia.battlecards.render.ShaderSourceProvider;
import com.dralevia.battlecards.render.SpriteShaderCompiler;
import com.dralevia.battlecards.view.cards.CardView;

public class TutorialConstraints extends Table {

    /**
     * Centre and padded size of the window in stage coordinates, sent to the shader as u_pos and
     * u_size.
     */
    private Vector2 position = new Vector2();
    private Vector2 size = new Vector2();

    /**
     * Scratch vectors that highlightActor and highlightGridArea overwrite on each call instead of
     * allocating.
     */
    protected Vector2 vec1 = new Vector2();
    protected Vector2 vec2 = new Vector2();
    protected Vector2 tmp = new Vector2();

    /**
     * Unpadded window with its lower-left corner as origin; hit returns null inside it so touches
     * reach the highlighted content underneath.
     */
    private Rectangle rect = new Rectangle();

    /**
     * Cancelling stops the event from propagating further, and returning true claims the
     * touch-down.
     */
    private ClickListener clickStopper = new ClickListener() {
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.cancel();
            return true;
        }
    };

    private ShaderProgram shaderProgram;

    /**
     * The sprite only supplies a stage-sized quad, so the picture comes from the shader and the
     * sprite colour.
     */
    private final Sprite sprite;
    /**
     * Its alpha is the overlay opacity; living on the stage lets the stage's act loop advance its
     * fade actions.
     */
    private Actor animateActor;
    /**
     * True from disable until enable is called, so a highlight requested during a fade-out
     * restarts the fade-in.
     */
    private boolean hiding;

    public TutorialConstraints () {

        String vertexShader = ShaderSourceProvider.resolveVertex("core/constraint").readString();
        String fragmentShader = ShaderSourceProvider.resolveFragment("core/constraint").readString();


        // With pedantic off, setting a uniform the shader lacks does not throw; compile failures
        // are only logged.
        ShaderProgram.pedantic = false;
        shaderProgram = SpriteShaderCompiler.getOrCreateShader("core/constraint", vertexShader, fragmentShader, new ShaderFlags());
        if (!shaderProgram.isCompiled()) {
            System.out.println(shaderProgram.getLog());
        }

        sprite = new Sprite();
        // The sprite takes the stage size at construction and is not resized afterwards.
        Stage stage = BattleCards.API().Game().getUIStage();
        sprite.setSize(stage.getWidth(), stage.getHeight());
        sprite.setTexture(new Texture(1, 1, Pixmap.Format.RGB888));

        animateActor = new Actor();
        animateActor.getColor().a = 0;
        stage.addActor(animateActor);


        // The overridden hit ignores this flag and decides touch handling from visibility, alpha
        // and the window.
        setTouchable(Touchable.disabled);
    }

    /**
     * Does not call super.draw, so children of this table are not drawn.
     */
    @Override
    public void draw (Batch batch, float parentAlpha) {
        // Ending first flushes earlier sprites with the previous shader; uniforms are set after
        // begin because begin binds the new shader.
        batch.end();
        ShaderProgram prevShader = batch.getShader();

        batch.setShader(shaderProgram);
        batch.begin();


        shaderProgram.setUniformf("u_pos", position.x, position.y);
        shaderProgram.setUniformf("u_size", size.x, size.y);
        shaderProgram.setUniformf("u_radius", 50f);

        // Opacity comes from the fade actor, and parentAlpha is not used.
        sprite.setColor(1, 1, 1, animateActor.getColor().a);

        sprite.draw(batch);

        // Switching shaders while drawing flushes the overlay under the constraint shader, so
        // later actors in this batch draw with the restored one.
        batch.setShader(prevShader);
        batch.flush();
    }


    public void highlightActor(Actor actor) {
        highlightActor(actor, 100f);
    }

    /**
     * Maps the actor's (0,0) and (width,height) corners to stage space. For an actor at (100,200)
     * sized 50x40, the centre is (125,220) and the shader size with margin 100 is 150x140.
     */
    public void highlightActor (Actor actor, float margin) {
        // Also re-enables while a fade-out is running.
        if (!isVisible() || hiding) {
            enable();
        }
        vec1.set(0, 0);
        actor.localToStageCoordinates(vec1);

        vec2.set(actor.getWidth(), actor.getHeight());
        actor.localToStageCoordinates(vec2);

        setWindow(vec1.x + (vec2.x - vec1.x) / 2f, vec1.y + (vec2.y - vec1.y) / 2f, vec2.x - vec1.x,
                vec2.y - vec1.y, margin);

    }

    public void setRect (float x1, float y1, float x2, float y2, float margin) {
        float w = x2 - x1;
        float h = y2 - y1;
        setWindow(x1 + w / 2f, y1 + h / 2f, w, h, margin);
    }

    /**
     * Margin enlarges only the shader window. With x=125, y=220, w=50, h=40 the hit rect is
     * (100,200,50,40), so taps in the padded band stay blocked.
     */
    public void setWindow (float x, float y, float w, float h, float margin) {
        position.set(x, y);
        size.set(w + margin, h + margin);
        rect.set(x - w / 2f, y - h / 2f, w, h);
    }

    /**
     * A zero-size rect means hit lets almost no touch through once the overlay is opaque.
     */
    public void removeWindow () {
        position.set(0, 0);
        size.set(0, 0);
        rect.set(0, 0, 0, 0);
    }

    /**
     * Already visible and not fading out means no change, so an ongoing fade-in is not restarted.
     */
    public void enable () {
        if (isVisible() && !hiding) return;
        hiding = false;
        animateActor.clearActions();
        // Restarting from transparent avoids a jump when interrupting a half-finished fade-out.
        animateActor.getColor().a = 0;
        setVisible(true);

        animateActor.addAction(Actions.fadeIn(.2f));


    }

    @Override
    public void setVisible (boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Hides at once, with no fade, and re-allows touches by removing the click stopper.
     */
    public void disableNow () {
        animateActor.clearActions();
        animateActor.getColor().a = 0;
        setVisible(false);

        enableSwipe();


    }

    public void disable () {
        // Set before the fade so enable sees the overlay as leaving; the run action hides it
        // unless enable clears the actions first.
        hiding = true;
        animateActor.clearActions();
        animateActor.addAction(Actions.sequence(Actions.fadeOut(.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
            }
        })));

        enableSwipe();

    }

    @Override
    public Actor hit (float x, float y, boolean touchable) {
        if (isVisible()) {
            // Touches pass through during fades; only a fully opaque overlay blocks.
            if (animateActor.getColor().a == 1) {


                if (rect.contains(x, y)) return null;

                return this;
            }
        }

        return null;
    }

    public void enableSwipe () {
        removeListener(clickStopper);
    }

    public void disableSwipe () {
        addListener(clickStopper);
    }

    /**
     * Tiles are fetched row first (y, x). The window spans from the start card's lower-left to the
     * end card's upper-right in stage space, and each tile must hold a card with a view.
     */
    public void highlightGridArea (int x1, int y1, int x2, int y2) {

        CardView startView = BattleCards.API().Data().getTile(y1, x1).getCard().getView();
        CardView endView = BattleCards.API().Data().getTile(y2, x2).getCard().getView();

        tmp.set(0, 0);

        startView.localToStageCoordinates(tmp);

        // Copied because tmp is overwritten for the end corner.
        Vector2 startPos = new Vector2(tmp);

        tmp.set(endView.getWidth(), endView.getHeight());

        endView.localToStageCoordinates(tmp);

        Vector2 endPos = new Vector2(tmp);

        setRect(startPos.x, startPos.y, endPos.x, endPos.y, 100f);

    }

    public void fadeOut() {
        disable();
    }

    /**
     * Runs fade-in 0.2s, hold 2s and fade-out 0.4s, then hides, 2.6s in all; it leaves the hiding
     * flag untouched.
     */
    public void animateHighlight (float x, float y, float w, float h) {

        setVisible(true);
        animateActor.getColor().a = 0;
        setWindow(x, y, w, h, 100f);

        animateActor.clearActions();

        animateActor.addAction(Actions.sequence(
                Actions.fadeIn(.2f),
                Actions.delay(2f),
                Actions.fadeOut(.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(false);
                    }
                })
        ));
    }
}
