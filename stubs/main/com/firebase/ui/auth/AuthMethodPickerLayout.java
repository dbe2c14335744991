// Stand-in for FirebaseUI Auth's AuthMethodPickerLayout (the picker's layout and button ids; no
// picker screen is drawn here).
package com.firebase.ui.auth;

public class AuthMethodPickerLayout {

    public static class Builder {
        public Builder(int layoutResId) {
        }

        public Builder setGoogleButtonId(int id) {
            return this;
        }

        public Builder setAnonymousButtonId(int id) {
            return this;
        }

        public AuthMethodPickerLayout build() {
            return new AuthMethodPickerLayout();
        }
    }
}
