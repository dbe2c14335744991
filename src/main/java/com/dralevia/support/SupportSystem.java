/*
 * Polls a support server for new replies and opens a support chat page. getInstance gives one
 * shared object, and init must run before the other methods because it creates the polling task
 * and the close callback. startSession opens the chat in the platform web view and stops polling;
 * when the page closes, onClose fetches the current ticketId and last message time, stores them
 * locally, and restarts polling. Each poll compares the server's last message time with the stored
 * one and, when newer, shows a "support" notification, stops polling and saves a flag. init reads
 * that flag and the stored ticketId, so the notification or polling carries across launches.
 */
package com.dralevia.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BATTLECARDS_BUILD;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;

import java.util.HashMap;

public class SupportSystem {
    /**
     * Base address for every request; each method appends its own path.
     */
    private final String SERVER = BATTLECARDS_BUILD.getTargetSupportURL();

    private Timer.Task task;
    /**
     * Id sent with each poll; set from local storage in init or from the server in onClose.
     */
    private String ticketId;
    private Runnable onChatPageClose;

    /**
     * Created lazily on first getInstance call.
     */
    private static SupportSystem instance;

    public static SupportSystem getInstance() {
        if(instance == null) {
            instance = new SupportSystem();
        }

        return instance;
    }

    public void init() {
        task = new Timer.Task() {
            @Override
            public void run() {
                checkNewMessages(ticketId);
            }
        };

        onChatPageClose = new Runnable() {

            @Override
            public void run() {
                onClose();
            }
        };

        // A saved unread flag takes priority: the notification is shown again and no polling
        // starts until the chat has been opened and closed.
        if (BattleCards.API().Local().get("newSupportMessage", false)) {
            BattleCards.API().UI().getCurrencyAndXPWidget().setNotification("support", 1);
        } else if (BattleCards.API().Local().get("ticketId", null) != null) {
            // The null check above guarantees a stored value, so the "" default is not reached
            // here.
            ticketId = BattleCards.API().Local().get("ticketId", "");
            startTimerTask();
        }
    }

    /**
     * playerName is sent as user_id; playerData must contain "name", and it also gets a "user_id"
     * entry added when a new ticket page is opened.
     */
    public void startSession(String playerName, HashMap<String, String> playerData) {
        try {
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(SERVER + "/support/init");

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("user_id", playerName);
            parameters.put("name", playerData.get("name"));

            String urlEncodedString = HttpParametersUtils.convertHttpParameters(parameters);

            // Parameters go as URL-encoded request content, not in the URL, even though the method
            // is GET.
            request.setContent(urlEncodedString);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {

                    JsonValue object = Network.getJsonFromString(httpResponse.getResultAsString());

                    // A missing status is treated like a failure, so only an explicit "ok" opens
                    // the page.
                    String result = object.getString("status", "nok");

                    if (result.equals("ok")) {
                        JsonValue data = object.get("data");

                        // Local variable that shadows the field; the field is not changed here.
                        String ticketId = data.getString("currentTicketId", "");

                        String url = SERVER + "/support/ticket";
                        // No current ticket: the player's details are sent as a query string to
                        // open a new one; otherwise the existing page is addressed by player name.
                        if (ticketId.isEmpty()) {
                            playerData.put("user_id", playerName);
                            url += "?" + HttpParametersUtils.convertHttpParameters(playerData);
                        } else {
                            url = SERVER + "/support/ticket/" + playerName;
                        }

                        // onChatPageClose calls onClose when the web view closes, which resumes
                        // polling.
                        BattleCards.API().Platform().WebView().showPage(url, onChatPageClose);

                        // Polling stops while the chat page is open.
                        task.cancel();
                    }
                }

                @Override
                public void failed(Throwable t) {
                    System.out.println("qaq");
                }

                @Override
                public void cancelled() {
                    System.out.println("qaq");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the unread flag first, because the player has just seen the chat.
     */
    public void onClose() {
        BattleCards.API().Local().set("newSupportMessage", false);
        BattleCards.API().Local().save();
        try {
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(SERVER + "/support/ticketId");

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("user_id", BattleCards.API().Network().getPlayerId());

            String urlEncodedString = HttpParametersUtils.convertHttpParameters(parameters);

            request.setContent(urlEncodedString);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {

                    JsonValue object = Network.getJsonFromString(httpResponse.getResultAsString());

                    String result = object.getString("status", "nok");

                    if (result.equals("ok")) {
                        JsonValue data = object.get("data");

                        String ticketId = data.getString("ticketId", null);
                        // A null id is stored as well, replacing any earlier one.
                        BattleCards.API().Local().set("ticketId", ticketId);
                        // Stored as the baseline the next poll compares against, so messages
                        // already seen do not trigger a notification.
                        int lastMessageDate = data.getInt("lastMessageDate", 0);
                        BattleCards.API().Local().set("lastMessageDate", lastMessageDate);
                        BattleCards.API().Local().save();

                        // The task is cancelled before being scheduled again, because a libGDX
                        // Timer.Task cannot be scheduled while it is already scheduled.
                        task.cancel();

                        // With no open ticket there is nothing to poll, so polling stays stopped.
                        if(ticketId != null) {
                            SupportSystem.this.ticketId = ticketId;

                            startTimerTask();
                        }
                    }
                }

                @Override
                public void failed(Throwable t) {
                }

                @Override
                public void cancelled() {
                }
            });
        } catch (Exception e) {
        }
    }

    private void startTimerTask() {
        // First check after 10 seconds, then every 15 seconds; a repeat count of -1 repeats until
        // cancelled.
        Timer.schedule(task, 10, 15, -1);
    }

    /**
     * The ticketId argument comes from the field at each run, so a new id from onClose is used by
     * later polls.
     */
    private void checkNewMessages(String ticketId) {
        try {
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(SERVER + "/support/latest");

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("ticketId", ticketId);
            parameters.put("user_id", BattleCards.API().Network().getPlayerId());

            String urlEncodedString = HttpParametersUtils.convertHttpParameters(parameters);

            request.setContent(urlEncodedString);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    JsonValue object = Network.getJsonFromString(httpResponse.getResultAsString());

                    String result = object.getString("status", "nok");

                    if (result.equals("ok")) {
                        JsonValue data = object.get("data");

                        int lastMessageDate = data.getInt("lastMessageDate", 0);
                        int localLastMessageDate = BattleCards.API().Local().getInteger("lastMessageDate", 0);
                        // Only a strictly newer time counts: stored 100 and server 120 notify,
                        // while equal times leave polling running.
                        if(lastMessageDate > localLastMessageDate) {
                            BattleCards.API().UI().getCurrencyAndXPWidget().setNotification("support", 1);

                            // Polling stops once an unread reply is found; it resumes only after
                            // the chat is opened and closed.
                            task.cancel();

                            BattleCards.API().Local().set("lastMessageDate", lastMessageDate);
                            // Saved so that init shows the notification again on the next launch.
                            BattleCards.API().Local().set("newSupportMessage", true);
                            BattleCards.API().Local().save();
                        }
                    }
                }

                @Override
                public void failed(Throwable t) {
                }

                @Override
                public void cancelled() {
                }
            });
        } catch (Exception e) {
        }
    }
}
