// Stand-in for FirebaseUI Auth's IdpResponse: what a sign-in result Intent carries. No Intent means
// the user left the picker; an int extra "error_code" (an ErrorCodes value) means the sign-in
// failed. On success the picker has already signed the user in to FirebaseAuth.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new IdpResponse(data.hasExtra("error_code") ? new FirebaseUiException(data.getIntExtra("error_code", 0)) : null);
    }

    public FirebaseUiException getError() {
        return error;
    }
}
