// Stand-in for Google Sign-In's GoogleSignInClient. There is no Google account picker: the sign-in
// intent is a plain Intent (action "com.google.android.gms.auth.GOOGLE_SIGN_IN"), and whoever
// answers it returns a result Intent that GoogleSignIn.getSignedInAccountFromIntent reads.
// Sign-out and revoke hold no state and succeed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
