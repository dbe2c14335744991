// Stand-in for Google Sign-In's GoogleSignIn. A sign-in result Intent carries the Google ID token in
// the String extra "id_token"; without it the sign-in failed with the int extra "status_code"
// (GoogleSignInStatusCodes.SIGN_IN_CANCELLED when absent or when there is no Intent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra("id_token") != null) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id_token")));
        }
        int code = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED : data.getIntExtra("status_code", GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        return Tasks.forException(new ApiException(new Status(code)));
    }
}
