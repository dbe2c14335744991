/*
 * Draws a horizontal bar whose fill and "value/max" label follow a number, easing the shown fill
 * toward each new target. Subclasses supply the background, bar region, font and paddings through
 * the abstract getters, which build calls from the constructor, before any subclass fields are
 * set. The setters store the target and refresh the label. act then moves displayValue from
 * startValue to value over animDuration and clips barDrawable horizontally to displayValue over
 * maxValue.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;

public abstract class ProgressBar extends Table{

	protected ClippedNinePatchDrawable barDrawable;

	private boolean animateText;

	protected Table barTableContent;

	protected Table container;

	/**
	 * All three start at -1 until a setter runs; act raises a negative displayValue to 0 each
	 * frame.
	 */
	protected float maxValue = -1;
	protected float value = -1;
	protected float displayValue = -1;

	protected IntLabel label;

	protected Cell labelCell;

	private boolean animate = true;

	private String textOverride = null;
	private float startValue;
	private float timer;
	private StringBuilder stringBuilder = new StringBuilder();
	private final float animDuration = 0.45f;

	public ProgressBar() {

		build();
	}

	public void setAnimateText(boolean animate) {
		this.animateText = animate;
	}

	protected void build() {


		final Drawable backgroundDrawable = this.getBackgroundDrawable();

		Stack stack = new Stack();

		Table barTable = new Table();
		{
			barTableContent = new Table();
			barDrawable = new ClippedNinePatchDrawable(getBarRegion());

			barTableContent.setBackground(barDrawable);

			barTable.add(barTableContent).grow().pad(getPad());
		}

		Table labelTable = new Table();
		{
			label = new IntLabel("", BattleCards.API().Resources().getLabelStyle(this.getFontName()));
			// The label is padded by getLabelPadding on every side, with the top 10 less and the
			// right fixed at 20.
			labelCell = labelTable.add(label).pad(this.getLabelPadding()).padTop(this.getLabelPadding() - 10).grow().padRight(20);
		}


		container = new Table();
		{
			stack.add(barTable);
			stack.add(labelTable);

			container.add(stack).grow();
		}

		this.add(container).grow();
		this.pack();


		container.setBackground(backgroundDrawable);

		// The fill starts clipped to zero width, so nothing shows before the first act.
		barDrawable.setMaskScale(0f, 1f);





	}

	public void setValue(float value) {
		if(value < 0) value = 0;
		// Holds the new value truncated. The label is refreshed only when the integer part
		// changes: 3.2 to 3.7 keeps "3", but 3.7 to 4.1 rewrites it.
		int oldValueInt = (int) value;
			// The animation restarts from the value on screen rather than from the old target.
			this.startValue = displayValue;
			int val = (int)this.value;
			if(oldValueInt != val) {
				// The truncated value is stored first because updateLabel formats this.value; the
				// full float replaces it right after.
				this.value = oldValueInt;
				updateLabel();
			}

		this.value = value;

	}

	/**
	 * Skips the animation: the shown value and the target match at once, so act leaves
	 * displayValue alone, and the label is always refreshed.
	 */
	public void setValueNow(float value) {
		if(value < 0) value = 0;
		this.startValue = displayValue;
		this.value = value;
		this.displayValue = value;
		updateLabel();

	}

	public void setValueNow(int value) {
		if(value < 0) value = 0;

		this.startValue = displayValue;
		this.value = value;
		this.displayValue = value;
		updateLabel();
	}

	public void setValue(int value) {
		if(value < 0) value = 0;

		this.startValue = displayValue;
		if(value != this.value) {
			this.value = value;
			updateLabel();
		}else {
			this.value = value;
		}
	}

	public void setMaxValue(float maxValue) {
		if (maxValue != this.maxValue){
			this.maxValue = maxValue;
			updateLabel();
		}else{
			this.maxValue = maxValue;
		}

		// Lowering the max also pulls the shown value down to it.
		if (displayValue > maxValue){
			displayValue = maxValue;
		}
	}


	protected void updateLabel(){
		// A hidden label is never rewritten, so hideLabel also stops text updates; a text override
		// likewise keeps its text.
		if(!label.isVisible()) return;

		if (textOverride == null){
			// Shows the eased number when animateText is set and the target otherwise, e.g.
			// "7/10". The shared builder is emptied afterwards for reuse.
			stringBuilder.append((int) (animateText? displayValue : value)).append("/").append((int) maxValue);
			label.setText(stringBuilder.toString());
			stringBuilder.delete(0, stringBuilder.length());
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (!animate){
			displayValue = value;
		}

		if (displayValue != value){
			timer = timer + delta;

			if (timer < animDuration + 0.1) {

				// Linear easing: with startValue 0, value 10 and timer 0.225 the factor is 0.5,
				// giving 5. From 0.45 s on, the clamp yields the target itself.
				float interpolationFactor = MathUtils.clamp(timer / animDuration, 0, 1);

				displayValue = startValue + (value - startValue) * interpolationFactor;

				updateLabel();
			} else {
				timer = 0;
			}
		}else {
			timer = 0;
		}

		// Divides by the larger of maxValue and displayValue, so the mask scale stays at most 1;
		// 30 of 120 gives 0.25.
		float max = maxValue;

		if (displayValue > max){
			max = displayValue;
		}

		if (displayValue < 0) displayValue = 0;

		barDrawable.setMaskScale(displayValue / max, 1f);
	}

	public void hideLabel(){
		label.setVisible(false);
	}

	public void setTextOverride(String text){
		this.textOverride = text;

		label.setText(text);
	}

	public void setTextOverride(I18NKeys texts){
		this.textOverride = texts.getValue();

		label.setText(texts);
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	protected abstract Drawable getBackgroundDrawable();

	protected abstract TextureAtlas.AtlasRegion getBarRegion ();

	protected abstract String getFontName();

	protected abstract float getLabelPadding();

	protected abstract float getPad();

	/**
	 * Returns the target, not the animated displayValue.
	 */
	public float getValue() {
		return value;
	}
}
