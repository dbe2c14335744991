/*
 * Lists the sign-in providers. Each one pairs the provider ID string found in a Firebase user's
 * provider data with an I18N key for its display name and an enabled flag, which is true for all
 * three. getForProviderID maps an ID back to its constant by a linear scan and returns null for
 * unknown IDs, which getLinkedProviders relies on to skip them.
 */
package com.dralevia.battlecards.auth;

import com.dralevia.battlecards.lang.I18NKeys;

public enum  AuthProvider{

    FIREBASE("firebase", I18NKeys.FIREBASE, true),
    GAME_CENTER("gc.apple.com", I18NKeys.GAME_CENTER, true),
    GOOGLE("google.com", I18NKeys.GOOGLE, true),
    ;

    private final String authProviderID;

    private final I18NKeys authProviderName;

    private final boolean enabled;


    public String getAuthProviderID () {
        return authProviderID;
    }

    public I18NKeys getAuthProviderName () {
        return authProviderName;
    }

    public boolean isEnabled () {
        return enabled;
    }

    AuthProvider (String authProviderID, I18NKeys authProviderName, boolean enabled) {
        this.authProviderID = authProviderID;
        this.authProviderName = authProviderName;
        this.enabled = enabled;
    }

    public static AuthProvider getForProviderID (String providerID) {
        for(AuthProvider provider: AuthProvider.values()) {
            if(provider.getAuthProviderID().equals(providerID)) {
                return provider;
            }
        }

        return null;
    }
}
