// Stand-in for Firebase Auth's FirebaseUser. Its provider data holds the "firebase" entry (the user
// itself) plus one entry per linked provider; a user with no linked provider is anonymous. No
// profile (name, email, phone, photo) is known, so those read null.
//
// getIdToken makes an unsigned JWT, "header.payload." (RFC 7519 section 6: header
// {"alg":"none","typ":"JWT"}, empty signature). The payload is base64url (no padding) JSON
// {"user_id":"<uid>","exp":<epoch seconds>}; the token is valid for one hour, and
// GetTokenResult.getExpirationTimestamp gives the same exp.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(String uid) {
        this.uid = uid;
        providerData.add(this);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getPhoneNumber() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public boolean isAnonymous() {
        return providerData.size() == 1;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored: each call makes a new token, where Firebase reuses one that has
        // not expired.
        long exp = System.currentTimeMillis() / 1000 + 3600;
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String token = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(("{\"user_id\":\"" + uid + "\",\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8)) + ".";
        return Tasks.forResult(new GetTokenResult(token, exp));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (provider(credential.provider) != null) {
            return Tasks.forException(new Exception("User has already been linked to the given provider."));
        }
        providerData.add(new UserInfo() {
            @Override
            public String getProviderId() {
                return credential.provider;
            }

            @Override
            public String getDisplayName() {
                return null;
            }
        });
        return Tasks.forResult(new AuthResult() {
        });
    }

    public Task<AuthResult> unlink(String providerId) {
        UserInfo info = provider(providerId);
        if (info == null || info == this) {
            return Tasks.forException(new Exception("User was not linked to an account with the given provider."));
        }
        providerData.remove(info);
        return Tasks.forResult(new AuthResult() {
        });
    }

    private UserInfo provider(String providerId) {
        for (UserInfo info : providerData) {
            if (info.getProviderId().equals(providerId)) {
                return info;
            }
        }
        return null;
    }
}
