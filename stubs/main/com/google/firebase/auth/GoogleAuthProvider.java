// Stand-in for Firebase Auth's GoogleAuthProvider: credentials of provider "google.com". No Google
// server checks the ID token here.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com");
    }
}
