/*
 * Connects the game to the AppsFlyer attribution SDK. inject initialises the SDK with the
 * conversion listener, starts tracking and registers a listener for purchase-validation results. A
 * successful conversion callback fills the install source, medium, campaign and attribution link,
 * using fallbacks where values are missing, and then marks and saves a local flag. Success and
 * failure of the conversion callback both fire PlatformReadyEvent. handlePurchase forwards Play
 * receipts for validation, and sendEvent relays game analytics events with every value converted
 * to a string.
 */
package com.dralevia.battlecards.platform;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.BATTLECARDS_BUILD;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.PlatformReadyEvent;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerImpl implements IAppsFlyer<AndroidLauncher> {

    private static final String SAVED_REFERRER_PARAMS = "savedReferrerParams";

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private static final String LOG_TAG = "APPSFLYER_LOG";

    private String source;
    private final String utmSourceKey = "media_source";
    
    private String medium;
    private final String utmMediumKey = "medium";
    
    private String campaign;
    private final String utmCampaignKey = "campaign";

    private String attributionLink;
    private final String afStatusKey = "af_status";
    private final String af_rKEy = "af_r";

    private AndroidLauncher launcher;
    private Map<String, Object> adaptedParams = new HashMap<>();

    private final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            for (String attr: conversionData.keySet()) {
                Log.d(LOG_TAG, "conversion data succeeded, attribute: " + attr + " = " + conversionData.get(attr));
            }

            // Values are cast to String, so a non-string value under any of these keys throws
            // ClassCastException.
            source = (String) conversionData.get(utmSourceKey);
            medium = (String) conversionData.get(utmMediumKey);
            campaign = (String) conversionData.get(utmCampaignKey);
            attributionLink = (String) conversionData.get(af_rKEy);

            // When media_source is absent, the af_status value becomes the source, and that value
            // may itself be null.
            String source1 = (String) conversionData.get(afStatusKey);
            if(source == null){
                source = source1;
            }
            // Medium, campaign and link get fixed text defaults, so after a successful conversion
            // only source can remain null.
            if(medium == null){
                medium = "No Medium";
            }
            if(campaign == null){
                campaign = "No Campaign";
            }
            if(attributionLink == null){
                attributionLink = "No link";
            }
            // The flag is set right away, but the save is posted to the libGDX thread.
            BattleCards.API().Local().set(SAVED_REFERRER_PARAMS, true);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    BattleCards.API().Local().save();
                }
            });
            Log.d(LOG_TAG, "onConversionDataSuccess: " + source + " " + medium + " " + campaign + " " + attributionLink);
            EventManager.quickFire(PlatformReadyEvent.class);
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d(LOG_TAG, "error getting conversion data: " + errorMessage);
            // Firing here as well means PlatformReadyEvent fires whether or not conversion data
            // arrives.
            EventManager.quickFire(PlatformReadyEvent.class);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attr: attributionData.keySet()) {
                Log.d(LOG_TAG, "on app opened, attribute: " + attr + " = " + attributionData.get(attr));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d(LOG_TAG, "error onAttributionFailure: " + errorMessage);
        }
    };

    @Override
    public void inject(AndroidLauncher application) {
        launcher = application;

        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, application);
        AppsFlyerLib.getInstance().start(application);

        AppsFlyerLib.getInstance().registerValidatorListener(application, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d(LOG_TAG, "In App purchase validation succeed");
            }

            @Override
            public void onValidateInAppFailure(String data) {
                Log.d(LOG_TAG, "error onValidateInAppFailure: " + data);
            }
        });
    }

    @Override
    public void handlePurchase(IPurchase purchase, String price, String currency) {
        HashMap<String, String> additionalParameters = new HashMap<String, String>();

        String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

        // The cast comes before the debug check, so any IPurchase that is not an
        // AndroidPurchaseWrapper throws ClassCastException, even in debug builds.
        AndroidPurchaseWrapper purchaseWrapper = (AndroidPurchaseWrapper) purchase;

        // Debug builds skip receipt validation and logging entirely.
        if(BATTLECARDS_BUILD.isDebugMode()) return;

        // The Play signature and original purchase JSON are sent with the price and currency; the
        // additional-parameters map is empty.
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(launcher.getContext(),
                base64EncodedPublicKey,
                purchaseWrapper.getSignature(),
                purchaseWrapper.getOriginalJson(),
                price,
                currency,
                additionalParameters);
    }

    /**
     * These getters return null until onConversionDataSuccess has run.
     */
    @Override
    public String getInstallReferrerSource() {
        return source;
    }
    @Override
    public String getInstallReferrerMedium() {
        return medium;
    }

    @Override
    public String getInstallReferrerCampaign() {
        return campaign;
    }

    @Override
    public void sendEvent(String eventName, ObjectMap<String, Object> params) {
        // adaptedParams is one reused map, cleared on each call, so keys from an earlier event do
        // not leak into this one. Each value goes through toString, so an Integer 3 is sent as
        // "3", and a null value throws NullPointerException.
        adaptedParams.clear();
        for (String key: params.keys()) {
            adaptedParams.put(key, params.get(key).toString());
        }
        AppsFlyerLib.getInstance().logEvent(launcher, eventName, adaptedParams);
    }


    @Override
    public void start(AndroidLauncher application) {
        // Replaces the stored launcher and starts tracking again without re-running init.
        this.launcher = application;
        AppsFlyerLib.getInstance().start(launcher);
    }

    @Override
    public void dispose() {

    }
}
