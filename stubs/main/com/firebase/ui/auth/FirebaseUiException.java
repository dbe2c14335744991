// Stand-in for FirebaseUI Auth's FirebaseUiException: a sign-in error with its ErrorCodes code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    FirebaseUiException(int errorCode) {
        super("FirebaseUI error " + errorCode);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
