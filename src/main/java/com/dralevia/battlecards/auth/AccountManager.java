/*
 * Tracks the current user and AccountStatus through a sign-in flow driven by platform callbacks.
 * Subclasses implement the abstract start and request methods and report results back through the
 * on-methods. A successful sign-in moves to AUTHENTICATING and asks for an ID token. A returned
 * token is stored, verified and ends in AUTHENTICATED, while failures return to UN_AUTHENTICATED.
 * Each step fires an AccountStatusChangeEvent through EventManager with the status at that moment,
 * sign-in attempts also fire an AuthEvent, and token refresh outcomes are passed to Auth on the
 * libGDX render thread.
 */
package com.dralevia.battlecards.auth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.events.EventManager;

public abstract class AccountManager<T extends FirebaseUserWrapper> {
    protected T user; // current user

    protected AccountStatus status = AccountStatus.UN_AUTHENTICATED;

    /**
     * Set by startSignIn(callback) and cleared after its first use in onTokenVerifySuccess, so
     * each callback is called at most once.
     */
    protected SignInCallback signInCallback;

    public T getCurrentUser () {
        return user;
    }

    public AccountStatus getCurrentStatus () {
        return status;
    }

    /**
     * Same steps as onSignIn; only the step text differs.
     */
    public void onCurrentlySignedIn (T user) {
        this.user = user;

        this.status = AccountStatus.AUTHENTICATING;

        fireEvent("Returned back to app and is signed in");

        sendSignInEvent(user.getProviderID(), true);

        // The status stays AUTHENTICATING until the token request reports back.
        startIDTokenRequest();
    }

    public void onCurrentlySignedOut () {
        user = null;

        status = AccountStatus.UN_AUTHENTICATED;

        fireEvent("Returned back to app and is signed out");
    }

    public void onSignIn (T user) {
        this.user = user;

        this.status = AccountStatus.AUTHENTICATING;

        fireEvent("Sign in succeeded");

        sendSignInEvent(user.getProviderID(), true);

        startIDTokenRequest();
    }

    public void onSignInFailed (String providerID) {
        status = AccountStatus.UN_AUTHENTICATED;

        fireEvent("Sign in failed");

        sendSignInEvent(providerID, false);

        // Starts sign-in again; a pending signInCallback is kept, so it can still fire on a later
        // success.
        startSignIn();
    }

    public void onSignedOut () {
        user = null;

        status = AccountStatus.UN_AUTHENTICATED;

        fireEvent("Signed out");
    }

    /**
     * Requires user to have been set by an earlier sign-in callback. Events come out in this
     * order: "Verifying token" and "Token has been validated" from verifyIDToken, then "Token
     * request success", all carrying AUTHENTICATED.
     */
    public void onTokenRequestSuccess (String token, long expirationSeconds) {
        user.getIDTokenProvider().setIDToken(token);
        user.getIDTokenProvider().setTokenExpirationSeconds(expirationSeconds);

        verifyIDToken(user);

        status = AccountStatus.AUTHENTICATED;

        fireEvent("Token request success");
    }

    /**
     * Updates the token only; status is unchanged and no status event is fired.
     */
    public void onTokenRequestRefreshSuccess (String token, long expirationSeconds) {
        user.getIDTokenProvider().setIDToken(token);
        user.getIDTokenProvider().setTokenExpirationSeconds(expirationSeconds);

        // postRunnable runs Auth.tokenRefreshed on the render thread instead of the thread that
        // delivered the token.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run () {
                Auth.tokenRefreshed();
            }
        });
    }

    public void onTokenRequestFailed () {
        user.getIDTokenProvider().invalidate(); // token not fetched
        // Set before fireEvent, because fireEvent reads status when building the event.
        status = AccountStatus.UN_AUTHENTICATED;

        fireEvent("Token Request failed");

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run () {
                Auth.tokenRefreshFailed();
            }
        });
    }

    public void onTokenVerifySuccess () {
        status = AccountStatus.AUTHENTICATED;

        fireEvent("Token has been validated");

        if (signInCallback != null) {
            signInCallback.onSignedIn();
            signInCallback = null;
        }
    }

    public void onTokenVerifyFailed () {
        // This first event carries the previous status, such as AUTHENTICATING, and the later one
        // carries UN_AUTHENTICATED.
        fireEvent("Token verification failed");

        user.getIDTokenProvider().invalidate(); // token verification failed
        status = AccountStatus.UN_AUTHENTICATED;

        fireEvent("Failed to authenticate");
    }

    public abstract void linkToProvider(AuthProvider authProvider, LinkAccountCallback linkAccountCallback);
    public abstract void unlinkFromProvider(AuthProvider authProvider, UnlinkAccountCallback unlinkAccountCallback);

    public abstract void startSignOut();
    public abstract void startSignOut(SignOutCallback signOutCallback);
    public abstract void startSignIn();
    public abstract void startAnonymousSignIn();

    public void startSignIn(SignInCallback signInCallback) {
        this.signInCallback = signInCallback;
        startSignIn();
    }

    public abstract void startIDTokenRequest();

    public abstract void refreshIDTokenRequest();

    public abstract Array<AuthProvider> getLinkedProviders();

    public boolean isLinkedToAuthProvider(AuthProvider provider) {
        // The identity flag set to true compares by reference, which works for enum constants.
        return getLinkedProviders().contains(provider, true);
    }

    public abstract Array<AuthProvider> getPossibleProviders();

    protected abstract void getFirebaseInstallationToken(FirebaseInstallationCallBack firebaseInstallationCallBack);

    public abstract String getIdentifierForProvider(AuthProvider authProvider);

    /**
     * Calls onTokenVerifySuccess directly, so the status turns AUTHENTICATED synchronously and the
     * signInCallback runs here.
     */
    public void verifyIDToken(T user) {
        fireEvent("Verifying token");

        // the token is accepted without further checks
        onTokenVerifySuccess();
    }

    /**
     * Events come from EventManager's obtainEvent and carry the status at the time of the call.
     */
    private void fireEvent(String currentStep) {
        AccountStatusChangeEvent event = EventManager.getInstance().obtainEvent(AccountStatusChangeEvent.class);

        event.set(status, currentStep);
        EventManager.getInstance().fireEvent(event);
    }

    public boolean isSignedIn () {
        // A user in the AUTHENTICATING state does not count as signed in.
        return user != null && status == AccountStatus.AUTHENTICATED;
    }

    public boolean isCompletelyAnonymous () {
        // True only for an anonymous user whose linked providers are all FIREBASE; with no linked
        // providers the loop does nothing and the result is true.
        if (getCurrentUser().isAnonymous()) {
            Array<AuthProvider> authProviders = getLinkedProviders();

            for (AuthProvider authProvider : authProviders) {
                if (authProvider != AuthProvider.FIREBASE) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    protected interface FirebaseInstallationCallBack {
        void onComplete(String installationToken);
    }

    protected void sendSignInEvent (String providerID, boolean success) {
        AuthEvent authEvent = EventManager.getInstance().obtainEvent(AuthEvent.class);
        authEvent.setProvider(providerID);
        authEvent.setSuccess(success);
        EventManager.getInstance().fireEvent(authEvent);
    }

    public abstract void forceSignOut();

    public void copyFirebaseInstallationToken() {
        // The token arrives in the callback and is copied to the system clipboard.
        getFirebaseInstallationToken(new FirebaseInstallationCallBack() {
            @Override
            public void onComplete (String installationToken) {
                Gdx.app.getClipboard().setContents(installationToken);
            }
        });
    }
}
