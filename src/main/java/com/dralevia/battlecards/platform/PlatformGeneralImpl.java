/*
 * Answers Android device and platform queries for the shared game code and runs two UI actions:
 * the Play in-app review flow and an update dialog. inject must run first: it stores the launcher
 * used by later calls and asynchronously requests a ReviewInfo, which showRatePopup needs before
 * it does anything. getCountry walks a chain of sources, the SIM, then the network or CDMA home
 * operator, then the device locale, and returns a lowercase two-letter code or an empty string.
 */
package com.dralevia.battlecards.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.badlogic.gdx.Gdx;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlatformGeneralImpl implements IPlatformGeneral<AndroidLauncher> {


    /**
     * Null until the review request succeeds; showRatePopup does nothing while it is null.
     */
    private ReviewInfo taskResult;
    private ReviewManager manager;

    private AndroidLauncher androidLauncher;

    @Override
    public void dispose() {

    }

    @Override
    public void inject (AndroidLauncher application) {
        androidLauncher = application;

        manager = ReviewManagerFactory.create(application.getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // On failure the popup simply stays unavailable; only a debug log is written.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    taskResult = task.getResult();
                } else {
                    Log.d("Review Popup", task.getException().getMessage());
                    // There was some problem, continue regardless of the result.
                }
            }
        });

    }

    @Override
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it; the check is
        // case-sensitive. E.g. maker "samsung" with model "SM-G900" gives "Samsung SM-G900".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest; null or empty input gives an empty
     * string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Android reports no notch here, and getNotchSize returns zero to match.
     */
    @Override
    public boolean hasNotch() {
        return false;
    }

    /**
     * Reads the CDMA home operator system property, takes its first three digits as a mobile
     * country code and maps a fixed set of them to uppercase ISO country codes. E.g. "310004"
     * gives 310, which maps to "US". Unlisted codes, a value shorter than three characters and any
     * caught reflection failure all give null.
     */
    private static String getCDMACountryIso() {
        String result = null;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection;
            // passing the Class object as receiver is ignored because get is static.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String home = (String)get.invoke(c, "ro.cdma.home.operator.numeric");
            if ((home != null) && (home.length() >= 3)) {
                String mcc = home.substring(0, 3);
                int mccInt = Integer.parseInt(mcc);
                switch (mccInt) {
                    case 330:
                        result = "PR";
                        break;
                    case 310:
                    case 311:
                    case 312:
                    case 316:
                        result = "US";
                        break;
                    case 460:
                        result = "CN";
                        break;
                    case 455:
                        result = "MO";
                        break;
                    case 450:
                        result = "KR";
                        break;
                    case 634:
                        result = "SD";
                        break;
                    case 414:
                        result = "MM";
                        break;
                    case 619:
                        result = "SL";
                        break;
                    case 232:
                        result = "AT";
                        break;
                    case 255:
                        result = "UA";
                        break;
                    case 204:
                        result = "NL";
                        break;
                    case 262:
                        result = "DE";
                        break;
                    case 247:
                        result = "LV";
                        break;
                    case 283:
                        result = "AM";
                        break;
                    case 434:
                        result = "UZ";
                        break;
                }
            }
        }
        catch (ClassNotFoundException ignored) {
        }
        catch (NoSuchMethodException ignored) {
        }
        catch (IllegalAccessException ignored) {
        }
        catch (InvocationTargetException ignored) {
        }
        catch (NullPointerException ignored) {}
        return result;
    }

    @Override
    public int getNotchSize() {
        return 0;
    }

    @Override
    public String getPlatformName () {
        return "Android";
    }

    @Override
    public void showRatePopup () {
        // Does nothing until inject's review request has succeeded; the completion listener
        // ignores the outcome.
        if(taskResult != null)
            manager.launchReviewFlow(androidLauncher, taskResult)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
    }

    @Override
    public String getNotificationId(){
       return androidLauncher.getNotificationId();
    }

    @Override
    public void showVersionUpdateDialog() {

        // Dialog views must be built on the UI thread, so the whole setup is posted there.
        androidLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(androidLauncher);

                View view = androidLauncher.getLayoutInflater().inflate(R.layout.alert_dialog, null);
                builder.setView(view);
                Button btn_update = view.findViewById(R.id.btn_update);

                final AlertDialog dialog = builder.create();
                // Touching outside does not close it; the update button dismisses it and opens the
                // store page through Gdx.net.
                dialog.setCanceledOnTouchOutside(false);
                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.dralevia.battlecards");
                    }
                });
                dialog.show();
            }
        });


    }

    @Override
    public Platform getPlatform() {
        return Platform.ANDROID;
    }

    @Override
    public String getCountry() {
        // Sources are tried in order and the first two-letter answer wins: SIM country, then the
        // CDMA property or network country, then the first configured locale; each is lowercased,
        // e.g. CDMA "US" becomes "us".
        TelephonyManager telephonyManager = (TelephonyManager)androidLauncher.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String countryId = telephonyManager.getSimCountryIso();
            if ((countryId != null) && (countryId.length() == 2))
                return countryId.toLowerCase();
            String telephonyCountryId = null;
            // CDMA phones use the home operator property instead of the network country.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                telephonyCountryId = getCDMACountryIso();
            }
            else {
                telephonyCountryId = telephonyManager.getNetworkCountryIso();
            }
            if ((telephonyCountryId != null) && (telephonyCountryId.length() == 2)) {
                return telephonyCountryId.toLowerCase();
            }
        }
        String configurationCountry = "";
        // API 24 added a locale list; older versions read the single locale field.
        if (Build.VERSION.SDK_INT >= 24)
            configurationCountry = androidLauncher.getResources().getConfiguration().getLocales().get(0).getCountry();
        else {
            configurationCountry = androidLauncher.getResources().getConfiguration().locale.getCountry();
        }
        if ((configurationCountry != null) && (configurationCountry.length() == 2)) {
            return configurationCountry.toLowerCase();
        }
        // Empty string, not null, when no source yields two letters.
        return "";
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getMainBundlePath() {
        // There is no bundle path on Android, so callers get null.
        return null;
    }
}
