/*
 * Wraps the Firebase Remote Config singleton so the game can read configuration values by key.
 * Construction sets a one-hour minimum fetch interval, starts a fetch-and-activate, and registers
 * in-app defaults taken from RemoteConfigValue. On a successful fetch a flag is set and
 * RemoteConfigFetchedEvent is fired on the libGDX thread. Game code can poll hasFetched or listen
 * for that event before relying on fetched values.
 */
package com.dralevia.battlecards.platform;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.RemoteConfigFetchedEvent;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigImpl implements IRemoteConfig<AndroidLauncher> {

    private final FirebaseRemoteConfig firebaseRemoteconfig;
    private boolean fetched;


    public RemoteConfigImpl () {

        firebaseRemoteconfig = FirebaseRemoteConfig.getInstance();

        // With 3600 seconds, a fetch requested within an hour of the last successful one is
        // answered from the cached values instead of the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        firebaseRemoteconfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteconfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // On failure, fetched stays false and no event fires, while the getters keep
                // returning defaults or earlier activated values.
                if (task.isSuccessful()) {

                    fetched = true;

                    // Task listeners do not run on the libGDX render thread, so the event is
                    // posted there to reach game listeners on their own thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            EventManager.quickFire(RemoteConfigFetchedEvent.class);
                        }
                    });

                }

            }
        });

        // Defaults come from the enum, so adding an entry there is enough to give a key an in-app
        // fallback.
        firebaseRemoteconfig.setDefaultsAsync(getDefaults());
    }


    @Override
    public Map<String, Object> getDefaults() {
        Map<String, Object> defaults = new HashMap<>();



        for (RemoteConfigValue value : RemoteConfigValue.values()) {
            defaults.put(value.key, value.defaultValue);
        }
        return defaults;
    }

    @Override
    public Map<String, String> getAllConfigValues() {
        Map<String, String> all = new HashMap<>();

        Map<String, FirebaseRemoteConfigValue> allRemote = firebaseRemoteconfig.getAll();

        for (String s : allRemote.keySet()) {

            // Every value is flattened to its string form, so a long 5 comes back as "5".
            all.put(s, allRemote.get(s).asString());

        }

        return all;
    }

    @Override
    public String getStringUnsafe(String key) {
        // The key goes straight to Firebase without checking that it exists. The result is the
        // active fetched value, or else the registered default.
        return firebaseRemoteconfig.getString(key);
    }

    @Override
    public long getIntUnsafe(String key) {
        return firebaseRemoteconfig.getLong(key);
    }

    @Override
    public double getDoubleUnsafe(String key) {
        return firebaseRemoteconfig.getDouble(key);
    }

    @Override
    public boolean getBooleanUnsafe(String key) {
        return firebaseRemoteconfig.getBoolean(key);
    }

    @Override
    public boolean hasFetched () {
        return fetched;
    }

    @Override
    public void inject(AndroidLauncher androidLauncher) {

    }


    @Override
    public void dispose() {

    }
}
