// Stand-in for Google Sign-In's GoogleSignInOptions. No Google sign-in service runs here, so the
// requested scopes change nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final class Builder {
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
