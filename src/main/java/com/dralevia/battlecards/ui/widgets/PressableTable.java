/*
 * Table that shrinks to 95% on touch down and springs back after release. The touch listener only
 * sets flags. draw checks them each frame and starts the restore once the shrink has finished and
 * the touch has ended, so a quick tap still plays the full shrink first. Transform is on only
 * while scaling and is turned off one second after the restore.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class PressableTable extends Table {

    private boolean finishedTouchDown;
    private boolean touchUp;

    /**
     * When false, draw never restores the scale, so the table stays shrunk. The flags stay set,
     * and the restore runs once this is true again.
     */
    protected boolean toggle = true;

    public PressableTable() {

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Scale is only drawn while transform is on, so it is switched on before scaleTo
                // starts.
                addAction(sequence(run(() ->{
                    PressableTable.this.setTransform(true);
                }),scaleTo(.95f, .95f, .16f, Interpolation.swingIn), run(() -> {
                    finishedTouchDown = true;
                })));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                PressableTable.this.touchUp = true;
            }
        });

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(toggle) {
            if (touchUp) {
                // Both flags are cleared before the action is queued, so the restore starts only
                // once for each press.
                if (finishedTouchDown) {
                    finishedTouchDown = false;
                    touchUp = false;
                    addAction(sequence(run(() -> {
                        PressableTable.this.setTransform(true);
                    }), scaleTo(1f, 1f, .1f, Interpolation.swingOut), delay(1f), run(() -> {
                        PressableTable.this.setTransform(false);
                    })));
                }
            }
        }


    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the scaling pivot on the table's alignment point after every resize.
        setOrigin(getAlign());
    }
}
