// Stand-in for Firebase Auth's AuthCredential: the provider a credential links.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
