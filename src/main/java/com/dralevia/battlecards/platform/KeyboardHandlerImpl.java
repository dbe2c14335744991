/*
 * Shows the Android soft keyboard for a libGDX game by adding an inflated overlay with an edit box
 * to the activity and feeding typed text back to a KeyboardFeedbackInterface. The work hops
 * threads: showKeyboard posts to the libGDX thread to read the listener's text, then
 * requestKeyboard posts to the UI thread to attach the overlay and raise the IME. The done action,
 * Enter, a back press and a keyboard height of zero all end in hideKeyboard, which hands the final
 * text to the listener on the libGDX thread and detaches the overlay on the UI thread. init,
 * reached through inject, must run before any other call.
 */
package com.dralevia.battlecards.platform;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.R;
import com.dralevia.battlecards.utils.keyboard.IKeyboardHandler;
import com.dralevia.battlecards.utils.keyboard.KeyboardFeedbackInterface;
import com.dralevia.battlecards.views.BackPressedListener;
import com.dralevia.battlecards.views.CustomEditTextView;
import com.dralevia.battlecards.views.KeyboardHeightProvider;

public class KeyboardHandlerImpl implements IKeyboardHandler<AndroidLauncher> {

    private Activity activity;

    private View keyboardView;
    /**
     * Written on the UI thread but read from others, hence volatile; true from when the overlay is
     * added until the hide runnable has removed it.
     */
    private volatile boolean keyboardShown;
    private CustomEditTextView textBox;
    private KeyboardHeightProvider keyboardHeightProvider;
    private KeyboardHeightProvider.KeyboardHeightObserver observer;
    /**
     * Listener for the current session; null between sessions, so text changes and hides then
     * reach no one.
     */
    private KeyboardFeedbackInterface keyboardFeedbackTextField;

    public void init (Activity activity){
        this.activity = activity;

        // Inflated without a parent, so layout params are set by hand; addContentView later reuses
        // them.
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService( activity.LAYOUT_INFLATER_SERVICE );
        keyboardView = inflater.inflate( R.layout.keyboard, null );
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        keyboardView.setLayoutParams(params);

        textBox = (CustomEditTextView) keyboardView.findViewById(R.id.keyboardTextBox);
        textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textBox.setBackPressedListener(new BackPressedListener() {
            @Override
            public void onBackPressed(CustomEditTextView customEditTextView) {
                hideKeyboard();
            }
        });

        textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        textBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the whole current text on every change, not just the delta, and nothing
                // while no listener is set.
                if(keyboardFeedbackTextField != null) {
                    keyboardFeedbackTextField.completedMessage(textBox.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        textBox.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the ACTION_DOWN half of an Enter press hides, so one press does not act
                // twice.
                if (event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_ENTER)
                {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        keyboardHeightProvider = new KeyboardHeightProvider(activity);
        observer = new KeyboardHeightProvider.KeyboardHeightObserver() {
            @Override
            public void onKeyboardHeightChanged(int height, int orientation) {
                // A positive height resizes the container to keyboard plus edit box, e.g. 700 +
                // 120 gives 820 pixels; zero means the system closed the keyboard, so the session
                // ends as well.
                if(height > 0) {
                    View view = keyboardView.findViewById(R.id.keyboard);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.height = height + textBox.getHeight();
                    view.setLayoutParams(layoutParams);

                } else {
                    hideKeyboard();

                    // Focus goes back to the libGDX view so game input resumes, except while a
                    // view with id webView is present.
                    if (activity.findViewById(R.id.webView) == null)
                        ((AndroidGraphics) Gdx.graphics).getView().requestFocus();
                }
            }
        };
        keyboardHeightProvider.setKeyboardHeightObserver(observer);
        keyboardHeightProvider.start();
    }

    @Override
    public void inject(AndroidLauncher application) {
        init(application);
    }

    @Override
    public void showKeyboard(boolean showInputBox, KeyboardFeedbackInterface textFieldListener) {
        // Cleared at once so the previous listener stops getting text updates; requestKeyboard
        // sets the new one.
        keyboardFeedbackTextField = null;

        final boolean showInputBoxPar = showInputBox;
        final KeyboardFeedbackInterface textFieldListenerPar = textFieldListener;
        // The listener's text and flags are read on the libGDX thread, and textFieldListener must
        // not be null since it is dereferenced there.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                requestKeyboard(showInputBoxPar, textFieldListenerPar, textFieldListenerPar.getText(), textFieldListenerPar.shouldShowCurrentText());
            }
        });
    }

    private void requestKeyboard(boolean showInputBox, KeyboardFeedbackInterface textFieldListener, CharSequence currentText, boolean shouldShowCurrentText)
    {
        final boolean showInputBoxPar = showInputBox;
        final KeyboardFeedbackInterface textFieldListenerPar = textFieldListener;
        final CharSequence currentTextPar = currentText;
        final boolean shouldShowCurrentTextPar = shouldShowCurrentText;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Without the input box the edit box gets zero height, so only the keyboard shows
                // while typing still goes into it.
                if(showInputBoxPar) {
                    textBox.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    textBox.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                }

                // The guard stops a second show while the overlay is up from adding it twice.
                if(!keyboardShown) {
                    keyboardShown = true;
                    activity.addContentView(keyboardView, keyboardView.getLayoutParams());
                }

                // set requested input
                int type = InputType.TYPE_CLASS_TEXT;
                if(textFieldListenerPar.getType().equals(KeyboardFeedbackInterface.KeyboardType.NUMERIC)) type = InputType.TYPE_CLASS_NUMBER;
                textBox.setInputType(type);

                if(shouldShowCurrentTextPar)
                    textBox.setText(currentTextPar);
                else
                    textBox.setText("");

                // Puts the cursor after the last character.
                textBox.setSelection(textBox.getText().length());

                textBox.setImeOptions(EditorInfo.IME_ACTION_DONE
                                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                textBox.setRawInputType(1);
                textBox.requestFocus();

                InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(textBox, InputMethodManager.SHOW_FORCED);
            }
        });
        keyboardFeedbackTextField = textFieldListenerPar;
    }


    @Override
    public void hideKeyboard() {
        if(!keyboardShown) return;
        String keyboardText = textBox.getText().toString();
        // Text and listener are taken and the field cleared before posting, so even if a second
        // trigger arrives before the UI runnable resets keyboardShown, the listener gets its
        // callbacks only once.
        final KeyboardFeedbackInterface listener = keyboardFeedbackTextField;
        keyboardFeedbackTextField = null;
        // completedMessage and then hideKeyboard, both with the same final text, run on the libGDX
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if(listener == null) return;
                listener.completedMessage(keyboardText);
                listener.hideKeyboard(keyboardText);
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(textBox.getWindowToken(), 0);

                ViewParent parent = keyboardView.getParent();
                if(parent!=null&&parent instanceof ViewGroup)
                {
                    ((ViewGroup)parent).removeView(keyboardView);
                }
                // setText here fires onTextChanged, but the listener is already null, so nothing
                // is reported.
                textBox.setSelection(0);
                textBox.setText("");
                textBox.clearFocus();

                // Turns false only after the overlay has been removed, so a show in between does
                // not add it twice.
                keyboardShown = false;
            }
        });

    }

    @Override
    public void onPause() {
        // Detaching the observer while paused keeps height changes from hiding the keyboard;
        // onResume reattaches the same observer.
        keyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    public void onResume() {
        keyboardHeightProvider.setKeyboardHeightObserver(observer);
    }

    @Override
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void dispose() {
        // The height provider is closed on the UI thread while the fields are nulled right away,
        // so the handler cannot be used again without another init.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.close();
            }
        });

        keyboardFeedbackTextField = null;
        activity = null;
        textBox = null;
        keyboardShown = false;

    }
}
