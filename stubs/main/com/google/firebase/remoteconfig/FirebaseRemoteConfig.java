// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. There is no config server: a fetch
// activates nothing new, and every value comes from the defaults. Missing keys read as "", 0 and false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            all.put(entry.getKey(), entry::getValue);
        }
        return all;
    }

    public String getString(String key) {
        return values.getOrDefault(key, "");
    }

    public long getLong(String key) {
        return values.containsKey(key) ? Long.parseLong(values.get(key)) : 0;
    }

    public double getDouble(String key) {
        return values.containsKey(key) ? Double.parseDouble(values.get(key)) : 0;
    }

    /**
     * Only "true", in any case, reads as true; Remote Config also takes 1, yes, on and similar.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }
}
