/*
 * Connects the game's AccountManager to Firebase Authentication and Google Sign-In on Android. A
 * session starts in one of three ways: it is restored in onStart, created by an anonymous sign-in,
 * or chosen in the FirebaseUI picker activity, whose result comes back through onActivityResult.
 * Each signed-in Firebase user is wrapped in a FirebaseAndroidAccount together with an
 * IDTokenProvider that calls back into refreshIDTokenRequest and getIDTokenNow. Most Firebase and
 * Play services listeners hand their outcome to the libGDX thread with Gdx.app.postRunnable before
 * calling the base-class hooks. For account linking, a LinkAccountCallback is stored in
 * linkCallbackMap under its activity request code, and processLinkResult removes it when the
 * matching result arrives.
 */
package com.dralevia.battlecards.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AndroidAccountManager extends AccountManager<FirebaseAndroidAccount> {

    /**
     * Request code for the FirebaseUI sign-in activity. It must differ from LINK_GOOGLE, because
     * onActivityResult tells the two flows apart only by this number.
     */
    private static final int RC_SIGN_IN = 51;

    /**
     * Request code for the Google linking activity. It is also the key under which linkToProvider
     * stores the pending callback.
     */
    private static final int LINK_GOOGLE = 52;

    private final AndroidLauncher launcher;

    /**
     * Holds pending link callbacks keyed by request code. An entry lives from linkToProvider until
     * processLinkResult removes it, and a second Google link started before the first returns
     * replaces the earlier callback.
     */
    private ObjectMap<Integer, LinkAccountCallback> linkCallbackMap = new ObjectMap<>();

    /**
     * Providers offered for linking. The constructor adds only GOOGLE, and getPossibleProviders
     * returns this same instance, not a copy.
     */
    private final Array<AuthProvider> possibleProviders;

    /**
     * Google options shared by the picker's Google provider and googleSignInClient. They request
     * an ID token so that processLinkResult can turn the Google account into a Firebase
     * credential.
     */
    private final GoogleSignInOptions gso;

    /**
     * Google client used to launch the link intent and to sign out or revoke access after linking
     * fails or a provider is unlinked.
     */
    private final GoogleSignInClient googleSignInClient;

    public AndroidAccountManager(AndroidLauncher launcher) {
        this.launcher = launcher;
        possibleProviders = new Array<>();
        possibleProviders.add(AuthProvider.GOOGLE);
        gso = new GoogleSignInOptions.Builder()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(launcher, gso);
    }

    @Override
    public void startAnonymousSignIn() {
        // Creates a Firebase anonymous user. On success the current user is wrapped and passed to
        // onSignIn; on failure the exception is recorded and its message is passed to
        // onSignInFailed.
        launcher.getFirebaseAuth().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser firebaseUser = launcher.getFirebaseAuth().getCurrentUser();
                    // Both token paths call back into this manager, so the provider keeps the
                    // token state while the fetching goes through getCurrentUser.
                    IDTokenProvider provider = new IDTokenProvider() {
                        @Override
                        public void refreshTokenImpl() {
                            refreshIDTokenRequest();
                        }

                        @Override
                        public void getRefreshTokenNowBlocking() {
                            getIDTokenNow();
                        }
                    };
                    FirebaseAndroidAccount firebaseAndroidAccount = new FirebaseAndroidAccount(firebaseUser, provider);
                    // The listener runs on the Play services callback thread, so posting moves
                    // onSignIn onto the libGDX thread, where the game's state is handled.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onSignIn(firebaseAndroidAccount);
                        }
                    });
                } else {
                    // Sends the failure to Crashlytics with the task's exception as its cause
                    // before the game is told.
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("Anonymous Sign In failure", task.getException()));
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onSignInFailed(task.getException().getMessage());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void startSignIn() {
        // The picker offers exactly two choices, Google and anonymous. The Google entry reuses gso
        // so that both sign-in routes request the same options.
        List<AuthUI.IdpConfig> authProviders = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().setSignInOptions(gso).build(),
                new AuthUI.IdpConfig.AnonymousBuilder().build());


        // Maps the custom auth_layout's buttons to the two providers; each provider listed above
        // needs a matching button id here.
        AuthMethodPickerLayout layout = new AuthMethodPickerLayout
                .Builder(R.layout.auth_layout)
                .setGoogleButtonId(R.id.custom_google_signin_button)
                .setAnonymousButtonId(R.id.anonymous_sign_in_button)
                .build();

        Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(authProviders)
                .setIsSmartLockEnabled(false)
                .setTheme(R.style.AppThemeFirebaseAuth)
                .setAuthMethodPickerLayout(layout)
                .build();

        // The result comes back to onActivityResult with RC_SIGN_IN.
        launcher.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void startSignOut() {
        // onSignedOut is posted whether or not the sign-out task succeeded, because the task's
        // outcome is not checked.
        AuthUI.getInstance().signOut(launcher).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onSignedOut();
                    }
                });
            }
        });
    }

    @Override
    public void startSignOut(SignOutCallback signOutCallback) {
        // Same as startSignOut(), but on the libGDX thread it runs the manager's own onSignedOut
        // first and the caller's callback second.
        AuthUI.getInstance().signOut(launcher).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onSignedOut();
                        signOutCallback.onSignedOut();
                    }
                });
            }
        });
    }

    /**
     * Restores an existing Firebase session through onCurrentlySignedIn. If there is none, the
     * "signedInWithAccount" preference decides between opening the picker and signing in
     * anonymously.
     */
    public void onStart() {
        FirebaseUser currentUser = launcher.getFirebaseAuth().getCurrentUser();
        if (currentUser != null) {
            IDTokenProvider provider = new IDTokenProvider() {
                @Override
                public void refreshTokenImpl() {
                    refreshIDTokenRequest();
                }

                @Override
                public void getRefreshTokenNowBlocking() {
                    getIDTokenNow();
                }
            };

            FirebaseAndroidAccount firebaseAndroidAccount = new FirebaseAndroidAccount(currentUser, provider);
            // When Gdx.app is null the account is built but never delivered to
            // onCurrentlySignedIn.
            if (Gdx.app != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onCurrentlySignedIn(firebaseAndroidAccount);
                    }
                });
            }
        } else {
            // The flag defaults to false, so with no stored preference the anonymous path is
            // taken.
            boolean signedInWithAccount = launcher.getPreferences("battlecards").getBoolean("signedInWithAccount", false);
            if (signedInWithAccount) {
                startSignIn();
            } else {
                startAnonymousSignIn();
            }
        }
    }

    /**
     * After the base handling, the picker reopens at once so the user can choose an account again.
     */
    @Override
    public void onCurrentlySignedOut() {
        super.onCurrentlySignedOut();
        startSignIn();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Link results are handled first; since LINK_GOOGLE and RC_SIGN_IN differ, any request
        // code reaches at most one of the two branches.
        if (linkCallbackMap.containsKey(requestCode)) {
            processLinkResult(requestCode, resultCode, data);
        }
        if (requestCode == RC_SIGN_IN) {
            // The response is null when the user left the picker without choosing, which is the
            // case handled first below.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == Activity.RESULT_OK) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                IDTokenProvider provider = new IDTokenProvider() {
                    @Override
                    public void refreshTokenImpl() {
                        refreshIDTokenRequest();
                    }

                    @Override
                    public void getRefreshTokenNowBlocking() {
                        getIDTokenNow();
                    }
                };

                // Builds the same token-provider wiring as startAnonymousSignIn and onStart, so
                // every signed-in account refreshes its token the same way.
                FirebaseAndroidAccount firebaseAndroidAccount = new FirebaseAndroidAccount(firebaseUser, provider);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onSignIn(firebaseAndroidAccount);
                    }
                });
            } else {
                // SignIn failed
                if (response == null) {
                    // User pressed back while signing in.
                    showToast("Please choose an account type");
                    // Reopens the picker after the toast, so pressing back keeps bringing the
                    // picker back until a choice is made.
                    startSignIn();
                    return;
                }
                int errorCode = response.getError().getErrorCode();
                if (errorCode == ErrorCodes.NO_NETWORK) {
                    showToast("No network, please try again");
                    // With no network, only a toast is shown and onSignInFailed is not called.
                    return;
                }

                showToast("Unknown error");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The game gets the activity result code as text rather than the
                        // FirebaseUI error code; for example, a result code of 0 becomes "0".
                        onSignInFailed(parseErrorCode(resultCode));
                    }
                });
            }
        }

    }

    private void processLinkResult(int requestCode, int resultCode, Intent data) {
        // Uses remove instead of get, so each stored callback fires at most once; it returns null
        // when nothing was pending for this code.
        LinkAccountCallback callback = linkCallbackMap.remove(requestCode);
        if (callback == null) return;

        if (requestCode == LINK_GOOGLE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {

                // Throws ApiException when the Google sign-in was cancelled or failed, which sends
                // control to the catch block below.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // Passes only the Google ID token; the access token is null.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

                // Links the credential to the user who is already signed in, so Google is added to
                // that Firebase user rather than starting a new session.
                FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Clears the cached Google account so the next link attempt starts again
                        // from the account chooser.
                        googleSignInClient.signOut();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());
                            }
                        });
                    }
                });
            } catch (ApiException e) {
                googleSignInClient.signOut();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Three status codes get short readable messages; any other code keeps the
                        // text returned by getStatusCodeString.
                        int statusCode = e.getStatusCode();
                        String statusCodeString = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
                        if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                            statusCodeString = "User cancelled sign in";
                        } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                            statusCodeString = "Sign in failed";
                        } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                            statusCodeString = "Sign in already in progress";
                        }
                        callback.onFailure(statusCodeString);
                    }
                });
            }
        }
    }

    private void showToast(String s) {
        // Shows a long toast through the launcher's context.
        Toast.makeText(launcher.getContext(), s, Toast.LENGTH_LONG).show();
    }

    private static String parseErrorCode(int resultCode) {
        // Turns the code into decimal text; for example, -1 becomes "-1".
        return resultCode + "";
    }

    @Override
    public void startIDTokenRequest() {
        // Forces a new token on every call (getIdToken(true)) and needs a signed-in current user.
        // On success it reports both the token and its expiry time.
        getCurrentUser().getFirebaseUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    // Drops the result when the libGDX application is gone, since there is no
                    // thread to post it to.
                    if (Gdx.app == null) return;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onTokenRequestSuccess(idToken, task.getResult().getExpirationTimestamp());
                        }
                    });
                } else {
                    if (Gdx.app == null) return;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onTokenRequestFailed();
                        }
                    });
                }
            }

        });
    }

    @Override
    public void refreshIDTokenRequest() {
        if (getCurrentUser() == null) {
            return;
        }
        // Same fetch as startIDTokenRequest, but success is reported through
        // onTokenRequestRefreshSuccess, and the call returns early when no user is signed in.
        getCurrentUser().getFirebaseUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    // The expiry time is in Unix seconds, the unit that IDTokenProvider compares
                    // against.
                    long expirationTimestampSeconds = task.getResult().getExpirationTimestamp();
                    if (Gdx.app == null) return;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onTokenRequestRefreshSuccess(idToken, expirationTimestampSeconds);
                        }
                    });
                } else {
                    if (Gdx.app == null) return;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onTokenRequestFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks the calling thread in Tasks.await until the token task finishes, then calls
     * onTokenRequestRefreshSuccess directly on that same thread with no post. Failures are only
     * printed, so the caller keeps whatever token it had before.
     */
    public void getIDTokenNow() {
        FirebaseAndroidAccount currentUser = getCurrentUser();
        Task<GetTokenResult> task = currentUser.getFirebaseUser().getIdToken(true);
        try {
            Tasks.await(task);
            GetTokenResult result = task.getResult();
            if (result != null) {
                String idToken = result.getToken();
                long expirationTimestampSeconds = result.getExpirationTimestamp();
                onTokenRequestRefreshSuccess(idToken, expirationTimestampSeconds);
            } else {
                System.out.println("Error getting id token now");
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            System.out.println("Error getting id token now");
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println("Error getting id token now");
        }
    }

    @Override
    public String getIdentifierForProvider(AuthProvider provider) {
        // Returns the display name of the first provider entry whose ID matches, or "NaN" when
        // that provider is not linked.
        FirebaseAndroidAccount currentUser = getCurrentUser();
        List<? extends UserInfo> userInfos = currentUser.getUserInfos();
        for (UserInfo userInfo : userInfos) {
            if (userInfo.getProviderId().equals(provider.getAuthProviderID())) {
                return userInfo.getDisplayName();
            }
        }
        return "NaN";
    }

    @Override
    public Array<AuthProvider> getPossibleProviders() {
        return possibleProviders;
    }

    @Override
    public Array<AuthProvider> getLinkedProviders() {
        Array<AuthProvider> array = new Array<>();
        final FirebaseAndroidAccount currentUser = getCurrentUser();
        final List<? extends UserInfo> userInfos = currentUser.getUserInfos();
        for (UserInfo userInfo : userInfos) {
            // IDs that AuthProvider does not know map to null and are skipped, so the result holds
            // only enum values.
            AuthProvider providerForProviderID = AuthProvider.getForProviderID(userInfo.getProviderId());
            if (providerForProviderID == null) {
                //Skip unrecognised provider
                continue;
            }
            array.add(providerForProviderID);
        }
        return array;
    }

    @Override
    public void linkToProvider(AuthProvider authProvider, LinkAccountCallback callback) {
        // Only Google can be linked. The callback is stored before the activity is launched so
        // that it is already there when the result arrives, and the launch itself runs on the
        // Android UI thread.
        if (authProvider == AuthProvider.GOOGLE) {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            linkCallbackMap.put(LINK_GOOGLE, callback);
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launcher.startActivityForResult(signInIntent, LINK_GOOGLE);
                }
            });
        } else {
            // For any other provider, the failure is reported at once on the caller's thread.
            callback.onFailure("No auth implementation for type: " + authProvider);
        }
    }

    @Override
    public void unlinkFromProvider(final AuthProvider authProvider, final UnlinkAccountCallback callback) {
        // In all three outcomes (success, failure, and no user) the callback runs first and
        // handleSignOut clears the provider's local session after it.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            firebaseUser.unlink(authProvider.getAuthProviderID()).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                            handleSignOut(authProvider);
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.getMessage());
                            handleSignOut(authProvider);
                        }
                    });

                }
            });
        } else {
            callback.onFailure("No current logged in user");
            handleSignOut(authProvider);
        }
    }

    @Override
    public void forceSignOut() {
        // Signs out without waiting for the task and without calling onSignedOut.
        AuthUI.getInstance().signOut(launcher);
    }

    @Override
    protected void getFirebaseInstallationToken(final FirebaseInstallationCallBack onComplete) {
        // Forces a new installation token; if the task fails, onComplete is never called.
        FirebaseInstallations.getInstance().getToken( true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
            @Override
            public void onComplete(Task<InstallationTokenResult> task) {
                if (task.isSuccessful()) {
                    onComplete.onComplete(task.getResult().getToken());
                }
            }
        });
    }

    /**
     * Only GOOGLE keeps a local session here: signOut clears the cached account and revokeAccess
     * withdraws the app's Google grant. GAME_CENTER and FIREBASE need no action.
     */
    private void handleSignOut(AuthProvider authProvider) {
        switch (authProvider){
            case GOOGLE:
                googleSignInClient.signOut();
                googleSignInClient.revokeAccess();
                break;
            case GAME_CENTER:
                break;
            case FIREBASE:
                break;
        }
    }
}
