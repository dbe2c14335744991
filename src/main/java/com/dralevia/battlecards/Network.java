/*
 * Connects the game client to its backend over REST and two socket.io connections, one for battles
 * and one for guild chat, and turns the replies into game events and UI updates. Every REST call
 * is built by GET, POST or PUT as a ThreadSafeHttpRequest, which sends through libGDX networking
 * and hands the parsed JSON to callbacks posted onto the render thread. Sign-in takes two steps:
 * authenticatePlayer stores the server reply, then processAuthResponse applies it, sets the
 * authenticated flag and opens the sockets. Battle moves are gated by moveLock and commandHash,
 * which sendPlayerMoveCommand sets and onActionCompleteEvent clears. After dispose sets killed,
 * the HTTP response handler and most socket listeners return early.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.battlecards.actions.ActionQue;
import com.dralevia.battlecards.actions.MapClearAction;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.events.ActionCompleteEvent;
import com.dralevia.battlecards.events.AdRewardEvent;
import com.dralevia.battlecards.events.BillingPurchaseTokenGranted;
import com.dralevia.battlecards.events.CardUpgradedEvent;
import com.dralevia.battlecards.events.ChatSocketMessageEvent;
import com.dralevia.battlecards.events.ChatSocketStatusChangeEvent;
import com.dralevia.battlecards.events.ChestRewardsReceived;
import com.dralevia.battlecards.events.ChestSlotDataUpdated;
import com.dralevia.battlecards.events.EndGameDialogClosed;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.FirstOpenEvent;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.MoveCommandSentEvent;
import com.dralevia.battlecards.events.PlayerAuthenticated;
import com.dralevia.battlecards.events.RemoteConfigFetchedEvent;
import com.dralevia.battlecards.events.SocketMessageEvent;
import com.dralevia.battlecards.events.SocketStatusChangeEvent;
import com.dralevia.battlecards.events.TabClickedEvent;
import com.dralevia.battlecards.events.UserDataFetched;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.platform.IFirebase;
import com.dralevia.battlecards.platform.IPurchase;
import com.dralevia.battlecards.platform.NotificationTypes;
import com.dralevia.battlecards.platform.PlatformUtils;
import com.dralevia.battlecards.systems.tapmovement.PathCalculator;
import com.dralevia.battlecards.ui.dialogs.settings.SettingsDialog;
import com.dralevia.battlecards.ui.widgets.product.ProductBoxWidget;
import com.dralevia.battlecards.utils.RepeatingNetTask;
import com.dralevia.battlecards.utils.ThreadSafetyUtil;
import com.dralevia.battlecards.utils.WrappedThrowable;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.PlayerCardView;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network implements IObserver {

    /**
     * Path strings of the kind claimBattlePassLevelReward takes as its endPoint argument; they are
     * appended after "/game/" like any other request path.
     */
    public static final String CLAIM_BATTLE_PASS_LEVEL_FREE_REWARD = "claimBattlePassLevelRewardFree";
    public static final String CLAIM_BATTLE_PASS_LEVEL_PAID_REWARD = "claimBattlePassLevelRewardPaid";
    /**
     * One JsonReader per thread, so parsing in handleHttpResponse on the HTTP callback thread and
     * in getJson on the render thread never uses the same reader instance at the same time.
     */
    private static final ThreadLocal<JsonReader> jsonReader = new ThreadLocal<JsonReader>() {
        @Override
        protected JsonReader initialValue() {
            return new JsonReader();
        }
    };
    /**
     * Defaults taken from the build; they apply until setBaseAddress switches to custom mode,
     * after which every URL getter is built from serverAddress plus one of the local ports below.
     */
    private static String serverAddress = BATTLECARDS_BUILD.getTargetAppURL();
    private static String socketAddress = BATTLECARDS_BUILD.getTargetSocketURL();
    private static String guildChatAddress = BATTLECARDS_BUILD.getTargetGuildChatURL();
    /**
     * Once true it stays true for the process; no shown code sets it back to false.
     */
    private static boolean customAddress = false;
    /**
     * Ports appended in custom-address mode: 5555 for the battle socket, 4444 for guild chat, 3000
     * for REST and 3002 for replays. setSocketPort and setRestPort change the socket and REST
     * ports.
     */
    private static int localSocketPort = 5555;
    private static int localGuildChatPort = 4444;
    private static int localRestPort = 3000;
    private static int localReplayPort = 3002;

    /**
     * Read only when connectToSocket runs, so changing it afterwards does not start or stop the
     * ping task of a socket that is already open.
     */
    private static boolean latencyMonitor = true;
    /**
     * Keys into the two listener-name maps; getMessageMode returns one of them for a socket event
     * name.
     */
    public static final Integer BATTLE_MODE = 0;
    public static final Integer CHAT_MODE = 1;
    /**
     * Set when an accepted auth reply arrives; checkAndSendTabOpenEvent subtracts it from the
     * current time to get milliseconds since sign-in.
     */
    private Date authTime;
    /**
     * Id of the player whose side is shown while spectating; switchSpectatingPlayer compares
     * playerId against it to decide which side to switch to.
     */
    String battlerId;
    /**
     * Taken from the "_id" field of the auth reply, then overwritten with the watched player's id
     * by sendBattleSpectateCommand and switchSpectatingPlayer.
     */
    private String playerId;
    /**
     * Taken from the auth reply's "userTag"; it is an empty string when the reply has none.
     */
    private String playerTag;


	/**
	 * sendBattleSpectateCommand also sets this to true; while it is true, addScreenSpaceTap sends
	 * nothing.
	 */
	public void setReplaying(boolean replaying) {
        this.replaying = replaying;
    }

    public String getPlayerTag() {
        return playerTag;
    }

    /**
     * Becomes true once the first "socketConnected" message has been handled; the start-up audio
     * is posted only while it is still false.
     */
    public boolean isConnectedOnce() {
        return connectedOnce;
    }

    public String getSpectatorRoomId() {
        return spectatorRoomId;
    }

    public void setSpectatorRoomId(String spectatorRoomId) {
        this.spectatorRoomId = spectatorRoomId;
    }

    /**
     * Non-null only while spectating: sendBattleSpectateCommand sets it, and stopSpectate returns
     * at once when it is null and clears it when done.
     */
    private String spectatorRoomId;

    String opponentId;
    /**
     * Sent with "join" and friendly-battle messages; joinFriendlyBattle and
     * sendFriendlyBattleMessage overwrite it with the battle page's current character before
     * emitting.
     */
    private String character;
    private boolean connectedOnce;


	public String getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(String opponentId) {
        this.opponentId = opponentId;
    }

    public String getBattlerId() {
        return battlerId;
    }

    public void setBattlerId(String battlerId) {
        this.battlerId = battlerId;
    }

    public boolean isRequestedJoinFriendlyBattle() {
		return requestedJoinFriendlyBattle;
	}

	public void setRequestedJoinFriendlyBattle(boolean requestedJoinFriendlyBattle) {
		this.requestedJoinFriendlyBattle = requestedJoinFriendlyBattle;
	}



	/**
	 * Affects only URLs built after the call: a ThreadSafeHttpRequest fixes its URL in its
	 * constructor, and each socket reads its URL when it is created.
	 */
	public static void setBaseAddress(String serverAddress) {
        Network.serverAddress = serverAddress;
        customAddress = true;
    }

    public static String getRestURL() {
        if (customAddress) {
            return serverAddress + ":" + localRestPort;
        }
        return serverAddress;
    }

    /**
     * Outside custom mode this reads the build value on every call instead of a cached field, so
     * it always matches the build.
     */
    public static String getReplayURL() {
        if (customAddress) {
            return serverAddress + ":" + localReplayPort;
        }
        return BATTLECARDS_BUILD.getTargetReplayURL();
    }
    /**
     * Custom mode gives serverAddress plus ":5555" unless setSocketPort changed the port;
     * otherwise the stored socket address.
     */
    public static String getSocketURL() {
        if (customAddress) {
            return serverAddress + ":" + localSocketPort;
        }
        return socketAddress;
    }
    /**
     * Like getReplayURL, the normal case reads the build value directly instead of the
     * guildChatAddress field.
     */
    public static String getGuildChatURL() {
        if (customAddress) {
            return serverAddress + ":" + localGuildChatPort;
        }
        return BATTLECARDS_BUILD.getTargetGuildChatURL();
    }
    public static void setLatencyMonitor(boolean latencyMonitor) {
        Network.latencyMonitor = latencyMonitor;
    }
    /**
     * Null until connectToSocket runs. Every method that emits on it (join, move, ability,
     * spectate, leave and the rest) depends on that call having happened, which
     * processAuthResponse does after sign-in.
     */
    private Socket socket;
    public Socket getSocket() {
        return socket;
    }
    /**
     * Set only by dispose. Listeners check it before and after posting to the render thread,
     * because dispose can run between the two.
     */
    private boolean killed;

    /**
     * Compares with equals rather than identity (the false argument). Any name missing from the
     * battle list, including unknown names, is reported as CHAT_MODE.
     */
    public int getMessageMode(String message) {
        if(socketListenerNameMap.get(BATTLE_MODE).contains(message, false)){
            return BATTLE_MODE;
        }
        return CHAT_MODE;
    }

    /**
     * Request parameters added later with param are form-encoded at dispatch and set as the
     * request content, which libGDX's net backend appends to the URL as a query string for GET.
     */
    public ThreadSafeHttpRequest GET(String url, boolean showErrorFailureDialog) {
        return new ThreadSafeHttpRequest("GET", url, null, null, showErrorFailureDialog);
    }

    /**
     * With a body, the JSON text becomes the content and dispatch skips the params map. With a
     * null body, dispatch sends the form-encoded params instead, which is an empty string when
     * none were added.
     */
    public ThreadSafeHttpRequest POST(String url, JSONObject body, boolean showErrorFailureDialog) {
        ThreadSafeHttpRequest request = new ThreadSafeHttpRequest("POST", url, null, null, showErrorFailureDialog);
        if (body != null) {
            request.setHeader("Content-Type", "application/json");
            request.setContent(body.toString());
        }
        return request;
    }

    /**
     * Same body handling as POST, using the PUT method.
     */
    public ThreadSafeHttpRequest PUT(String url, JSONObject body, boolean showErrorFailureDialog) {
        ThreadSafeHttpRequest request = new ThreadSafeHttpRequest("PUT", url, null, null, showErrorFailureDialog);
        if (body != null) {
            request.setHeader("Content-Type", "application/json");
            request.setContent(body.toString());
        }
        return request;
    }

    /**
     * Wraps one libGDX HttpRequest and serves as its own response listener. A reply counts as
     * success unless its body cannot be parsed or its "status" is "nok". Success and nok go to
     * separate callbacks, a transport exception goes to the failure callback, and a cancel goes to
     * the nok callback with null. Each callback is posted to the render thread. Callbacks and
     * headers must be set before dispatch, because the reply can arrive at any time after it.
     */
    public class ThreadSafeHttpRequest implements Net.HttpResponseListener {

        /**
         * A plain HashMap, so the encoded parameter order is not fixed, and calling param twice
         * with the same key keeps only the last value.
         */
        private Map<String,String> params = new HashMap<>();

        private final Net.HttpRequest req;
        private ThreadSafeHttpRequestCallback successCallback;
        private ThreadSafeHttpRequestCallback nokCallback;
        private boolean showErrorFailureDialog;
        /**
         * Receives a string-typed JsonValue holding the exception message. It is invoked through
         * complete directly rather than checkAndComplete, so it skips that method's exception
         * capture.
         */
        private ThreadSafeHttpRequestCallback failureCallback;

        /**
         * The URL is fixed here as the REST URL plus "/game/" plus the path, e.g. GET("chest", …)
         * targets "<rest>/game/chest". The auth-token header is also read here, so a token
         * refreshed before dispatch is not picked up by this instance.
         */
        public ThreadSafeHttpRequest(String method, String url, ThreadSafeHttpRequestCallback successCallback, ThreadSafeHttpRequestCallback nokCallback, boolean showErrorFailureDialog) {
            this.successCallback = successCallback;
            this.nokCallback = nokCallback;
            this.showErrorFailureDialog = showErrorFailureDialog;
            System.out.println("Sending get request to " + Network.getRestURL() + "/game/" + url);
            req = new Net.HttpRequest(method);
            req.setUrl(Network.getRestURL() + "/game/" + url);

            req.setHeader("auth-token", BattleCards.API().Account().getCurrentUser().getIDTokenProvider().getIDToken());
        }

        public void setSuccessCallback(ThreadSafeHttpRequestCallback successCallback) {
            this.successCallback = successCallback;
        }

        public void setNokCallback(ThreadSafeHttpRequestCallback nokCallback) {
            this.nokCallback = nokCallback;
        }

        public void setFailureCallback(ThreadSafeHttpRequestCallback failureCallback) {
            this.failureCallback = failureCallback;
        }

        /**
         * Returns this so calls can be chained; ignored when setContent has supplied a custom
         * body.
         */
        public ThreadSafeHttpRequest param(String key, String param) {
            params.put(key, param);
            return this;
        }

        /**
         * When setContent has been called, the params map is ignored completely. When Gdx.net is
         * null the request is dropped and no callback of any kind runs.
         */
        public void dispatch() {
            if (!customPayload) {
                req.setContent(HttpParametersUtils.convertHttpParameters(params));
            }

            if (Gdx.net != null) {
                Gdx.net.sendHttpRequest(req, this);
            } else {
                System.out.println("Ignoring dispatch, gdx is null");
            }
        }

        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            // After dispose, no callback runs for a late reply, neither success nor nok.
            if (killed) {
                System.out.println("ignoring request for a killed network instance");
                return;
            }

            // getJsonFromString returns null when the body is not valid JSON; the check below
            // treats that as a nok.
            final String resultAsString = httpResponse.getResultAsString();
            final JsonValue jsonResponse = getJsonFromString(resultAsString);

            // No callback runs on this path, and the reply is logged with the "Nok response"
            // wording whether or not its status was actually nok.
            if (Gdx.app == null) {
                // no app to post to, only report the response if the platform is still available
                WrappedThrowable wrappedThrowable = new WrappedThrowable(req.getUrl(), new Throwable("Nok response for req " + req.getUrl() + " " + jsonResponse + " " + resultAsString));
                API battleCardsAPI = BattleCards.API();
                if (battleCardsAPI == null) return;
                PlatformUtils platform = battleCardsAPI.Platform();
                if (platform == null) return;
                IFirebase firebase = platform.Firebase();
                if (firebase == null) return;
                firebase.recordNonFatal(wrappedThrowable);
                return;
            }
            // A missing "status" counts as "ok", so any parseable body without that field is a
            // success. For example, {"status":"nok","message_key":"X"} takes this branch, and
            // {"coins":5} does not.
            if (jsonResponse == null || jsonResponse.getString("status", "ok").equals("nok")) {
                WrappedThrowable wrappedThrowable = new WrappedThrowable(req.getUrl(), new Throwable("Nok response for req " + req.getUrl() + " " + jsonResponse + " " + resultAsString));
                BattleCards.API().Platform().Firebase().recordNonFatal(wrappedThrowable);

                // The nok callback gets the parsed body, or null when the body was not JSON, so
                // nok handlers must accept null, as the one in purchaseProduct does.
                if (nokCallback != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            nokCallback.checkAndComplete(jsonResponse);
                        }
                    });
                }

                // A dialog appears only when the body parsed, the server did not send
                // showDialog:false, and the caller asked for dialogs. message_key must exactly
                // match an I18NKeys constant name, because valueOf throws IllegalArgumentException
                // for any other string, and that happens here on the network thread before
                // posting.
                if (jsonResponse != null && jsonResponse.getBoolean("showDialog", true) && showErrorFailureDialog) {
                    final I18NKeys messageKey = I18NKeys.valueOf(jsonResponse.getString("message_key", "UNKNOWN_ERROR"));
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, messageKey);
                        }
                    });
                }
                return;
            }
            // Posted to the render thread, where checkAndComplete catches and reports any
            // exception the callback throws.
            if (successCallback != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        successCallback.checkAndComplete(jsonResponse);
                    }
                });
            } else {
                System.out.println("Ignoring response, callback is null");
            }
        }

        @Override
        public void failed(final Throwable t) {
            if(failureCallback != null){
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        JsonValue jsonValue = new JsonValue(t.getMessage());
                        failureCallback.complete(jsonValue);
                    }
                });
            }
            WrappedThrowable wrappedThrowable = new WrappedThrowable(req.getUrl(), new Throwable("Exception in Network for req ", t));
            wrappedThrowable.printStackTrace();
            BattleCards.API().Platform().Firebase().recordNonFatal(wrappedThrowable);
            if(!showErrorFailureDialog){
                return;
            }
            if (Gdx.app != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.NETWORK_ERROR, t.getMessage());
                    }
                });
            }

        }

        @Override
        public void cancelled() {
            if (nokCallback != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        nokCallback.checkAndComplete(null);
                    }
                });
            } else {
                if (showErrorFailureDialog) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.CANCELLED);
                        }
                    });
                }
            }
        }

        /**
         * Replaces the whole "/game/…" URL; the auth-token header set in the constructor is still
         * sent.
         */
        public void overrideURL(String url) {
            req.setUrl(url);
        }

        public void setHeader(String key, String value) {
            req.setHeader(key, value);
        }

        /**
         * Set by setContent and never cleared, so a request whose body has been set never falls
         * back to encoding params.
         */
        private boolean customPayload = false;
        public void setContent(String content) {
            req.setContent(content);
            customPayload = true;
        }
    }

    /**
     * Base for every response callback. checkAndComplete first calls
     * ThreadSafetyUtil.isRunningGdxThread and ignores its return value, then runs complete and
     * reports any exception as non-fatal. Wrappers in this class call an inner callback's complete
     * directly, so an exception there is caught by the outer checkAndComplete.
     */
    public abstract static class ThreadSafeHttpRequestCallback {
        public void checkAndComplete(JsonValue value) {
            ThreadSafetyUtil.isRunningGdxThread();
            try {
                complete(value);
            } catch (Exception e) {
                // the BattleCards API may already be gone at this point
                if (BattleCards.API() != null && BattleCards.API().Platform() != null && BattleCards.API().Platform().Firebase() != null)
                    BattleCards.API().Platform().Firebase().recordNonFatal(e);
                e.printStackTrace();
            }
        }
        public abstract void complete(JsonValue value);
    }

    /**
     * Must be built while BattleCards.API() is ready, since the constructor reads and writes local
     * storage through it. The listener-name lists built at the end must exist before
     * connectToSocket or connectToGuildChatSocket runs, because both read them.
     */
    public Network() {
        EventManager.getInstance().registerObserver(this);


        // Checked before the "userHash" key is written below; after the first launch the key
        // always exists, so FirstOpenEvent fires only on a fresh install or cleared storage.
        if (!BattleCards.API().Local().has("userHash")) {
            EventManager.quickFire(FirstOpenEvent.class);
        }

        // customUserID must be non-null because equals is called on it. Any value other than
        // "custom" is used as is and overwrites the stored hash. With "custom", the first launch
        // stores a random UUID and later launches read the same one back.
        userHash = BattleCards.customUserID;
        if (userHash.equals("custom")) {
            userHash = BattleCards.API().Local().get("userHash", UUID.randomUUID().toString());
        }

        BattleCards.API().Local().set("userHash", userHash);
        BattleCards.API().Local().save();

        // Battle-socket event names. connectToSocket binds each one and re-fires it as a
        // SocketMessageEvent with the same name, and getMessageMode checks names against this
        // list.
        Array<String> localNames = new Array<>();
        localNames.add("init");
        localNames.add("cancel_battle");
        localNames.add("game_started");
        localNames.add("actions");
        localNames.add("move_denied");
        localNames.add("opponent_disconnected");
        localNames.add("debugPayload");
        // Guild chat event names, each re-fired by connectToGuildChatSocket as a
        // ChatSocketMessageEvent.
        Array<String> chatNames = new Array<>();
        chatNames.add("joinChatResponse");
        chatNames.add("userJoinedChat");
        chatNames.add("userLeftChat");
        chatNames.add("messageSent");
        chatNames.add("chatMessageUpdated");
        chatNames.add("chatMessageRemoved");
        socketListenerNameMap.put(BATTLE_MODE, localNames);
        chatSocketListenerNameMap.put(CHAT_MODE, chatNames);
    }


    /**
     * Created once by connectToGuildChatSocket and reused afterwards; joinChat, leaveChat and the
     * other chat methods need it to exist.
     */
    private Socket guildChatSocket;
    /**
     * Starts true, so no move is sent until onActionCompleteEvent or checkForConnectionIssue
     * clears it. sendPlayerMoveCommand, lockGame, finishGame and onEndGameDialogClosed set it
     * again.
     */
    public boolean moveLock = true;
    /**
     * -1 means no move is pending; otherwise it holds the random id sent with the last "move",
     * which onActionCompleteEvent matches against.
     */
    public int commandHash = -1;
    /**
     * Becomes true once an action carrying commandHash has been seen, so the next qualifying event
     * releases the move lock.
     */
    public boolean expectingCompletion = false;
    public boolean gameFinished = true; // false when game starts & true when game ends

    private boolean debugTap = false;
    /**
     * Set when the tutorial has to restart after a dropped connection, and consumed by the next
     * "socketConnected" handler.
     */
    private boolean initTutorialAfterSocketConnected = false;
    public boolean replaying;
    private boolean requestedJoinFriendlyBattle = false;
    private boolean authenticated = false;
    /**
     * Holds the auth reply between authenticatePlayer and processAuthResponse; dispose clears it
     * together with the authenticated flag.
     */
    private JsonValue pendingAuthResponse;

    /**
     * The battle map holds only the BATTLE_MODE key and the chat map only CHAT_MODE, so
     * getMessageMode works from the battle map alone.
     */
    private ObjectMap<Integer, Array<String>> socketListenerNameMap = new ObjectMap<>();
    private ObjectMap<Integer, Array<String>> chatSocketListenerNameMap = new ObjectMap<>();
    /**
     * In-flight request keys, e.g. "chestFetch2" for slot 2, which stop a second fetch for the
     * same slot while one is outstanding.
     */
    private ObjectSet<String> requestLock = new ObjectSet<>();
    public boolean showIntent = true;
    public boolean haveFriendlyBattleRequest = false;
    /**
     * -1 means nothing is saved. Otherwise it holds a direction pressed while the player card was
     * locked, which executeSavedMove replays.
     */
    private int savedDirection = -1;
    /**
     * Set by disconnect and connection-error handlers and cleared on connect;
     * checkForConnectionIssue reconnects only while it is true.
     */
    private boolean connectionLost;

    /**
     * Only the first TabClickedEvent after this instance is created produces a "first_tab_open"
     * client event.
     */
    private boolean tabAlreadyOpened = false;

    /**
     * Starts as the local hash from the constructor and is replaced by the server's "hash" in
     * processAuthResponse; socket payloads send it as "user_id".
     */
    private String userHash;

    /**
     * Reset just before each "ping" emit by the latency task.
     */
    long startTime = System.nanoTime();

    /**
     * Each socket keeps its own cookie list. It is taken from the "set-cookie" response header and
     * sent back as "Cookie" on later transport requests, and it becomes null again when a response
     * carries no such header.
     */
    private List<String> mainSocketCookies = null;
    private List<String> cookies = null;
    /**
     * Set by pause and cleared by resume; while set, pings stop and checkForConnectionIssue does
     * not reconnect.
     */
    boolean paused = false;
    /**
     * Read only by resume: while false, resume neither restarts a deferred tutorial nor syncs
     * chests.
     */
    boolean launchedMainScreen = false;
    boolean initTutorialAfterResume = false;

    /**
     * Sends "auth" with client version, install-referrer source/medium/campaign, platform,
     * notification id, locale and country; null values become empty strings. The caller's callback
     * is used for both nok and failure, so it gets the nok body, null, or a JsonValue with the
     * exception message. Dialogs are off, so the caller decides what to show.
     */
    public void authenticatePlayer(final Runnable success, ThreadSafeHttpRequestCallback callback) {
        System.out.println("sending auth request");
        String utmSource = BattleCards.API().Platform().AppsFlyer().getInstallReferrerSource();
        String utmMedium = BattleCards.API().Platform().AppsFlyer().getInstallReferrerMedium();
        String utmCampaign = BattleCards.API().Platform().AppsFlyer().getInstallReferrerCampaign();
        String platformName = BattleCards.API().Platform().Misc().getPlatformName();
        String notificationId = BattleCards.API().Platform().Misc().getNotificationId();
        // The stored language choice, falling back to the JVM default language when none is
        // stored.
        String locale = BattleCards.API().Local().get("language", Locale.getDefault().getLanguage());
        String country = BattleCards.API().Platform().Misc().getCountry();

        ThreadSafeHttpRequest request = GET("auth", false);
        request.param("userClientVersion", BATTLECARDS_BUILD.getVersion());
        request.param("utmSource", utmSource == null ? "" : utmSource);
        request.param("utmMedium", utmMedium == null ? "" : utmMedium);
        request.param("utmCampaign", utmCampaign == null ? "" : utmCampaign);
        request.param("platform", platformName == null ? "" : platformName);
        request.param("notificationId", notificationId == null ? "" : notificationId);
        request.param("locale", locale);
        request.param("country", country);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                System.out.println("Auth data received");
                // The reply must contain "compatibleVersion", since getString without a default
                // throws when it is absent. When the versions do not match, the reply is not
                // stored and success never runs.
                if (!isClientCompatible(BATTLECARDS_BUILD.getVersion(), jsonValue.getString("compatibleVersion"))) {
                    BattleCards.API().Platform().Misc().showVersionUpdateDialog();
                    return;
                }
                // Stored rather than applied here; processAuthResponse applies it later, usually
                // from the success runnable or code it triggers.
                pendingAuthResponse = jsonValue;
                authTime = new Date();
                if (success != null) {
                    success.run();
                }
            }
        });
        request.setNokCallback(callback);
        request.setFailureCallback(callback);
        request.dispatch();
    }

    // only the major version has to match
    private boolean isClientCompatible(String clientVersion, String compatibleVersion) {
        String[] clientParts = clientVersion.split("\\.");
        String[] compatibleParts = compatibleVersion.split("\\.");
        return Integer.parseInt(clientParts[0]) == Integer.parseInt(compatibleParts[0]);
    }

    /**
     * authenticated implies processAuthResponse has already created the socket. moveLock is
     * cleared here so that a move left pending before the drop does not keep input blocked after
     * reconnecting.
     */
    public void checkForConnectionIssue() {
        if (connectionLost && authenticated && !paused) {
            System.out.println("try to re-connect");
            connectionLost = false;
            moveLock = false;
            socket.connect();
        }
    }

    /**
     * Runs at most once per sign-in: the guard returns when nothing is pending or the instance is
     * already authenticated, and dispose resets both. The reply must contain "user" and
     * "globalConfig"; a missing "user" throws, and the later call to globalConfig.get needs
     * "globalConfig".
     */
    public void processAuthResponse() {
        if (pendingAuthResponse == null || authenticated) {
            return;
        }

        JsonValue data = pendingAuthResponse.get("user");

        if (data == null)
            throw new GdxRuntimeException("This is an authentication exception, probably create a retry mechanism \n"+pendingAuthResponse.toString());

        JsonValue globalConfig = pendingAuthResponse.get("globalConfig");

        // Filled now but fired only after authenticated is true and connectToSocket has started,
        // so listeners find a socket and an authenticated instance.
        PlayerAuthenticated playerAuthenticatedEvent = EventManager.getInstance().obtainEvent(PlayerAuthenticated.class);
        playerAuthenticatedEvent.set(data);

        // When true, the season flag is set and the stored "seenSeasonOffInfo" is reset; when
        // false, seasonOnForUserLevel is checked further down instead.
        boolean seasonActive = pendingAuthResponse.getBoolean("seasonActive", false);
        if (seasonActive) {
            BattleCards.API().Game().seasonActive = true;
            BattleCards.API().Local().set("seenSeasonOffInfo", false);
            BattleCards.API().Local().save();
        }

        // From here on, socket payloads send the server's hash as "user_id" instead of the locally
        // generated one.
        String hash = data.getString("hash");
        System.out.println("hash: " + hash);
        userHash = hash;

        playerId = data.getString("_id");
        playerTag = data.getString("userTag","");
        BattleCards.API().Game().setGlobalGameConfig(globalConfig);
        BattleCards.API().UI().getMainPage().getShopPage().updateFromUserData(data);

        // A member fills the clan UI and opens guild chat. Otherwise an empty-name guild search
        // fills the clan search page and the battle page shows its no-clan view.
        if (data.hasChild("guild")) {
            BattleCards.API().UI().getMainPage().getClansPage().setClanData(data.get("guild"));
            BattleCards.API().UI().getMainPage().setGuildName(data.get("guild"));
            connectToGuildChatSocket();
        } else {
            searchGuild("", BattleCards.API().UI().getMainPage().getClansPage().getSearchSubPage().processClanSearchData);
            BattleCards.API().UI().getMainPage().getBattlePage().setNoClanView();
        }
        // Set before the socket opens so checkForConnectionIssue can reconnect and
        // onRemoteConfigUpdate starts forwarding config.
        authenticated = true;

        connectToSocket();

        EventManager.getInstance().fireEvent(playerAuthenticatedEvent);

        // Only reached when seasonActive was false; the user-level flag is then passed through
        // processAndSetSeasonActive with false as its first argument.
        if (!seasonActive) {
            seasonActive = pendingAuthResponse.getBoolean("seasonOnForUserLevel", false);
            BattleCards.API().Game().processAndSetSeasonActive(false, seasonActive);
        }
        BattleCards.API().Game().setShopData(globalConfig.get("products"));

        // update remote config if it has been fetched
        if (BattleCards.API().Platform().RemoteConfig().hasFetched()) {
            // Covers remote config that arrived before sign-in, which onRemoteConfigUpdate ignored
            // at that time.
            sendRemoteConfig();
        }

    }

    /**
     * Clears the current shop before applying the new "products" list; purchaseProduct calls this
     * after each successful purchase.
     */
    public void refetchShopData() {
        ThreadSafeHttpRequest request = GET("fetchShopData", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                BattleCards.API().Game().resetShop();
                BattleCards.API().Game().setShopData(jsonValue.get("products"));
            }
        });
        request.dispatch();
    }

    public void fetchUserData() {
        fetchUserData(null);
    }
    /**
     * Fires UserDataFetched before calling the optional callback, so event listeners see the data
     * first. No nok callback is set, so a nok reply reaches neither of them.
     */
    public void fetchUserData(final ThreadSafeHttpRequestCallback callback){
        ThreadSafeHttpRequest request = GET("fetch", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                UserDataFetched fetchEvent = EventManager.getInstance().obtainEvent(UserDataFetched.class);
                fetchEvent.set(jsonValue);
                EventManager.getInstance().fireEvent(fetchEvent);
                if(callback != null){
                    callback.complete(jsonValue);
                }
            }
        });
        request.dispatch();
    }

    /**
     * Sets offerSwapLock before sending; only the success path clears it again.
     */
    public void reFetchShopOfferData(){
        ThreadSafeHttpRequest request = GET("offerList", false);
        BattleCards.API().Game().offerSwapLock = true;
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                JsonValue offerData = jsonValue.get("offers");
                // "timeRemaining" has no default here, so a reply without it throws inside the
                // callback and checkAndComplete reports it.
                float timeRemaining = jsonValue.getFloat("timeRemaining");
                BattleCards.API().UI().getMainPage().getShopPage().setOfferTimeRemaining(timeRemaining);
                BattleCards.API().UI().getMainPage().getShopPage().swapOffers(offerData);
                BattleCards.API().Game().offerSwapLock = false;
            }
        });
        request.dispatch();
    }

    /**
     * One outstanding fetch per slot: a second call for slot 3 returns while "chestFetch3" is
     * held. The key is removed only when a success reply arrives.
     */
    public void fetchChestData(final int slotId) {

        if (requestLock.contains("chestFetch" + slotId)) return;

        requestLock.add("chestFetch" + slotId);

        ThreadSafeHttpRequest request = GET("chest", false);
        request.param("slotId", ""+slotId);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                requestLock.remove("chestFetch" + slotId);
                ChestInstance chestInstance = new ChestInstance();
                chestInstance.setFromJson(jsonValue);

                ChestSlotDataUpdated update = EventManager.getInstance().obtainEvent(ChestSlotDataUpdated.class);
                update.set(slotId, chestInstance);
                EventManager.getInstance().fireEvent(update);
            }
        });
        request.dispatch();
    }

    /**
     * Replaces the local user-data state with the full packet the server returns after granting
     * all cards.
     */
    public void addAllCardsToUserDebug() {
        ThreadSafeHttpRequest request = GET("addallcardsdebug", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {

                UserDataPacket userData = new UserDataPacket();
                userData.setFromJson(jsonValue);

                BattleCards.API().Game().setUserDataStateDebug(userData);

            }
        });
        request.dispatch();
    }
    /**
     * Same replace-all handling as addAllCardsToUserDebug, for the arena-card grant.
     */
    public void addArenaCardsToUserDebug() {
        ThreadSafeHttpRequest request = GET("addarenacardsdebug", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {

                UserDataPacket userData = new UserDataPacket();
                userData.setFromJson(jsonValue);

                BattleCards.API().Game().setUserDataStateDebug(userData);

            }
        });
        request.dispatch();
    }

    /**
     * Same replace-all handling as the other card debug requests, after the server resets card
     * levels.
     */
    public void resetAllCardsLevelDebug() {
        ThreadSafeHttpRequest request = GET("resetallcardsleveldebug", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {

                UserDataPacket userData = new UserDataPacket();
                userData.setFromJson(jsonValue);

                BattleCards.API().Game().setUserDataStateDebug(userData);

            }
        });
        request.dispatch();
    }

    /**
     * Chest-slot clicks stay disabled until a reply arrives; both the success and nok callbacks
     * enable them again, and no failure callback is set.
     */
    public void openChest(final int slotId) {
        BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().disableClick();
        ThreadSafeHttpRequest request = GET("openchest", false);
        request.param("slotId", "" + slotId);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {

                BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().enableClick();

                ChestRewardsReceived event = EventManager.getInstance().obtainEvent(ChestRewardsReceived.class);
                event.setDataFromJson(jsonValue);
                EventManager.getInstance().fireEvent(event);
            }
        });
        request.setNokCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {
                BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().enableClick();
            }
        });

        request.dispatch();
    }

    /**
     * Cancels the chest notification right after dispatch, without waiting for the server's
     * answer.
     */
    public void finishNowChestRequest(int slotId) {
        finishNowChestRequest(slotId, null);

        BattleCards.API().Platform().NotificationHandler().cancelNotification(NotificationTypes.CHEST_NOTIFICATION);
    }

    /**
     * On success the patch is applied to user data before the currency widget refreshes and the
     * slot event fires, so listeners see updated balances; the optional handler runs last. Every
     * nok reply is shown as the not-enough-gems dialog.
     */
    public void finishNowChestRequest(final int slotId, final Runnable handler) {

        BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().disableClick();

        ThreadSafeHttpRequest request = GET("finishNowChest", false);
        request.param("slotId", "" + slotId);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {

                BattleCards.API().Game().processAndSetSeasonActive(jsonValue.getBoolean("seasonActive", false), jsonValue.getBoolean("seasonOnForUserLevel", false));
                BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().enableClick();

                // Uses the slot id from the reply, which hides the method argument of the same
                // name.
                final int slotId = jsonValue.getInt("slotId");
                final JsonValue chestData = jsonValue.get("chest");
                final JsonValue userDataPatch = jsonValue.get("patch");

                ChestInstance chestInstance = new ChestInstance();
                chestInstance.setFromJson(chestData);

                BattleCards.API().Game().updateUserDataWithPatch(userDataPatch);
                BattleCards.API().UI().getCurrencyAndXPWidget().updateData();
                ChestSlotDataUpdated update = EventManager.getInstance().obtainEvent(ChestSlotDataUpdated.class);
                update.set(slotId, chestInstance);
                EventManager.getInstance().fireEvent(update);

                if (handler != null) {
                    handler.run();
                }
            }
        });
        request.setNokCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {
                BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog("gems");

                BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().enableClick();
            }
        });
        request.dispatch();
    }

    /**
     * A non-empty "error" in a success reply is shown as a dialog and must be an I18NKeys constant
     * name. Otherwise the slot is updated and a local chest notification is scheduled using the
     * chest's remaining time truncated to int.
     */
    public void unlockChestRequest(final int slotId) {

        BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().disableClick();

        ThreadSafeHttpRequest request = GET("chestunlock", false);
        request.param("slotId", ""+slotId);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {

                BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().enableClick();

                String error = jsonValue.getString("error", "");
                if (error.length() > 0) {
                    BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.valueOf(error));
                    return;
                }

                final int slotId = jsonValue.getInt("slotId");
                final JsonValue chestInstanceData = jsonValue.get("chestInstance");

                ChestInstance chestInstance = new ChestInstance();
                chestInstance.setFromJson(chestInstanceData);

                ChestSlotDataUpdated update = EventManager.getInstance().obtainEvent(ChestSlotDataUpdated.class);
                update.set(slotId, chestInstance);
                EventManager.getInstance().fireEvent(update);

                BattleCards.API().Platform().NotificationHandler().registerNotification(NotificationTypes.CHEST_NOTIFICATION, (int)chestInstance.timeRemaining, BattleCards.API().Lang().get(I18NKeys.CHEST_UNLOCK), BattleCards.API().Lang().get(I18NKeys.YOUR_CHEST_HAS_BEEN_UNLOCKED));
            }
        });
        request.dispatch();
    }

    /**
     * Dispatched without callbacks, so any reply only reaches the generic nok dialog path, and
     * dialogs are off for this request.
     */
    public void endTutorial() {
        ThreadSafeHttpRequest request = GET("skipTutorial", false);
        request.dispatch();
    }

    /**
     * The only tutorial request with error dialogs on; completeHandler runs only on success, so a
     * failed save never continues the flow.
     */
    public void saveTutorialStep(int newStep, int completedStep, String completedStepName, final Runnable completeHandler) {
        ThreadSafeHttpRequest request = GET("tutorialStepV2", true);
        request.param("newStep", "" + newStep);
        request.param("completedStep", "" + completedStep);
        request.param("completedStepName", completedStepName);
        request.param("locale",BattleCards.API().Local().get("language", Locale.getDefault().getLanguage()));
        request.param("country",BattleCards.API().Platform().Misc().getCountry());

        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                if(completeHandler != null){
                    completeHandler.run();
                }
            }
        });
        request.dispatch();
    }

    /**
     * Dispatched without callbacks; local deck state is not updated from this reply.
     */
    public void addCardToDeck(String cardName) {
        ThreadSafeHttpRequest request = GET("addToDeck", false);
        request.param("cardName", cardName);
        request.dispatch();
    }

    /**
     * Order on success: season flags, the card upgrade in game state, CardUpgradedEvent, then the
     * "update" patch. Event listeners therefore run before the patch has been applied.
     */
    public void upgradeCard(String cardName) {
        ThreadSafeHttpRequest request = GET("upgradeCard", false);
        request.param("cardName", cardName);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {
                BattleCards.API().Game().processAndSetSeasonActive(jsonValue.getBoolean("seasonActive", false), jsonValue.getBoolean("seasonOnForUserLevel", false));
                JsonValue cardData = jsonValue.get("card");
                JsonValue update = jsonValue.get("update");

                AbilityCardInstanceData cardInstance = new AbilityCardInstanceData(cardData);
                BattleCards.API().Game().upgradeCard(cardData);

                CardUpgradedEvent event = EventManager.getInstance().obtainEvent(CardUpgradedEvent.class);
                event.set(cardInstance.name);
                EventManager.getInstance().fireEvent(event);

                BattleCards.API().Game().updateUserDataWithPatch(update);

            }
        });
        request.dispatch();
    }

    /**
     * Unlike upgradeCard, fires no CardUpgradedEvent; it applies the card and patch and refreshes
     * the currency widget.
     */
    public void upgradeCardToMaxDebug(String cardName) {
        ThreadSafeHttpRequest request = GET("upgradeCardToMaxDebug", false);
        request.param("cardName", cardName);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {
                BattleCards.API().Game().processAndSetSeasonActive(jsonValue.getBoolean("seasonActive", false), jsonValue.getBoolean("seasonOnForUserLevel", false));
                JsonValue cardData = jsonValue.get("card");
                JsonValue update = jsonValue.get("update");

                BattleCards.API().Game().upgradeCard(cardData);
                BattleCards.API().Game().updateUserDataWithPatch(update);
                BattleCards.API().UI().getCurrencyAndXPWidget().updateData();
            }
        });
        request.dispatch();
    }

    /**
     * Hands the request to RepeatingNetTask with a success and a failure callback instead of
     * dispatching it directly. On success the patch is applied only when present, then the payload
     * is processed, shop items are enabled, AdRewardEvent fires and the caller's callback runs
     * last, so it must not be null.
     */
    public void collectAdProduct(final String sku, final ThreadSafeHttpRequestCallback callback) {
        final ThreadSafeHttpRequest request = GET("collectAdProduct", false);
        request.param("sku", sku);
        request.param("locale", BattleCards.API().Local().get("language", Locale.getDefault().getLanguage()));
        request.param("country",BattleCards.API().Platform().Misc().getCountry());
        RepeatingNetTask netTask = new RepeatingNetTask(request, new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {

                BattleCards.API().Game().processAndSetSeasonActive(jsonValue.getBoolean("seasonActive", false), jsonValue.getBoolean("seasonOnForUserLevel", false));
                JsonValue paylod = jsonValue.get("payload");
                JsonValue patch = jsonValue.get("patch");
                boolean disableProduct = jsonValue.getBoolean("disableProduct", false);

                BattleCards.API().UI().getMainPage().getShopPage().setProductDisabled(sku, disableProduct);

                if (patch != null) {
                    BattleCards.API().Game().updateUserDataWithPatch(patch);
                }

                BattleCards.API().Game().processPayload(paylod);

                BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();

                AdRewardEvent adRewardEvent = EventManager.getInstance().obtainEvent(AdRewardEvent.class);
                EventManager.getInstance().fireEvent(adRewardEvent);

                callback.complete(jsonValue);
            }
        }, new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.PLACE_HOLDER, "Failed to collect ad reward " + jsonValue);
                BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();
            }
        }, 5, 1);
        netTask.start();
    }

    /**
     * Sends no purchase token, runs no consume runnable and records no purchase analytics, because
     * those steps need the arguments passed as null here.
     */
    public void purchaseProduct(String sku) {
        purchaseProduct(null, sku, null, null);
    }

    /**
     * Dialogs are on. The reply must carry "patch", which is applied before "payload" is
     * processed.
     */
    public void claimPromoCode(final String promoCode) {
        final ThreadSafeHttpRequest request = GET("claimPromoCode", true);
        request.param("promoCode", promoCode);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {

                JsonValue paylod = jsonValue.get("payload");
                JsonValue patch = jsonValue.get("patch");

                BattleCards.API().Game().updateUserDataWithPatch(patch);
                BattleCards.API().Game().processPayload(paylod);

            }
        });
        request.dispatch();
    }

    public interface PurchasePayloadReceivedListener {
        void onPurchasePayloadReceived(JsonValue jsonValue);
    }

    /**
     * Passes only the "payload" subtree to the listener, which must not be null.
     */
    public void getPurchasePayload(final String sku, final PurchasePayloadReceivedListener listener) {
        final ThreadSafeHttpRequest request = GET("getPurchasePayload", true);
        request.param("sku", sku);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                JsonValue paylod = jsonValue.get("payload");
                listener.onPurchasePayloadReceived(paylod);
            }
        });
        request.dispatch();
    }

    /**
     * Called directly or from onBillingPurchaseTokenGranted. On success it refreshes the shop,
     * runs shouldConsumeTransaction, applies the payload, optionally consumes the store purchase
     * and sends analytics, then enables shop items. A nok reply saying the purchase was already
     * consumed still runs shouldConsumeTransaction.
     */
    public void purchaseProduct(final IPurchase purchase, final String sku, final String purchaseToken, final Runnable shouldConsumeTransaction) {
        final ThreadSafeHttpRequest request = GET("purchaseProduct", true);
        request.param("sku", sku);
        request.param("locale",BattleCards.API().Local().get("language", Locale.getDefault().getLanguage()));
        request.param("country",BattleCards.API().Platform().Misc().getCountry());
        request.param("platform",Gdx.app.getType().name());
        if (purchaseToken != null) {
            request.param("purchaseToken", purchaseToken);
        }
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                BattleCards.API().Game().processAndSetSeasonActive(jsonValue.getBoolean("seasonActive", false), jsonValue.getBoolean("seasonOnForUserLevel", false));

                // Dispatched before the rest of this reply is handled, so the shop reload runs in
                // parallel with the steps below.
                refetchShopData();

                // Runs on every success, whatever the "consume" flag below says.
                if (shouldConsumeTransaction != null) {
                    shouldConsumeTransaction.run();
                }

                JsonValue paylod = jsonValue.get("payload");
                boolean disableProduct = jsonValue.getBoolean("disableProduct", false);

                BattleCards.API().UI().getMainPage().getShopPage().setProductDisabled(sku, disableProduct);
                // "payload" must exist. A payload with "card" completes the daily-deal popup; any
                // other payload needs "cost", which is turned into a Cost and passed to
                // processPayload.
                if (paylod.has("card")) {
                    BattleCards.API().UI().Dialogs().onDailyDealConfirmPopupPurchaseCompleted();
                } else {
                    JsonValue costData = jsonValue.get("cost");
                    Cost cost = new Cost(costData);
                    BattleCards.API().Game().processPayload(paylod, cost);
                }
                // Only when the server asks for it, using the token received as the argument,
                // which is null for the sku-only overload.
                if (jsonValue.getBoolean("consume", false)) {
                    BattleCards.API().Platform().Billing().consumePurchase(purchaseToken);
                }
                // Only store-backed purchases report analytics. The sku must be in the shop's sku
                // map, and the widget's cost "currency" string is sent as the "amount" value with
                // "usd" as the currency.
                if (purchase != null) {
                    ProductBoxWidget productBoxWidget = BattleCards.API().UI().getMainPage().getShopPage().getSkuMap().get(sku);
                    String currency = productBoxWidget.getCost().currency;
                    if (currency != null && !currency.equalsIgnoreCase("")) {
                        BattleCards.API().Platform().AppsFlyer().handlePurchase(purchase, currency, "usd");
                        ObjectMap<String, Object> eventMap = new ObjectMap<>();
                        eventMap.put("currency", "usd");
                        eventMap.put("amount", currency);
                        // Wrapped so that a failure while sending the event still lets
                        // enableAllItems run below.
                        try {
                            BattleCards.API().Platform().Firebase().sendEvent("in_app_purchase", eventMap);
                        }catch (Exception e) {
                            System.out.println("just in case");
                        }
                    }

                }

                BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();


            }
        });

        // The body may be null on a cancel or when the reply was not JSON, hence the empty-string
        // fallback. Shop items are enabled again on every nok.
        request.setNokCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                String nokReason = jsonValue != null ? jsonValue.getString("message","") : "";
                if (nokReason.equalsIgnoreCase("Purchase already consumed")) {
                    if (shouldConsumeTransaction != null) {
                        shouldConsumeTransaction.run();
                    }
                }
                BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();
            }
        });

        request.dispatch();
    }

    public void removeCardFromDeck(int deckSlot) {
        ThreadSafeHttpRequest request = GET("removeFromDeck", false);
        request.param("deckSlot", "" +deckSlot);
        request.dispatch();
    }

    /**
     * Swaps the spectated side and requests that side's map. For example, with battlerId "A",
     * opponentId "B" and playerId "A", it switches to "B"; the next call sees "B" is not battlerId
     * and switches back to "A". playerId must be non-null.
     */
    public void switchSpectatingPlayer(){
            if (playerId.equals(battlerId)) {
                playerId = opponentId;
            } else {
                playerId = battlerId;
            }

        try{
            JSONObject data = new JSONObject();
            data.put("room_id", spectatorRoomId);
            data.put("playerId", playerId);
            socket.emit("getGameMap", data);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending friendly-battle chat message first, then shows loading and sets
     * replaying. The real player id is handed to Game before playerId, opponentId and battlerId
     * are overwritten with the watched players, and the "spectate" emit goes out last.
     */
    public void sendBattleSpectateCommand(final String aPlayerId, String aOpponentId, String roomId){

        String pendingFriendlyBattleMessageId = BattleCards.API().Game().getPendingFriendlyBattleMessageId();

        if (pendingFriendlyBattleMessageId != null) {
            BattleCards.API().UI().getMainPage().enableAllTabs();
            BattleCards.API().Network().cancelFriendlyBattleMessage(pendingFriendlyBattleMessageId);
            BattleCards.API().Game().setPendingFriendlyBattleMessageId(null);
        }

        BattleCards.API().UI().setPageLoading(true, true);

        replaying = true;

        try{
            final JSONObject data = new JSONObject();
            data.put("user_id", this.userHash);
            data.put("battler_id", aPlayerId);
            this.spectatorRoomId = roomId;
            data.put("room_id", roomId);
            BattleCards.API().Game().setRealPlayerIdToPutBack(playerId);
            this.playerId = aPlayerId;
            this.opponentId = aOpponentId;
            this.battlerId = aPlayerId;
            socket.emit("spectate", data);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears queued actions before running MapClearAction immediately, then finishGame locks
     * input. The ids are cleared afterwards; playerId is not restored here, since the real id was
     * handed to Game when spectating began.
     */
    public void stopSpectate() {
        if (spectatorRoomId == null) return;
        try{
            final JSONObject data = new JSONObject();
            data.put("room_id", this.spectatorRoomId);
            socket.emit("stopSpectate", data);

            ActionQue.getInstance().clearActions();
            ActionQue.executeAction((MapClearAction) ActionQue.obtainAction(MapClearAction.class));
            finishGame();
            this.spectatorRoomId = null;
            this.opponentId = null;
            this.battlerId = null;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * character may still be null if neither setCharacter nor a friendly-battle method has set it.
     */
    public void sendBattleJoinCommand(){
        BattleCards.API().UI().setPageLoading(false, true);
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", this.userHash);
            data.put("tutorialStep", BattleCards.API().Game().getUserData().tutorialStep);
            data.put("character", this.character);
            data.put("locale", BattleCards.API().Local().get("language", Locale.getDefault().getLanguage()));
            data.put("country", BattleCards.API().Platform().Misc().getCountry());
            socket.emit("join", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendCancelBattleCommand() {
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", this.userHash);
            socket.emit("cancelBattle", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    /**
     * joinChat and leaveChat both need connectToGuildChatSocket to have created guildChatSocket.
     */
    public void joinChat() {
        guildChatSocket.emit("joinGuildChat");
    }

    public void leaveChat() {
        guildChatSocket.emit("leaveGuildChat");
    }

    public void sendChatMessage(String chatMessage) {
        try {
            JSONObject data = new JSONObject();
            data.put("message", chatMessage);
            guildChatSocket.emit("messageGuildChat", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cancelFriendlyBattleMessage(String chatMessageId) {
        try {
            JSONObject data = new JSONObject();
            data.put("chatMessageId", chatMessageId);
            guildChatSocket.emit("cancelFriendlyBattleMessage", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is raised before emitting and stays set until setRequestedJoinFriendlyBattle(false)
     * is called.
     */
    public void joinFriendlyBattle(String chatMessageId){
        requestedJoinFriendlyBattle = true;
        try {
            this.character = BattleCards.API().UI().getMainPage().getBattlePage().getCurrentCharacter();
            JSONObject data = new JSONObject();
            data.put("chatMessageId", chatMessageId);
            data.put("character",this.character);
            guildChatSocket.emit("joinFriendlyBattle", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one request at a time: the public haveFriendlyBattleRequest flag has to be cleared from
     * outside before another message can be sent.
     */
    public void sendFriendlyBattleMessage() {
        if (haveFriendlyBattleRequest) return;
        haveFriendlyBattleRequest = true;
        this.character = BattleCards.API().UI().getMainPage().getBattlePage().getCurrentCharacter();
        JSONObject data = new JSONObject();
        try {
            data.put("character",this.character);
            guildChatSocket.emit("sendFriendlyBattleMessage", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new socket on every call, replacing the field, and registers all listeners before
     * the asynchronous connect at the end. Each call also schedules another ping task when
     * latencyMonitor is on. A URISyntaxException leaves the socket unopened.
     */
    public void connectToSocket() {
        try {
            socket = IO.socket(getSocketURL());

            // Fires for every engine.io transport the manager creates, so the header hooks apply
            // to the polling and websocket requests alike.
            socket.io().on("transport", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Transport transport = (Transport) args[0];

                    transport.on("requestHeaders", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // Adds the current ID token as "hash" on each transport request. A
                            // null token is reported, and the game restarts on the render thread
                            // instead of connecting without it.
                            Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                            String hash = BattleCards.API().Account().getCurrentUser().getIDTokenProvider().getIDToken();
                            if (hash == null) {
                                WrappedThrowable wrappedThrowable = new WrappedThrowable("Id token is null in socket io", new Throwable());
                                BattleCards.API().Platform().Firebase().recordNonFatal(wrappedThrowable);

                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        SettingsDialog.restartBattleCards();
                                    }
                                });
                            } else {
                                headers.put("hash", Arrays.asList(hash));
                            }
                            if(mainSocketCookies != null) {
                                headers.put("Cookie", mainSocketCookies);
                            }

                        }

                    });

                    transport.on("responseHeaders", new Emitter.Listener() {
                        @Override
                        public void call(final Object... objects) {
                            Map<String, List<String>> headers = (Map<String, List<String>>) objects[0];
                            // Overwritten on every response, so the cookie sent next is always the
                            // one from the most recent response.
                            mainSocketCookies = headers.get("set-cookie");

                        }
                    });
                }
            });

            if(latencyMonitor){
                // Runs immediately and then every second for as long as the timer runs; each run
                // restarts startTime and emits "ping" unless paused.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if(!paused) {
                            startTime = System.nanoTime();
                            socket.emit("ping");
                        }
                    }
                },0,1);

                socket.on("pong",new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        long endTime = System.nanoTime();
                    }
                });
            }

            // on returns the socket itself, so onDecorator and onDisconnect below are the same
            // socket used for chaining.
            Emitter onDecorator = this.socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (killed) return;

                    // Only clears the flag; UI updates wait for the server's "socketConnected"
                    // message.
                    connectionLost = false;
                    System.out.println("connected");

                }
            });

            // Runs on the render thread and checks killed again there. The battle button is
            // enabled only for a non-empty deck. A pending tutorial restart takes priority over
            // the first-connect audio, and connectedOnce is set after that check so the audio
            // plays only on the first connection.
            onDecorator.on("socketConnected", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (killed) return;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (killed) return;

                            if (!BattleCards.API().Game().getUserData().deck.isEmpty()) {
                                BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
                            }

                            if (initTutorialAfterSocketConnected) {
                                BattleCards.API().Game().initTutorial();
                                initTutorialAfterSocketConnected = false;
                            } else if (!connectedOnce) {
                                // play the main audio bank
                                // this is played when the tutorial is not started
                                BattleCards.API().Audio().postGlobalEvent(1494646133);
                            }

                            SocketStatusChangeEvent.fire(SocketStatusChangeEvent.State.CONNECTED);
                            connectedOnce = true;
                        }

                    });
                }
            });

            Array<String> localNames = socketListenerNameMap.get(BATTLE_MODE);
            // Each name is captured as a final variable so its listener re-fires the first socket
            // argument as a SocketMessageEvent with that exact name.
            for (final String message : localNames) {
                onDecorator.on(message, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        if (killed) return;

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (killed) return;

                                JsonValue jsonObject = getJson(args[0]);
                                SocketMessageEvent.fire(message, jsonObject);
                            }

                        });
                    }
                });
            }

            // socket.connected() is checked again on the render thread, because the client may
            // already have reconnected by the time the posted runnable runs.
            Emitter onDisconnect = this.socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object ... args) {
                    if (killed) return;

                    if (Gdx.app == null || killed) return;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            if (killed) return;

                            if (!socket.connected()) {
                                System.out.println("client disconnect");
                                connectionLost = true;

                                // If the clans page is on stage, the view moves to the battle
                                // page; otherwise a visible loading page is reset and the main
                                // page is shown. DISCONNECTED fires only while the API and its UI
                                // exist.
                                if (BattleCards.API() != null && BattleCards.API().UI() != null) {
                                    BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);


                                    if (BattleCards.API().UI().getMainPage().getClansPage().getStage() != null) {
                                        BattleCards.API().UI().getMainPage().setBattlePage();
                                    } else {
                                        if (BattleCards.API().UI().getLoadingPage().getStage() != null) {
                                            BattleCards.API().UI().getLoadingPage().reset();
                                            BattleCards.API().UI().setPageMain();
                                        } else {
                                            if (BattleCards.API().Game().isInBattleStage()) {

                                            }
                                        }
                                    }

                                    SocketStatusChangeEvent.fire(SocketStatusChangeEvent.State.DISCONNECTED);
                                }

                                // A battle inside the tutorial cannot continue after a drop. The
                                // tutorial manager is disposed, and its restart is queued for the
                                // next socket connect, or for resume when the app is paused.
                                if (BattleCards.API().Game().isInBattleStage() && BattleCards.API().Game().getUserData().isInTutorial()) {
                                    // queue up reinit of the tutorial
                                    BattleCards.API().Game().getTutorialManager().dispose();
                                    if(paused == false) {
                                        initTutorialAfterSocketConnected = true;
                                    }
                                    else {
                                        initTutorialAfterResume = true;
                                    }
                                }
                            }
                        }
                    });

                }
            });

            // Sent by the server; it marks the connection as lost so checkForConnectionIssue can
            // reconnect, but unlike the normal disconnect it does not touch tutorial state.
            this.socket.on("disconnect_server_remote", new Emitter.Listener() {
                @Override
                public void call(Object[] args) {
                    if (killed) return;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            if(killed) return;

                            System.out.println("disconnect remote");

                            connectionLost = true;
                            BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

                            if (BattleCards.API().UI().getMainPage().getClansPage().getStage() != null) {
                                BattleCards.API().UI().getMainPage().setBattlePage();
                            }

                            SocketStatusChangeEvent.fire(SocketStatusChangeEvent.State.DISCONNECTED);

                        }
                    });

                }
            });


            // Marks the connection as lost and disables the battle button, but fires no
            // SocketStatusChangeEvent, unlike the two disconnect handlers.
            onDisconnect.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object ... args) {
                    if (killed) return;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            if (killed) return;

                            System.out.println("connection error");

                            connectionLost = true;

                            BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

                            if (BattleCards.API().UI().getMainPage().getClansPage().getStage() != null) {
                                BattleCards.API().UI().getMainPage().setBattlePage();
                            }

                        }
                    });

                }
            });

            // Disabled before connecting; only the "socketConnected" handler enables it again, and
            // only for a non-empty deck.
            BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

            this.socket.connect();
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Builds the socket and its listeners only on the first call. Later calls reconnect the
     * existing instance, for example after leaveGuild disconnected it, so a URL change made after
     * creation is not picked up.
     */
    public void connectToGuildChatSocket() {
        try {

            if (guildChatSocket == null) {
                IO.Options options = new IO.Options();

                guildChatSocket = IO.socket(getGuildChatURL(), options);

                guildChatSocket.io().on("transport", new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        Transport transport = (Transport) args[0];

                        // Same token and cookie handling as the battle socket, but this hook
                        // returns early after dispose and leaves the headers untouched.
                        transport.on("requestHeaders", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                if (killed) return;

                                Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                                String hash = BattleCards.API().Account().getCurrentUser().getIDTokenProvider().getIDToken();
                                if (hash == null) {
                                    WrappedThrowable wrappedThrowable = new WrappedThrowable("Id token is null in socket io", new Throwable());
                                    BattleCards.API().Platform().Firebase().recordNonFatal(wrappedThrowable);

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            SettingsDialog.restartBattleCards();
                                        }
                                    });
                                } else {
                                    headers.put("hash", Arrays.asList(hash));
                                }
                                if(cookies != null) {
                                    headers.put("Cookie", cookies);
                                }

                            }

                        });

                        transport.on("responseHeaders", new Emitter.Listener() {
                            @Override
                            public void call(final Object... objects) {
                                Map<String, List<String>> headers = (Map<String, List<String>>) objects[0];
                                // Kept apart from mainSocketCookies, so each socket sends back
                                // only its own cookies.
                                cookies = headers.get("set-cookie");

                            }
                        });

                    }
                });

                Emitter guildSocketCon = guildChatSocket.on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("guild chat connected");

                    }
                });


                guildChatSocket.on("connect_error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                    }
                });

                Array<String> localNames = chatSocketListenerNameMap.get(CHAT_MODE);
                for (final String message : localNames) {
                    // Each chat event name is re-fired as a ChatSocketMessageEvent on the render
                    // thread, with the first socket argument converted to a JsonValue.
                    guildSocketCon.on(message, new Emitter.Listener() {
                        @Override
                        public void call(final Object... args) {
                            if (killed) return;

                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (killed) return;

                                    JsonValue jsonObject = getJson(args[0]);
                                    ChatSocketMessageEvent.fire(message, jsonObject);
                                }

                            });
                        }
                    });
                }

                // The CONNECTED chat status fires on this server message, not on the transport
                // "connect" event above.
                guildSocketCon.on("chatConnected", new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        if (killed) return;

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (killed) return;

                                ChatSocketStatusChangeEvent.fire(ChatSocketStatusChangeEvent.State.CONNECTED);
                            }

                        });
                    }
                });
            }
            // Called for both new and existing sockets; calling it while already connected relies
            // on the socket.io client ignoring a repeated connect.
            guildChatSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike finishGame, this leaves moveLock and savedDirection untouched.
     */
    public void stopGame() {
        gameFinished = true;
    }

    public String getPlayerHash() {
        return userHash;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void sendPlayerMoveCommand(int direction) {
        sendPlayerMoveCommand(direction, false);
    }

    /**
     * The player tile must hold a card whose view is a PlayerCardView, otherwise nothing happens.
     * A blocked direction only shakes the card. A locked card may save the direction for later. A
     * move that goes ahead is mirrored on reversed maps, can be cancelled by MoveCommandSentEvent
     * listeners, and is emitted with a fresh random hash while moveLock is set.
     */
    public void sendPlayerMoveCommand(int direction, boolean forceMove) {
        TileView playerTileView = BattleCards.API().Data().getPlayerTileView();
        if(!(playerTileView.getCard().getView() instanceof PlayerCardView)) return;

        PlayerCardView playerTileViewView = (PlayerCardView) playerTileView.getCard().getView();

        if (gameFinished) return;
        if (moveLock) return;

        try {
            if (!BattleCards.API().Data().canMove(direction)) {
                // cannot move at the moment, just run the current locked animation
                playerTileViewView.lockShake(direction);
                return;
            }
            // The intent animation runs for any new direction, even when the move then ends up
            // saved instead of sent.
            if (!forceMove && savedDirection != direction) {

                if (showIntent) {
                    BattleCards.API().Game().animateDirectionIntent(direction);
                }
            }
            if (playerTileViewView.isLocked() && !forceMove) {

                // A saved direction is replayed by executeSavedMove with forceMove true, which
                // skips the intent and lock checks above.
                if (playerTileViewView.canSaveMove()) {
                    savedDirection = direction;
                }

                return;
            }
            // Only 1 and 3 swap, e.g. 3 is sent as 1, while 0 and 2 pass through. The swap comes
            // after saving, so savedDirection keeps the unmirrored value and is mirrored once when
            // replayed.
            if (BattleCards.API().Data().isMapReversed) {
                // invert left / right
                if (direction == 3) {
                    direction = 1;
                } else if (direction == 1) {
                    direction = 3;
                }
            }

            MoveCommandSentEvent event = EventManager.getInstance().obtainEvent(MoveCommandSentEvent.class);
            event.direction = direction;
            EventManager.getInstance().fireEvent(event);

            // The flag is cleared before returning so it does not carry over to the next use of
            // this event.
            if (event.cancelled) {
                event.cancelled = false;
                return;
            }

            PathCalculator pathCalculator = BattleCards.API().Game().getPathCalculator();
            Tile playerTile = BattleCards.API().Data().getPlayerTile();
            // A tap path whose last target the player already stands on is reset before the move
            // goes out.
            if (playerTile != null && pathCalculator.hasPath()) {
                if (pathCalculator.isOnLastTarget(playerTile.getCol(), playerTile.getRow())) {
                    pathCalculator.reset();
                }
            }
            // MathUtils.random(int, int) includes both ends, giving 0 to 1000000, so it never
            // produces the -1 that means no pending move.
            commandHash = MathUtils.random(0,1000000);
            expectingCompletion = false;
            moveLock = true;
            JSONObject data = new JSONObject();
            data.put("direction", direction);
            data.put("hash",commandHash);
            socket.emit("move", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not gated by moveLock, only by gameFinished. The target's x is sent as "r" and y as "c",
     * both truncated to int, e.g. (2.7, 4.1) becomes r 2 and c 4; a null target sends only the
     * slot.
     */
    public void useAbility(int slotId, Vector2 targetPosition) {
        try {
            if (gameFinished) {
                return;
            }
            BattleCards.API().UI().getBattleUI().getEnergy();

            JSONObject data = new JSONObject();
            if (targetPosition != null) {
                JSONObject targetPositionJson = new JSONObject();
                targetPositionJson.put("r", (int)targetPosition.x);
                targetPositionJson.put("c", (int)targetPosition.y);
                data.put("targetPosition", targetPositionJson);
            }

            data.put("slotId", slotId);
            socket.emit("ability", data);

        }catch (JSONException e) {
            BattleCards.API().Platform().Firebase().recordNonFatal(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends taps only during the tutorial, outside replays and finished games. Coordinates are
     * divided by the screen size, e.g. x 540 on a 1080-pixel-wide screen becomes 0.5.
     */
    public void addScreenSpaceTap(float x, float y) {
        if (!debugTap) return;

        if (gameFinished) {
            return;
        }
        if (replaying) {
            return;
        }

        if (!BattleCards.API().Game().getUserData().isInTutorial()) return;

        float xNormalized = x / Gdx.graphics.getWidth();
        float yNormalized = y / Gdx.graphics.getHeight();

        try {
            JSONObject data = new JSONObject();

            data.put("x", xNormalized);
            data.put("y", yNormalized);
            socket.emit("debugTap", data);

        } catch (JSONException e) {
            BattleCards.API().Platform().Firebase().recordNonFatal(e);
            e.printStackTrace();
        }
    }

    /**
     * Also hides the direction intent, so the animation shown when the move was saved disappears
     * with it.
     */
    public void removeSavedDirection() {
        savedDirection = -1;
        BattleCards.API().Game().hideDirectionIntent();
    }

    @EventHandler
    public void onRemoteConfigUpdate(RemoteConfigFetchedEvent event) {
        // only sent once the player is authenticated
        if (authenticated) {
            sendRemoteConfig();
        }
    }

    /**
     * A JSONException stops copying the remaining keys, yet the request is still posted with the
     * keys copied so far, with error dialogs on.
     */
    public void sendRemoteConfig() {
        // send remote config map
        Map<String, Object> config = BattleCards.API().Platform().RemoteConfig().getAllConfigValues();

        JSONObject configJson = new JSONObject();
        try {
            for (String key : config.keySet()) {
                configJson.put(key, config.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("updateRemoteConfig", configJson, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {

            }
        });
        request.dispatch();
    }

    @EventHandler
    public void onBillingPurchaseTokenGranted(BillingPurchaseTokenGranted event) {

        // Forwards the purchase, its SKU, its token and the consume runnable, so the server
        // confirms the store purchase before the game grants anything.
        purchaseProduct(event.getPurchase(), event.getPurchase().getSKU(), event.getPurchase().getPurchaseToken(), event.getShouldConsumeResponse());

    }

    /**
     * Example with commandHash 42: event 42 with isLast false hides the direction, sets
     * expectingCompletion and returns. A later event 42 with isLast true, or any other hash once
     * expectingCompletion is set, resets commandHash to -1, clears the lock and hides the intent.
     */
    @EventHandler
    public void onActionCompleteEvent(ActionCompleteEvent event) {
        int hash = event.getHash();

        if (commandHash == -1) return; // ignore all events if nothing is going on

        if (hash == commandHash) {
            BattleCards.API().Game().hideDirection();
            expectingCompletion = true;
        }

        if (hash == commandHash && !event.isLast) {
            return;
        }

        if (expectingCompletion) {
            commandHash = -1;
            expectingCompletion = false;
            moveLock = false;
            BattleCards.API().Game().hideDirectionIntent();
        }
    }



    /**
     * Forces the saved move and resets the slot to -1 afterwards; nothing happens when the game
     * has finished or no move is saved.
     */
    public void executeSavedMove() {
        if(!gameFinished){
            if (savedDirection != -1) {
                sendPlayerMoveCommand(savedDirection, true);
                savedDirection = -1;
            }
        }
    }

    /**
     * Tells the server the player left, locks input and clears the map. Unless the page change is
     * skipped, it returns to the main page and shows the new arena when the arena changed during
     * the battle outside the tutorial.
     */
    @EventHandler
    public void onEndGameDialogClosed(EndGameDialogClosed event) {

        socket.emit("leave");

        moveLock = true;

        ActionQue.executeAction((MapClearAction) ActionQue.obtainAction(MapClearAction.class));

        if (!event.skipPageChange) {

            BattleCards.API().Game().showBattleScreen(false);

            BattleCards.API().UI().setPageMainInPreviousState();
            BattleCards.API().UI().getMainPage().enableAllTabs();

            if (BattleCards.API().Game().getArenaOnBattleStart() != BattleCards.API().Game().getUserData().getArena()) {

                if (!BattleCards.API().Game().getUserData().isInTutorial()) {
                    BattleCards.API().UI().showNewArena();
                }
            }
        }

        // show rate popup after a won battle if not rated yet
        if(!BattleCards.API().Game().getUserData().isInTutorial()) {
            if (!BattleCards.API().Local().get("hasRated", false)) {
                // Shown only for win condition 1, half a second later on the render thread.
                // hasRated is stored as true once the popup is shown, so it appears at most once
                // per install.
                if(event.getWinCondition() == 1) {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    BattleCards.API().Platform().Misc().showRatePopup();
                                    BattleCards.API().Local().set("hasRated",true);
                                    BattleCards.API().Local().save();
                                }
                            });
                        }
                    }, 0.5f);
                }
            }
        }
    }

    /**
     * Returns null instead of throwing for any parse failure, including a null string, after
     * printing the stack trace.
     */
    public static JsonValue getJsonFromString(String string) {
        JsonValue jsonValue = null;
        try {
            jsonValue = jsonReader.get().parse(string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonValue;
    }


    /**
     * JSONObject and JSONArray payloads are converted through their toString; any other argument,
     * null included, parses as "{}" and gives an empty object.
     */
    private JsonValue getJson(Object data) {
        String stringJson = "{}";
        if (data instanceof JSONObject) {
            stringJson = ((JSONObject) data).toString();
        }

        if (data instanceof JSONArray) {
            stringJson = ((JSONArray) data).toString();
        }

        return jsonReader.get().parse(stringJson);
    }

    public void lockGame() {
        moveLock = true;
    }


    /**
     * Fully stops input: finished, locked and no saved move, which is also how stopSpectate ends a
     * spectated game.
     */
    public void finishGame() {
        gameFinished = true;
        moveLock = true;
        savedDirection = -1;
    }

    public String getCurrentCharacter() {
        return character;
    }

    /**
     * Dispatched without callbacks, so the local name is not updated from the reply.
     */
    public void changePlayerName(final String newPlayerName) {
        ThreadSafeHttpRequest request = GET("changeusername", false);
        request.param("userName", newPlayerName);
        request.dispatch();
    }

    /**
     * On a nok the callback still runs, with a string-typed JsonValue in place of guild data, so
     * callers receive one call either way.
     */
    public void getGuild(String guildId, final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = GET("getGuild", false);
        request.param("guildId", guildId);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                if(callback != null) {
                    callback.complete(value);
                }

            }
        });
        request.setNokCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                if (callback != null) {
                    callback.complete(new JsonValue(""));
                }
            }
        });
        request.dispatch();
    }

    /**
     * Dialogs are on, and there is no nok callback, so on a nok the caller's callback never runs.
     */
    public void getOwnGuild(final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = GET("getOwnGuild", true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                if (callback != null) {
                    callback.complete(value);
                }

            }
        });
        request.dispatch();
    }

    /**
     * processAuthResponse and leaveGuild call this with an empty name; a nok reply gives the
     * callback a string-typed JsonValue, as in getGuild.
     */
    public void searchGuild(final String name, final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = GET("searchGuild", false);
        request.param("name", name);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                if (callback != null) {
                    callback.complete(value);
                }

            }
        });
        request.setNokCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                if (callback != null) {
                    callback.complete(new JsonValue(""));
                }
            }
        });
        request.dispatch();
    }

    public void getPlayersLeaderboard(final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = GET("getPlayersLeaderboard", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                if (callback != null) {
                    callback.complete(value);
                }

            }
        });
        request.dispatch();
    }

    /**
     * A thin wrapper: the arena is sent as a parameter and the reply goes straight to the
     * callback.
     */
    public void getDuckTVMatch(String arena, final ThreadSafeHttpRequestCallback callback) {

        ThreadSafeHttpRequest request = GET("getDuckTVMatch", false);
        request.param("arena", arena);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                if (callback != null) {
                    callback.complete(value);
                }
            }
        });
        request.dispatch();
    }

    /**
     * isPublic is sent as the "type" string. On success the season flags and the patch that holds
     * the creation cost are applied first, then value is switched to its "guild" subtree for the
     * UI, and guild chat is connected.
     */
    public void createGuild(String name, String description, String isPublic, String badgeName, int rankReq) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("description", description);
            jsonObject.put("type", isPublic);
            jsonObject.put("badge", badgeName);
            jsonObject.put("requiredRank", rankReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("createGuild", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                BattleCards.API().Game().processAndSetSeasonActive(value.getBoolean("seasonActive", false), value.getBoolean("seasonOnForUserLevel", false));


                JsonValue patch = value.get("patch");
                BattleCards.API().Game().updateUserDataWithPatch(patch);
                BattleCards.API().UI().getCurrencyAndXPWidget().updateData();

                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                value = value.get("guild");
                BattleCards.API().UI().getMainPage().setGuildName(value);
                BattleCards.API().UI().getMainPage().getClansPage().setClanData(value);
                connectToGuildChatSocket();
            }
        });
        request.dispatch();
    }

    /**
     * Unlike createGuild, the whole reply is used as the guild data rather than a "guild" subtree.
     */
    public void updateGuild(String id, String name, String description, String isPublic, String badgeName, int rankReq) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("description", description);
            jsonObject.put("type", isPublic);
            jsonObject.put("badge", badgeName);
            jsonObject.put("requiredRank", rankReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("updateGuild", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {

                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().UI().getMainPage().setGuildName(value);
                BattleCards.API().UI().getMainPage().getClansPage().setClanData(value);

            }
        });
        request.dispatch();
    }

    /**
     * Uses the same status rule as the HTTP response handler: a missing "status" counts as ok, and
     * a nok shows the message_key dialog, falling back to UNKNOWN_ERROR. message_key must be an
     * I18NKeys constant name.
     */
    public boolean checkForError(JsonValue value) {
        // Any guild errors should be represented by key in the JSON under the key "message_key"
        // The values of message_key are the exact same as enums defined in I18NKeys
        String status = value.getString("status", "ok");
        if(status.equals("nok")){
            I18NKeys enumValue = I18NKeys.valueOf(value.getString("message_key", "UNKNOWN_ERROR"));
            BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, enumValue);
            return true;
        }
        return false;
    }





    /**
     * Leaves the chat and disconnects the socket before the request goes out, keeping the instance
     * for a later reconnect; guildChatSocket must already exist. On success both pages show their
     * no-clan views and the guild search list is refreshed.
     */
    public void leaveGuild() {
        leaveChat();
        guildChatSocket.disconnect();
        ThreadSafeHttpRequest request = POST("leaveGuild", null, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                BattleCards.API().UI().getMainPage().getBattlePage().setNoClanView();
                BattleCards.API().UI().getMainPage().getClansPage().setNoClanView();
                searchGuild("", BattleCards.API().UI().getMainPage().getClansPage().getSearchSubPage().processClanSearchData);
            }
        });
        request.dispatch();
    }

    /**
     * callback is invoked without a null check, so it must not be null; the same holds for
     * acceptJoinRequest.
     */
    public void declineJoinRequest(String userId, final ThreadSafeHttpRequestCallback callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("declineJoinRequest", jsonObject, true);

        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();
    }

    public void acceptJoinRequest(String userId, final ThreadSafeHttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("acceptJoinRequest", jsonObject, true);

        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();
    }

    /**
     * The key is "memberid" in lower case, as in roleChange; on success the open clan dialog
     * reloads its member list.
     */
    public void kickMember(String memberId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberid", memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("kickMember", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                BattleCards.API().UI().Dialogs().getClanViewDialog().showMembers();
            }
        });
        request.dispatch();
    }

    public void roleChange(String memberId, String role) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberid", memberId);
            jsonObject.put("role", role);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("roleChange", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                BattleCards.API().UI().Dialogs().getClanViewDialog().showMembers();
            }
        });
        request.dispatch();

    }

    /**
     * Sends only the guild's "_id". After success it hides the dialog, loads the player's own
     * guild, fills the UI with it and only then connects guild chat.
     */
    public void joinGuild(final JsonValue value) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("guildId", value.getString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("joinGuild", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue result) {

                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                getOwnGuild(new ThreadSafeHttpRequestCallback() {
                    @Override
                    public void complete(JsonValue value) {
                        BattleCards.API().UI().getMainPage().setGuildName(value);
                        BattleCards.API().UI().getMainPage().getClansPage().setClanData(value);

                        connectToGuildChatSocket();
                    }
                });
            }
        });

        request.dispatch();
    }

    /**
     * An empty text is replaced with the localized LET_ME_IN message; on success the confirmation
     * dialog names the guild from its "name" field.
     */
    public void guildJoinRequest(final JsonValue clanToJoin, String text) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("guildId", clanToJoin.getString("_id"));
            jsonObject.put("message", text.equals("") ? BattleCards.API().Lang().get(I18NKeys.LET_ME_IN) : text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("guildJoinRequest", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {

                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.REQUEST_SENT, I18NKeys.YOUR_REQUEST_SENT_TO_ADMINS_OF, clanToJoin.getString("name"));
            }
        });
        request.dispatch();
    }

    /**
     * The requested amount is always 10; the callback must not be null.
     */
    public void requestDonate(String cardName, final ThreadSafeHttpRequestCallback callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardName", cardName);
            jsonObject.put("amount", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("sendCardRequest", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {

                callback.complete(value);
            }
        });
        request.dispatch();

    }

    public void donateCard(String cardRequestId, final ThreadSafeHttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardRequestId", cardRequestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("donateCard", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();
    }

    public void claimDonations(String cardRequestId, final ThreadSafeHttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardRequestId", cardRequestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThreadSafeHttpRequest request = POST("claimDonations", jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                if (callback != null) {
                    callback.complete(value);
                }

            }
        });
        request.dispatch();
    }


    /**
     * The three counts are sent as decimal strings, and the reply's "update" goes through the
     * debug resource updater rather than the user-data patch.
     */
    public void addResourcesDebug(int gems, int credits, int trophies) {

        ThreadSafeHttpRequest request = GET("addResourcesDebug", false);
        request.param("gems", String.valueOf(gems));
        request.param("credits", String.valueOf(credits));
        request.param("trophies", String.valueOf(trophies));
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {

                JsonValue update = jsonValue.get("update");
                BattleCards.API().Game().updateUserResourcesDebug(update);


                BattleCards.API().UI().getCurrencyAndXPWidget().updateData();

            }
        });
        request.dispatch();


    }



    /**
     * Applies the season flags and "update" patch the same way the card upgrades do, then
     * refreshes the currency widget.
     */
    public void levelUpDebug() {

        ThreadSafeHttpRequest request = GET("levelUpDebug", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(final JsonValue jsonValue) {
                BattleCards.API().Game().processAndSetSeasonActive(jsonValue.getBoolean("seasonActive", false), jsonValue.getBoolean("seasonOnForUserLevel", false));
                JsonValue update = jsonValue.get("update");

                BattleCards.API().Game().updateUserDataWithPatch(update);

                BattleCards.API().UI().getCurrencyAndXPWidget().updateData();

            }
        });
        request.dispatch();


    }

    public void getSeasonInfo(final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = GET("getSeasonInfo", true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();
    }

    /**
     * No body is given, so dispatch sends the empty params map; the callback must not be null. The
     * same applies to skipBattlePassNextLevelUnlock and claimGoldBankRewards.
     */
    public void updateBattlePassLevelCoolDown(final ThreadSafeHttpRequestCallback callback) {

        ThreadSafeHttpRequest request = PUT("updateBattlePassLevelCoolDown", null, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();


    }

    /**
     * endPoint is appended after "/game/" like any fixed path; the level goes in the JSON body as
     * "battlePassLevel".
     */
    public void claimBattlePassLevelReward(String endPoint, int level, final ThreadSafeHttpRequestCallback callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("battlePassLevel", level);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        ThreadSafeHttpRequest request = PUT(endPoint, jsonObject, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();


    }

    public void skipBattlePassNextLevelUnlock(final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = PUT("skipNextLevel", null, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();


    }

    public void claimGoldBankRewards(final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = PUT("claimGoldBankRewards", null, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();
    }

    /**
     * Field initializers read the current graphics sizes, and the constructor snapshots the game
     * and UI stage viewports. Both stages must exist when it is built.
     */
    private static class StartBattleInfo {
        public int gdxWidth = Gdx.graphics.getWidth();
        public int gdxHeight = Gdx.graphics.getHeight();
        public int backBufferWidth = Gdx.graphics.getBackBufferWidth();
        public int backBufferHeight = Gdx.graphics.getBackBufferHeight();
        public ViewportData gameViewportData;
        public ViewportData uiViewportData;

        public StartBattleInfo() {
            Viewport gameViewport = BattleCards.API().Game().getStage().getViewport();
            Viewport uiViewport = BattleCards.API().Game().getUIStage().getViewport();
            this.gameViewportData = new ViewportData(gameViewport);
            this.uiViewportData = new ViewportData(uiViewport);
        }

        public JSONObject injectIntoJson(JSONObject jsonObject) throws JSONException {
            jsonObject.put("gdxWidth", gdxWidth);
            jsonObject.put("gdxHeight", gdxHeight);
            jsonObject.put("backBufferWidth", backBufferWidth);
            jsonObject.put("backBufferHeight", backBufferHeight);
            jsonObject.put("gameViewport", gameViewportData.injectIntoJson(new JSONObject()));
            jsonObject.put("uiViewport", uiViewportData.injectIntoJson(new JSONObject()));
            return jsonObject;
        }
    }

    /**
     * A copy of a viewport's world size and screen rectangle at construction time; later resizes
     * do not change it.
     */
    public static class ViewportData {
        public float worldWidth;
        public float worldHeight;
        public int screenX;
        public int screenY;
        public int screenWidth;
        public int screenHeight;

        public float getWorldHeight() {
            return worldHeight;
        }

        public float getWorldWidth() {
            return worldWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenX() {
            return screenX;
        }

        public int getScreenY() {
            return screenY;
        }

        ViewportData(Viewport viewport) {
            worldWidth = viewport.getWorldWidth();
            worldHeight = viewport.getWorldHeight();
            screenX = viewport.getScreenX();
            screenY = viewport.getScreenY();
            screenWidth = viewport.getScreenWidth();
            screenHeight = viewport.getScreenHeight();
        }

        public JSONObject injectIntoJson(JSONObject jsonObject) throws JSONException {
            jsonObject.put("worldWidth", worldWidth);
            jsonObject.put("worldHeight", worldHeight);
            jsonObject.put("screenX", screenX);
            jsonObject.put("screenY", screenY);
            jsonObject.put("screenWidth", screenWidth);
            jsonObject.put("screenHeight", screenHeight);
            return jsonObject;
        }
    }

    /**
     * If building the JSON fails, nothing is sent and no error is reported.
     */
    public void startBattleDebug() {
        StartBattleInfo startBattleInfo = new StartBattleInfo();
        try {
            JSONObject json = startBattleInfo.injectIntoJson(new JSONObject());
            ThreadSafeHttpRequest request = POST("startBattleDebug", json, false);
            request.dispatch();
        } catch (JSONException e) {
        }
    }

    /**
     * Only the first tab click after this instance is created is reported. authTime must already
     * be set by a successful sign-in, because the elapsed milliseconds are computed from it.
     */
    @EventHandler
    public void checkAndSendTabOpenEvent(TabClickedEvent tabClickedEvent) {
        String tab = tabClickedEvent.getTabName();
        if (tabAlreadyOpened) return;
        JSONObject jsonOBject = new JSONObject();
        try {
            jsonOBject.put("eventName", "first_tab_open");
            jsonOBject.put("tab_name", tab);
            jsonOBject.put("time_since_auth", new Date().getTime() - authTime.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendClientEvent(jsonOBject);
        tabAlreadyOpened = true;
    }

    public static void setRestPort(int port) {
        localRestPort = port;
    }

    public static void setSocketPort(int port) {
        localSocketPort = port;
    }

    /**
     * Sets killed first so listeners that are already running stop, then clears the auth state and
     * closes the battle socket when one exists.
     */
    public void dispose() {
        killed = true;
        authenticated = false;
        pendingAuthResponse = null;
        if (socket != null) {
            socket.disconnect();
            socket.close();
        }
    }

    /**
     * Fixed and independent of custom-address mode.
     */
    public static String getMediaURL() {
        return "https://media.example/";
    }

    /**
     * Replaces the "/game/" URL with the replay service, e.g. "<replay>/fetch/?hash=abc"; the
     * auth-token header from the constructor is still sent.
     */
    public void fetchReplayBattleData(String userHash, final ThreadSafeHttpRequestCallback callback) {
        ThreadSafeHttpRequest request = GET("", true);
        request.overrideURL(getReplayURL() + "/fetch/?hash=" + userHash);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                callback.complete(value);
            }
        });
        request.dispatch();
    }

    public void pause() {
        paused = true;
    }
    /**
     * Only after the main screen has launched: a tutorial restart deferred by a disconnect while
     * paused runs first, then chest data is synced.
     */
    public void resume() {
        paused = false;
        if(launchedMainScreen) {
            if(initTutorialAfterResume){
                initTutorialAfterResume = false;
                initTutorialAfterSocketConnected();
            }
            sendSyncRequest();
        }

    }

    /**
     * The first argument is used as the request path, and every entry of params is copied as a
     * request parameter; postLoad must not be null.
     */
    public void loadDialogDataFromAPI(String vipDeals, final HashMap<String, String> params, final ThreadSafeHttpRequestCallback postLoad) {

        ThreadSafeHttpRequest request = GET(vipDeals, false);
        for(String key : params.keySet()) {
            request.param(key, params.get(key));
        }


        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                postLoad.complete(value);
            }
        });
        request.dispatch();
    }


    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * The socket must exist. If it is connected, the tutorial starts now; otherwise the start
     * waits for the next "socketConnected" message.
     */
    public void initTutorialAfterSocketConnected() {
        if(socket.connected()) {
            BattleCards.API().Game().initTutorial();
        } else {
            initTutorialAfterSocketConnected = true;
        }
    }

    public void sendSyncRequest() {
        // only the chest data is requested here, not the whole user data
        ThreadSafeHttpRequest request = GET("syncData", false);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {
                JsonValue chestData = jsonValue.get("chests");
                // A reply without "chests" leaves local chest state as it is.
                if (chestData != null) {
                    BattleCards.API().Game().updateChests(chestData);
                }
            }
        });
        request.dispatch();
    }

    /**
     * Dialogs are on; the empty success callback only keeps the generic handler from printing its
     * no-callback message.
     */
    public void sendClientEvent(JSONObject eventJson) {
        ThreadSafeHttpRequest request = POST("clientEvent", eventJson, true);
        request.setSuccessCallback(new ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue jsonValue) {

            }
        });
        request.dispatch();
    }

    /**
     * Reuses sendClientEvent with eventName "shop_click" and the clicked SKU.
     */
    public void sendShopClickEvent(String sku) {
        JSONObject clientEvent = new JSONObject();
        try {
            clientEvent.put("eventName", "shop_click");
            clientEvent.put("sku", sku);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendClientEvent(clientEvent);
    }
}
