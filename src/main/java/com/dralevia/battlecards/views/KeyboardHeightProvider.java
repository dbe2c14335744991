package com.dralevia.battlecards.views;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard: an invisible, full-height popup resizes with the keyboard, and the
 * part of the screen below its visible frame is the keyboard height. The observer hears every
 * change, with 0 when the keyboard has closed.
 */
public class KeyboardHeightProvider extends PopupWindow {

	public interface KeyboardHeightObserver {
		void onKeyboardHeightChanged(int height, int orientation);
	}

	private final Activity activity;
	private final View popupView;
	private final Rect frame = new Rect();
	private final Point screenSize = new Point();
	private KeyboardHeightObserver observer;
	private int keyboardHeight;

	public KeyboardHeightProvider(Activity activity) {
		super(activity);
		this.activity = activity;
		popupView = new View(activity);
		setContentView(popupView);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setWidth(0);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::measure);
	}

	/**
	 * Shows the popup once the activity's content view is attached to a window.
	 */
	public void start() {
		final View parent = activity.findViewById(android.R.id.content);
		parent.post(new Runnable() {
			@Override
			public void run() {
				if (!isShowing() && parent.getWindowToken() != null) {
					showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
				}
			}
		});
	}

	public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
		this.observer = observer;
	}

	public void close() {
		observer = null;
		dismiss();
	}

	private void measure() {
		popupView.getWindowVisibleDisplayFrame(frame);
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		int height = screenSize.y - frame.bottom;
		if (height == keyboardHeight) return;
		keyboardHeight = height;
		if (observer != null) {
			observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
		}
	}
}
