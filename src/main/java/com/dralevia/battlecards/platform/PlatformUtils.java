/*
 * Creates the platform feature objects the game reaches through the accessor methods here, one
 * field per feature. The constructor builds each one by reflection from a fixed package name, so a
 * build only has to supply implementation classes with those names. The launcher then passes
 * itself to inject, which hands the same host to every feature and keeps the screen on. Features
 * that bind to the host, such as the web view, need inject to have run before they are used.
 */
package com.dralevia.battlecards.platform;

import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.battlecards.ads.IAds;
import com.dralevia.battlecards.utils.IWebView;
import com.dralevia.battlecards.utils.keyboard.IKeyboardHandler;

public class PlatformUtils<T> implements LauncherInjectable<T> {


    private IBilling billing;
    private IAppsFlyer appsFlyer;
    private IKeyboardHandler keyboardHandler;

    private IClipboard clipboard;
    private IFirebase firebase;
    private IRemoteConfig remoteConfig;
    private INotificationHandler notificationHandler;

    private IWebView webView;


    public IKeyboardHandler Keyboard() {
        return keyboardHandler;
    }

    private IPlatformGeneral misc;

    private IAds ads;

    public PlatformUtils() {
        createInstances();

    }

    // Platform implementations are loaded by class name
    public void createInstances(){
        try {
            // Each name is the package prefix joined to the implementation name, so the class must
            // exist in exactly that package and have a no-argument constructor.
            ads = (IAds) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "AdsImpl"));
            billing = (IBilling) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "BillingImpl"));
            misc = (IPlatformGeneral) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "PlatformGeneralImpl"));
            appsFlyer = (IAppsFlyer) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "AppsFlyerImpl"));
            keyboardHandler = (IKeyboardHandler) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "KeyboardHandlerImpl"));
            clipboard = (IClipboard) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "ClipboardImpl"));
            firebase = (IFirebase) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "FirebaseImpl"));
            remoteConfig = (IRemoteConfig) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "RemoteConfigImpl"));
            notificationHandler = (INotificationHandler) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "NotificationHandlerImpl"));
            webView = (IWebView) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.battlecards.platform." + "WebViewImpl"));
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void inject(T service) {
        // Every feature receives the same host. The final cast requires the host to also implement
        // Service; otherwise a ClassCastException is thrown after all the features have been
        // injected.
        ads.inject(service);
        billing.inject(service);
        misc.inject(service);
        appsFlyer.inject(service);
        keyboardHandler.inject(service);
        clipboard.inject(service);
        firebase.inject(service);
        remoteConfig.inject(service);
        notificationHandler.inject(service);
        webView.inject(service);
        ((Service) service).keepScreenOn(true);

    }

    public IAds Ads() {
        return ads;
    }

    public IBilling Billing() {
        return billing;
    }

    public IPlatformGeneral Misc() {
        return misc;
    }

    public IAppsFlyer AppsFlyer() {return appsFlyer; }

    public IClipboard Clipboard() {
        return clipboard;
    }

    public IWebView WebView() {
        return webView;
    }

    @Override
    public void dispose() {
        // Features are released in the same order they were created.
        ads.dispose();
        billing.dispose();
        misc.dispose();
        appsFlyer.dispose();
        keyboardHandler.dispose();
        clipboard.dispose();
        notificationHandler.dispose();
        webView.dispose();
    }

    public IFirebase Firebase() {
        return firebase;
    }

    public IRemoteConfig RemoteConfig() {
        return remoteConfig;
    }

    public INotificationHandler NotificationHandler() {
        return notificationHandler;
    }
}
