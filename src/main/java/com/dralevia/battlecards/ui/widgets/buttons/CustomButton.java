/*
 * A clickable Table whose background follows its state: the base drawable, its "-pressed" variant
 * while the ClickListener reports a visual press, or "btn-disabled" when disabled. build loads the
 * drawable pair and attaches the listener, and draw picks the background every frame from that
 * pair and the enabled flag.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.battlecards.BattleCards;

public class CustomButton extends Table {
    private Drawable btnBackground;
    private Drawable btnBackgroundPressed;

    private ClickListener clickListener;

    private boolean isEnabled = true;

    /**
     * Builds nothing; a subclass must call build before the first draw, because draw reads
     * clickListener.
     */
    public CustomButton() {
    }

    public CustomButton(String drawableBaseName) {
        build(drawableBaseName);
    }

    /**
     * The pressed drawable is found by suffix, e.g. "btn-green" gives "btn-green-pressed"; making
     * the table touchable lets the listener receive input.
     */
    protected void build(String drawableBaseName) {
        btnBackground = BattleCards.API().Resources().obtainDrawable(drawableBaseName);
        btnBackgroundPressed = BattleCards.API().Resources().obtainDrawable(drawableBaseName + "-pressed");
        setBackground(btnBackground);
        setTouchable(Touchable.enabled);

        addListener(clickListener = new ClickListener());
    }

    protected void setBackgroundDrawable(String drawableBaseName) {
        btnBackground = BattleCards.API().Resources().obtainDrawable(drawableBaseName);
        btnBackgroundPressed = BattleCards.API().Resources().obtainDrawable(drawableBaseName + "-pressed");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The background is chosen after drawing, so a new press, enabled state or drawable pair
        // shows from the next frame.
        super.draw(batch, parentAlpha);
        if (isEnabled) {
            if (clickListener.isVisualPressed()) {
                setBackground(btnBackgroundPressed);
            } else {
                setBackground(btnBackground);
            }
        } else {
            setBackground(BattleCards.API().Resources().obtainDrawable("btn-disabled"));
        }
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
