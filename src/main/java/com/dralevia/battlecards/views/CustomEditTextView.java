package com.dralevia.battlecards.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Text box of the keyboard overlay (layout keyboard). The back key closes the soft keyboard before
 * the activity sees it, so the box reports it to its BackPressedListener itself.
 */
public class CustomEditTextView extends EditText {

	private BackPressedListener backPressedListener;

	public CustomEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackPressedListener(BackPressedListener backPressedListener) {
		this.backPressedListener = backPressedListener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressedListener != null) {
			backPressedListener.onBackPressed(this);
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
