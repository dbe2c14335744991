/*
 * Shows an integer on a bar with icons and can count up or down to a new value. setValueWithAnim
 * records a target and act moves the shown number toward it each frame, while setValue jumps to
 * the value at once. Subclasses give the bar width, the icon layer and updateValue. They must set
 * addButton before disable or enable is used.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public abstract class AddableValueWidget extends Table {


    protected Image bg;
    protected AddButton addButton;

    protected Label valueLabel;

    protected int value;

    private int displayValue;

    private int startValue;

    /**
     * Seconds since the current count started. It only rises while the shown number differs from
     * value, and it goes back to zero on the first frame they match.
     */
    private float timer;
    private final float animDuration = 0.45f;

    public AddableValueWidget () {
        build();
    }

    protected void build () {

        Stack stack = new Stack();

        Table barTable = new Table();

        Table iconTable = buildIconsTable();

        barTable.add(bg = new Image(BattleCards.API().Resources().obtainDrawable("bar-bg"))).width(getBarWidth()).height(68f).left().expandX();

        Table labelsTable = buildLabelTable();

        // The stack order puts the bar at the back, the number over it and the icon layer in
        // front.
        stack.add(barTable);
        stack.add(labelsTable);
        stack.add(iconTable);

        add(stack);

        pack();
    }

    protected Table buildLabelTable () {
        Table labelsTable = new Table();

        valueLabel = new IntLabel("3500", BattleCards.API().Resources().getLabelStyle("selawk36"));

        valueLabel.setAlignment(Align.right);

        labelsTable.add(valueLabel).expand().growX().center().padRight(50f).padBottom(15f);
        return labelsTable;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (displayValue != value) {
            timer += delta;

            // Counts linearly from startValue to value over animDuration. Going from 100 to 200,
            // progress at 0.225 s is 0.5, so 150 is shown. From 0.45 s progress is clamped to 1,
            // which gives exactly value, and once 0.55 s has passed the else branch sets value
            // outright.
            if (timer < animDuration+0.1f) {
                float progress = MathUtils.clamp(timer / animDuration, 0f, 1f);
                int displayedValue = startValue + (int) (progress * (value - startValue));
                this.displayValue = displayedValue;

                visuallyUpdateValue(displayValue);
            } else {
                this.displayValue = value;
                visuallyUpdateValue(displayValue);
            }
        } else {
            timer = 0; // target reached, ready for the next animation
        }
    }



    abstract float getBarWidth ();

    abstract Table buildIconsTable ();

    public abstract void updateValue (boolean animated, boolean force);

    public void setValueWithAnim(int value) {
        this.value = value;
        // The timer is not reset here. A new target set mid-count therefore starts from the number
        // on screen but keeps the time already run.
        startValue = this.displayValue;
    }

    public void setValue (int value) {
        this.value = value;
        startValue = this.displayValue;

        this.displayValue = value;
        visuallyUpdateValue(value);
    }

    private void visuallyUpdateValue (int value) {
        valueLabel.setText(value);

        // Zero and above draw white; negative numbers draw blood red.
        if (value >= 0) {
            valueLabel.setColor(Color.WHITE);
        } else {
            valueLabel.setColor(GameColors.BLOOD_RED);
        }
    }

    public int getValue () {
        return value;
    }

    public void disable () {
        addButton.setVisible(false);
    }

    public void enable () {
        addButton.setVisible(true);
    }
}
