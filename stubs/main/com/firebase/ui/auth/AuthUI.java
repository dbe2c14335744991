// Stand-in for FirebaseUI Auth's AuthUI. No picker screen is drawn: the sign-in intent is a plain
// Intent (action "com.firebase.ui.auth.SIGN_IN") with the offered provider ids in the String array
// extra "providers" ("google.com", "anonymous"). Whoever answers it acts as the picker: it signs the
// user in to FirebaseAuth, then returns the activity result that IdpResponse reads.
// signOut signs the FirebaseAuth user out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public final class AuthUI {
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static final class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class GoogleBuilder {
            public GoogleBuilder setSignInOptions(GoogleSignInOptions options) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class AnonymousBuilder {
            public IdpConfig build() {
                return new IdpConfig("anonymous");
            }
        }
    }

    public static final class SignInIntentBuilder {
        private List<IdpConfig> providers;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout layout) {
            return this;
        }

        /**
         * Without setAvailableProviders this throws NullPointerException; FirebaseUI instead
         * offers email sign-in by default.
         */
        public Intent build() {
            String[] ids = new String[providers.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = providers.get(i).providerId;
            }
            return new Intent("com.firebase.ui.auth.SIGN_IN").putExtra("providers", ids);
        }
    }
}
