/*
 * Lists the remote config keys together with the in-app default each one falls back to.
 */
package com.dralevia.battlecards.platform;

public enum RemoteConfigValue {

    CARD_STATS_DESIGN("CARD_STATS_DESIGN", "VARIANT_A");

    public final String key;
    public final Object defaultValue;

    RemoteConfigValue(String key, Object defaultVal) {
        this.key = key;
        this.defaultValue = defaultVal;
    }
}
