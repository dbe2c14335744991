/*
 * Caches an ID token with its expiry time in Unix seconds and decides when to fetch a new one.
 * getIDToken blocks for a new token once the old one has expired, starts an asynchronous refresh
 * within the final 120 seconds, and otherwise returns the cached token. Subclasses supply the two
 * fetch paths, and setIDToken and setTokenExpirationSeconds store the result.
 */
package com.dralevia.battlecards.auth;

public abstract  class IDTokenProvider {

    private String idToken;

    /**
     * Starts at 0, so a new provider counts as expired and its first getIDToken call takes the
     * blocking path.
     */
    private long unixExpiryTimeSeconds;

    private boolean requestingRefresh;

    private final long secondsForExpiryBuffer = 120;

    public boolean isRequestingRefresh() {
        return requestingRefresh;
    }



    public boolean isTokenExpired() {
        long currentUnixTime = System.currentTimeMillis() / 1000L;
        return currentUnixTime >= unixExpiryTimeSeconds;
    }

    public boolean isTokenExpiring() {
        long currentUnixTime = System.currentTimeMillis() / 1000L;
        // For example, with expiry 1000, a current time of 881 gives 1001 >= 1000, so the token
        // counts as expiring, while 879 gives 999 and does not.
        return currentUnixTime + secondsForExpiryBuffer >= unixExpiryTimeSeconds;
    }


    public String getIDToken() {
        if (isTokenExpired()) {
            getRefreshTokenNowBlocking();
        } else if (isTokenExpiring()) {
            refreshToken();
        }
        // After the blocking path this returns whatever setIDToken stored during the fetch; after
        // starting an async refresh it returns the old token, which is still valid.
        return idToken;
    }

    public void refreshToken() {
        // The flag is set before the fetch begins and is cleared only by setIDToken or invalidate.
        requestingRefresh = true;
        refreshTokenImpl();
    }

    abstract public void refreshTokenImpl();

    public abstract void getRefreshTokenNowBlocking();





    public void setIDToken(String idToken) {
        this.idToken = idToken;
        this.requestingRefresh = false;
    }

    public void setTokenExpirationSeconds(long unixExpiryTimeSeconds) {
        this.unixExpiryTimeSeconds = unixExpiryTimeSeconds;
    }

    /**
     * Resetting the expiry to 0 makes the next getIDToken block for a new token.
     */
    public void invalidate(){
        idToken = null;
        unixExpiryTimeSeconds = 0L;
        requestingRefresh = false;
    }

    public String getDebug(){
        return "idTokenExpirationSeconds:"+unixExpiryTimeSeconds;
    }



}
