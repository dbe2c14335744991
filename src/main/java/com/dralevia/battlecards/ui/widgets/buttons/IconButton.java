/*
 * An abstract toggle button that subclasses set up through build: two images stacked in one Stack,
 * of which setPressed shows exactly one. Each click flips the pressed state, while touchDown and
 * touchUp shrink the stack to 80% and restore it. draw swaps the table background between the base
 * drawable and its "-pressed" variant as the listener reports a visual press, and keeps the
 * stack's scale negative while flipped.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;

public abstract class IconButton extends Table {

    protected Drawable backgroundDrawable;
    protected Drawable backgroundPressedDrawable;
    private ClickListener clickListener;
    private Stack iconStack;

    protected Image icon;
    protected Image pressedIcon;

    private boolean pressed;

    private boolean isFlipped = false;

    /**
     * With a null or empty background name both background drawables stay null, and draw then sets
     * a null background, so the button shows only its icons.
     */
    protected void build(String backgroundDrawableName, String iconName, String pressedIconName, float iconSize, float padding) {

        if(backgroundDrawableName != null && !backgroundDrawableName.equals("")) {
            backgroundDrawable = BattleCards.API().Resources().obtainDrawable(backgroundDrawableName);
            backgroundPressedDrawable = BattleCards.API().Resources().obtainDrawable(backgroundDrawableName + "-pressed");
            setBackground(backgroundDrawable);
        }
        icon = new Image(BattleCards.API().Resources().getUIRegion(iconName));

        pressedIcon = new Image(BattleCards.API().Resources().getUIRegion(pressedIconName));
        pressedIcon.setVisible(false);

        icon.setScaling(Scaling.fit);
        pressedIcon.setScaling(Scaling.fit);

        // -1 means use the icon's own width
        if(iconSize == -1) iconSize = icon.getWidth();

        iconStack = new Stack();
        // Centering the origin makes the 0.8 touch scale shrink the icons toward their middle
        // rather than toward the bottom-left corner.
        iconStack.setOrigin(iconSize / 2, iconSize / 2);

        iconStack.add(icon);
        iconStack.add(pressedIcon);


        add(iconStack).size(iconSize).pad(padding);
        pack();

        setTouchable(Touchable.enabled);

        addListener(clickListener = new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // clicked fires only after a press and release over the button, so dragging off it
                // does not toggle; calling setPressed directly changes the icons without any
                // click.
                setPressed(!pressed);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A Group's scale only applies while transform is on, so transform is enabled just
                // for the length of the press.
                iconStack.setTransform(true);
                iconStack.setScale(0.8f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The scale is reset after super so the listener's own release handling, including
                // clicked, runs first.
                super.touchUp(event, x, y, pointer, button);
                iconStack.setScale(1);
                iconStack.setTransform(false);
            }
        });
    }

    protected void build(String backgroundDrawableName, String iconName, float iconSize, float padding) {
        // Uses the same region for both images, so toggling changes the pressed flag but not how
        // the icon looks.
        build(backgroundDrawableName, iconName, iconName, iconSize, padding);
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean newState) {
        pressed = newState;
        icon.setVisible(!newState);
        pressedIcon.setVisible(newState);
    }

    public void setFlip(boolean isFlipped) {
        this.isFlipped = isFlipped;
    }

    public Image getImage() {
        return icon;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(isFlipped){
            // The scale is kept negative while isFlipped is true, so the icon stays flipped.
            iconStack.setScale(-Math.abs(iconStack.getScaleX()), -Math.abs(iconStack.getScaleY()));
        }

        if (clickListener.isVisualPressed()) {
            setBackground(backgroundPressedDrawable);
        } else {
            setBackground(backgroundDrawable);
        }
    }

}
