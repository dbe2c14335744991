/*
 * Shows a full-screen Android WebView over the game and routes the page's file-upload requests to
 * the system picker. inject must run first: it inflates the layout once and keeps it detached.
 * showPage then attaches the layout and loads a URL, while hide detaches it and runs the close
 * callback on the game thread. A file request from the page is held as a pending callback until
 * the storage permission result and the picker result arrive through onRequestPermissionsResult
 * and onActivityResult, which the activity must forward here.
 */
package com.dralevia.battlecards.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.R;
import com.dralevia.battlecards.utils.IWebView;

public class WebViewImpl implements IWebView<AndroidLauncher> {

    private Activity activity;
    private View webViewLayout;
    private WebView webView;
    private Runnable onClose;

    @Override
    public void inject(AndroidLauncher androidLauncher) {
        this.activity = androidLauncher;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent so it can be attached and removed repeatedly.
        // Without a parent the XML layout params are dropped, so full-size params are set just
        // below.
        webViewLayout = inflater.inflate(R.layout.webview_layout, null);
        webView = (WebView) webViewLayout.findViewById(R.id.webView);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewLayout.setLayoutParams(params);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Back closes the page and returns focus to the game view; every other key is
                // passed on to the page.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    ((AndroidGraphics)(Gdx.graphics)).getView().requestFocus();
                    hide();
                    return true;
                }
                return false;
            }
        });
        // The chrome client is what receives file-input requests from the page.
        webView.setWebChromeClient(new MyWebChromeClient(activity));

    }

    @Override
    public void showPage(String url, Runnable runnable) {
        // The callback is stored before the UI-thread work is queued, so a later hide runs the
        // callback passed to the most recent showPage.
        onClose = runnable;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling show again before hide reuses the view already added, since Android
                // rejects adding a view that already has a parent.
                if (webViewLayout.getParent() == null) {
                    activity.addContentView(webViewLayout, webViewLayout.getLayoutParams());
                }
                // JavaScript is switched on again before each load.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.requestFocus();
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void hide() {
        // Both steps run on the UI thread. The close callback is handed on to the libGDX thread,
        // and then the layout is removed from the activity's content root.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onClose.run();
                    }
                });
                (( ViewGroup) activity.findViewById(android.R.id.content)).removeView(webViewLayout);
            }
        });
    }

    /**
     * Request codes link results returned to the activity back to this class: this one for the
     * picker, and the storage permission code below for the permission dialog.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Pending page callback from the latest file request. It must be answered once, with a Uri
     * array or null, and then cleared so the page can ask again.
     */
    private ValueCallback<Uri[]> mUploadMessage;

    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient (Context context) {
            this.context = context;

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessage = filePathCallback;
            requestStoragePermission();
            // Returning true tells WebView that the app has taken the callback and will answer it.
            return true;
        }
    }

    private static final int STORAGE_PERMISSION_CODE = 123;

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With nothing pending, the result belongs to a request already answered, so it is
            // dropped.
            if (null == mUploadMessage) return;
            Uri result = null;
            // A pick returning RESULT_OK with data gives the page a one-element array, while a
            // cancelled pick, or OK with no data, answers null. Only intent.getData is read, so at
            // most one file is passed back.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
            } else {
                mUploadMessage.onReceiveValue(new Uri[]{result});
            }
            mUploadMessage = null;
        }
    }

    private void openFileExplorer() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to images that can be opened as streams.
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    private void requestStoragePermission() {
        // If the permission is already granted, the picker opens at once. Otherwise the system
        // dialog is shown and the picker waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            openFileExplorer();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        }
    }
    /**
     * Must be forwarded from the activity; if permission is denied the stored upload callback is
     * answered with null so the page can open the chooser again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first grant result is checked, which matches the single permission
            // requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileExplorer();
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }


    @Override
    public void dispose() {

    }
}
