/*
 * Holds the clan chat side page, which shows the clan header, a scrolling list of chat bubbles and
 * a send bar. It also tracks who is online. setData stores the clan JSON and the player's role;
 * loadChatData must come after it, because it reads that JSON. loadChatData fills the member maps
 * and the `members` field, then loads messages, and addChatMessage reads `members` to name card
 * requesters. Each change to messageList (add, remove, trim, sort) is followed by
 * invalidateChatList. That call rebuilds the table rows and scrolls to lastMessage, which is
 * always the list's final element. Bubbles come from libGDX Pools and are freed back to them when
 * trimmed.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.UserClanRole;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PlayerNameChangeEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.InputBox;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.ui.widgets.clans.chat.AbstractBubble;
import com.dralevia.battlecards.ui.widgets.clans.chat.CardRequestMessageBubble;
import com.dralevia.battlecards.ui.widgets.clans.chat.ChatActionBar;
import com.dralevia.battlecards.ui.widgets.clans.chat.ChatTopWidget;
import com.dralevia.battlecards.ui.widgets.clans.chat.FriendlyBattleMessageBubble;
import com.dralevia.battlecards.ui.widgets.clans.chat.JoinRequestMessageBubble;
import com.dralevia.battlecards.utils.keyboard.KeyboardFeedbackInterface;

import java.util.Comparator;
import java.util.Iterator;

public class ClanChatSidePage extends Table implements IObserver, IPage {

    private ChatTopWidget clanTopWidget;

    private Table chatContent;
    /**
     * Mirrors the last element of messageList, or null when it is empty, and is the scroll target
     * after each rebuild.
     */
    private AbstractBubble lastMessage;

    /**
     * Ordered oldest first once sorted by messageComparator, so trimming from index 0 drops the
     * oldest messages.
     */
    private Array<AbstractBubble> messageList = new Array<>();


    private ChatActionBar chatActionBar;


    private ChatBox chatBox;


    private NewMessageListener newMessageListener;


    /**
     * Stays MEMBER until setData finds this player's entry, and it decides whether join requests
     * are fetched in loadChatData.
     */
    private UserClanRole myRole = UserClanRole.MEMBER;

    private static final int MAX_MESSAGES = 50;

    /**
     * Name labels of bubbles posted by this player, kept so a name change can be applied to them
     * in place.
     */
    private Array<Label> playerNameLabels = new Array<>();


    public ClanChatSidePage () {

        build();

        EventManager.getInstance().registerObserver(this);
    }

    /**
     * Expects the id to belong to a CardRequestMessageBubble; every bubble with a matching id is
     * cast to that type and gets the new progress and amount.
     */
    public void updateMessage (JsonValue data) {
        for (AbstractBubble message : messageList) {
            if(message.getMessageId().equals(data.getString("_id"))) {
                CardRequestMessageBubble bubble = (CardRequestMessageBubble) message;
                bubble.setProgress(data.getInt("progress"), data.getInt("amount"));
            }
        }
        updateLastMessage();
    }

    /**
     * Compares ids case-insensitively and removes only the first match. A pending friendly battle
     * with the same id is cleared first, so the game no longer tracks it.
     */
    public void removeMessage(JsonValue data) {
        String pendingFriendlyBattleMessageId = BattleCards.API().Game().getPendingFriendlyBattleMessageId();
        if(data.getString("id").equals(pendingFriendlyBattleMessageId)) {
            BattleCards.API().Game().setPendingFriendlyBattleMessageId(null);
        }

        for (AbstractBubble message : messageList) {
            if(message.getMessageId().equalsIgnoreCase(data.getString("id"))) {
                removeMessage(message);
                break;
            }
        }
    }

    /**
     * Removing this player's own friendly battle request clears the network flag. It then
     * re-enables and stops the timers on every friendly battle bubble, including this one, since
     * it is still in the list at that point.
     */
    public void removeMessage(AbstractBubble bubble) {
        if(bubble instanceof FriendlyBattleMessageBubble) {
            if(((FriendlyBattleMessageBubble) bubble).requesterId.equals(BattleCards.API().Network().getPlayerId())) {
                BattleCards.API().Network().haveFriendlyBattleRequest = false;

                for (AbstractBubble abstractBubbles : messageList) {
                    if(abstractBubbles instanceof FriendlyBattleMessageBubble) {
                        ((FriendlyBattleMessageBubble) abstractBubbles).enableBattleButton();
                        ((FriendlyBattleMessageBubble) abstractBubbles).unregisterTimer();
                    }
                }
            }
        }

        if(bubble.isCurrentPlayerBubble()) {
            playerNameLabels.removeValue(bubble.getPlayerNameLabel(), false);
        }
        messageList.removeValue(bubble, true);
        // lastMessage is only recomputed when the removed bubble was the last one; otherwise it
        // still points at the newest bubble.
        if(lastMessage == bubble) {
            updateLastMessage();
        }
        invalidateChatList();
    }

    public void clearMessages() {
        messageList.clear();
        updateLastMessage();
        invalidateChatList();
    }


    /**
     * Updates every tracked own-name label and also rewrites this player's name inside the cached
     * `members` JSON. The roster loop therefore relies on loadChatData having set `members`.
     */
    @EventHandler
    public void onPlayerNameChangeEvent(PlayerNameChangeEvent event) {
        String playerName = event.getPlayerName();
        for (Label label : playerNameLabels) {
            label.setText(playerName);
        }

        // handling own roster name
        if(BattleCards.API().Game().getUserData().isInGuild()) {
            for (JsonValue member : members) {
                // Member entries carry the id under either "_id" or "memberid", so the key is
                // chosen per entry.
                String name = "_id";
                if(!member.has("_id")) {
                    name = "memberid";
                }
                if(member.getString(name).equals(BattleCards.API().Network().getPlayerId())) {
                    member.get("name").set(playerName);
                }
            }
        }
    }

    private void updateLastMessage() {
        if(messageList.isEmpty()) {
            lastMessage = null;
        } else {
            lastMessage = messageList.peek();
        }
    }

    private void build () {
        clanTopWidget = new ChatTopWidget();
        clanTopWidget.setTouchable(Touchable.enabled);

        Table stackHolder = new Table();

        Table scrollHolder = new Table();
        Table overlay = new Table();

        chatContent = new Table();
        Table chatScrollContent = new Table();


        // The empty 200-unit cell below the messages leaves room so the last bubble can scroll
        // clear of the bottom action bar.
        chatScrollContent.add(chatContent).grow().row();
        chatScrollContent.add().height(200f);

        CustomScrollPane chatScrollPane = new CustomScrollPane(chatScrollContent);
        // Sets up elastic overscroll and allows only vertical scrolling.
        chatScrollPane.setupElasticOverscroll(0.9f, 500, 4);

        chatScrollPane.setScrollingDisabled(true, false);
        chatScrollPane.setElasticOverscroll(true);



        scrollHolder.add(chatScrollPane).grow().padTop(-10);


        stackHolder.stack(scrollHolder, overlay).grow();

        // Runs at the end of every invalidateChatList. layout() is forced first so the new rows
        // have positions before centering. With no messages it scrolls to a fixed offset of 1000.
        newMessageListener = new NewMessageListener() {
            @Override
            public void onNewMessage () {

                chatScrollPane.layout();

                if(lastMessage != null) {
                    chatScrollPane.centerActorY(lastMessage);
                } else {
                    chatScrollPane.setScrollY(1000);
                }
            }
        };

        chatActionBar = new ChatActionBar(new ClickListener() {

            // Nothing here assigns this field, so getText always hands the platform keyboard an
            // empty string to start from.
            String text = "";

            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The action bar hides on either path. Desktop shows the in-page ChatBox, while
                // other platforms open the platform keyboard, and hideKeyboard later sends the
                // text and restores the bar.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    //When testing on desktop, one doesn't have onscreen keyboard shown, so show our own variant

                    chatBox.setVisible(true);
                } else {
                    // On mobile, show keyboard
                    BattleCards.API().Platform().Keyboard().showKeyboard(true, new KeyboardFeedbackInterface() {
                        @Override
                        public void completedMessage(String text) {

                        }

                        @Override
                        public void hideKeyboard(String text) {
                            // Empty input is not sent; either way the bar comes back and the
                            // ChatBox is hidden.
                            if(!text.equals("")) {
                                Network network = BattleCards.API().Network();
                                // Send to server message
                                network.sendChatMessage(text);
                            }

                            // After hiding
                            chatActionBar.setVisible(true);
                            chatBox.setVisible(false);
                        }

                        @Override
                        public String getText() {
                            return text;
                        }

                        @Override
                        public KeyboardType getType() {
                            return KeyboardType.TEXT;
                        }

                        @Override
                        public boolean shouldShowCurrentText() {
                            return true;
                        }
                    });
                }
                chatActionBar.setVisible(false);
            }
        });

        chatActionBar.padBottom(25f);

        // The negative top pad pulls the 235-unit header up so part of it lies above the table's
        // top edge.
        add(clanTopWidget).growX().height(235f).padTop(-162);
        row();
        add(stackHolder).grow();

        chatBox = new ChatBox(chatActionBar);
        chatBox.padBottom(-20);
        chatBox.setVisible(false);

        Table chatBoxHolder = new Table();
        chatBoxHolder.setFillParent(true);
        // The ChatBox and action bar share one stack cell pinned to the bottom, and the click
        // handlers keep just one of them visible at a time.
        chatBoxHolder.stack(chatBox, chatActionBar).padLeft(20).padRight(20).expand().bottom();

        addActor(chatBoxHolder);

    }

    /**
     * Picks the bubble class by name from the message's "type" field, falling back to
     * TextMessageBubble, and takes an instance from that class's pool. Any failure, such as an
     * unknown type or bad JSON, is printed and turns into null.
     */
    private AbstractBubble makeBubbleFromJson(JsonValue data) {
        AbstractBubble bubble = null;
        try {
            Class cls = ClassReflection.forName("com.dralevia.battlecards.ui.widgets.clans.chat." + data.getString("type", "TextMessageBubble"));
            bubble = (AbstractBubble) Pools.get(cls).obtain();

            bubble.setFromJson(data);

            if(bubble.isCurrentPlayerBubble()) {
                playerNameLabels.add(bubble.getPlayerNameLabel());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bubble;
    }

    /**
     * Each message goes through addChatMessage, which trims and rebuilds the rows each time.
     * Trimming there follows arrival order; the sort by time then fixes the final order before the
     * last-message update and rebuild.
     */
    public void loadChatMessages (JsonValue messagesData) {
        messageList.clear();
        JsonValue messages = messagesData.get("messages");
        // This local shadows the field, so addChatMessage reads the field value loadChatData
        // assigned.
        JsonValue members = messagesData.get("members");


        messages.forEach(value -> {
            addChatMessage(value);
        });


        cleanExcessMessages();


        messageList.sort(messageComparator);

        updateLastMessage();

        invalidateChatList();

    }

    public void addChatMessage(JsonValue data) {

        AbstractBubble bubble = makeBubbleFromJson(data);


        // Looks up the requester in the cached members by the message's "user" id to show their
        // name; if several entries match, the last one wins.
        if(bubble instanceof CardRequestMessageBubble) {
            for (JsonValue member : members) {
                String name = "_id";
                if(!member.has("_id")) {
                    name = "memberid";
                }
                if(member.getString(name).equals(data.getString("user"))) {
                    ((CardRequestMessageBubble)bubble).setRequesterName(member.getString("name"));
                }
            }
        }

        // A new friendly battle posted by this player disables the battle button on the friendly
        // battle bubbles already in the list; the new bubble is not yet added at this point.
        if(bubble instanceof FriendlyBattleMessageBubble) {
            FriendlyBattleMessageBubble battleMessage = ((FriendlyBattleMessageBubble) bubble);
            if(battleMessage.requesterId.equals(BattleCards.API().Network().getPlayerId())) {
                for (AbstractBubble abstractBubbles : messageList) {
                    if(abstractBubbles instanceof FriendlyBattleMessageBubble) {
                        ((FriendlyBattleMessageBubble) abstractBubbles).disableBattleButton();
                    }
                }
            }
        }

        // instanceof is false for null, so the checks above skip a failed parse and it is dropped
        // here.
        if(bubble == null) {
            System.err.println("Ignoring message due to exception when parsing message data");
            return;
        }

        messageList.add(bubble);

        updateLastMessage();

        cleanExcessMessages();


        invalidateChatList();

    }

    /**
     * Frees the oldest overflow bubbles to their pools, then removes them. With 53 messages the
     * overflow is 3: indices 0 to 2 are freed, and removeRange(0, 2) drops those three, since
     * libGDX's end index is inclusive.
     */
    private void cleanExcessMessages () {
        if(messageList.size > MAX_MESSAGES) {
            // Clean old messages
            int sizeOverflow = messageList.size - MAX_MESSAGES;

            for(int i=0;i<sizeOverflow;i++) {
                AbstractBubble bubble = messageList.get(i);
                if(bubble.isCurrentPlayerBubble()) {
                    playerNameLabels.removeValue(bubble.getPlayerNameLabel(), true);
                }
                Pools.free(bubble);
            }

            messageList.removeRange(0, sizeOverflow - 1);
        }
    }

    /**
     * Rebuilds every row from scratch. Each bubble is packed so its row height matches its
     * content, and a trailing expandY cell pushes the rows to the top.
     */
    public void invalidateChatList () {

        chatContent.clear();
        for(int i=0;i<messageList.size;i++) {
            AbstractBubble actor = messageList.get(i);

            actor.pack();

            chatContent.add(actor).growX().pad(10).height(actor.getHeight());

            chatContent.row();
        }
        chatContent.add().expandY();

        newMessageListener.onNewMessage();
    }

    /**
     * Member summary built from roster or join/leave JSON. The id falls back from "_id" to
     * "userId", and online defaults to true when absent.
     */
    public class ShortPlayerInfo {
        public String id;
        public int level;
        public boolean online;
        public String name;



        public ShortPlayerInfo (JsonValue data) {
            this.id = data.getString("_id", "");

            if(this.id.equals("")) {
                this.id = data.getString("userId", "");
            }

            this.level = data.getInt("level");
            this.online = data.getBoolean("online", true);

            this.name = data.getString("name");
        }
    }

    /**
     * Both maps are keyed by member id, so a repeated id replaces the earlier entry.
     */
    public ObjectMap<String, ShortPlayerInfo> onlinePlayers = new ObjectMap<>();
    public ObjectMap<String, ShortPlayerInfo> allPlayers = new ObjectMap<>();

    private JsonValue clanJson;

    /**
     * Finds this player's role by matching "memberid". The member count is the full roster size,
     * and trophies default to 1200 when missing.
     */
    public void setData (JsonValue data) {
        clanJson = data;
        String name = data.getString("name");

        JsonValue memberList = data.get("members");

        for(JsonValue member : memberList) {
            if(member.getString("memberid").equals(BattleCards.API().Network().getPlayerId())) {
                myRole = UserClanRole.fromString(member.getString("role"));
                break;
            }
        }

        int membersOnline = memberList.size;
        clanTopWidget.setData(name, membersOnline, 50, data.getInt("trophies", 1200));
        // Old listeners are cleared first so calling setData again does not stack header click
        // handlers.
        clanTopWidget.clearListeners();
        clanTopWidget.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // While a friendly battle request is open, header clicks do nothing.
                if(BattleCards.API().Network().haveFriendlyBattleRequest) {
                    return;
                }

                BattleCards.API().UI().Dialogs().showClanViewDialog(data);
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });
    }

    private JsonValue members;

    /**
     * Resets both player maps and caches the roster before loading messages, because
     * addChatMessage reads `members`. Roles ranked above MEMBER then fetch the guild again when
     * the stored clan JSON lists requests.
     */
    public void loadChatData (JsonValue data) {
        onlinePlayers.clear();
        allPlayers.clear();

        members = data.get("members");

        for (JsonValue member : members) {
            ShortPlayerInfo shortPlayerInfo = new ShortPlayerInfo(member);
            if(shortPlayerInfo.online) {
                onlinePlayers.put(shortPlayerInfo.id, shortPlayerInfo);
            }
            allPlayers.put(shortPlayerInfo.id, shortPlayerInfo);

        }

        clanTopWidget.setOnlineNow(onlinePlayers.size);

        loadChatMessages(data);

        if (myRole.ordinal() > UserClanRole.MEMBER.ordinal()) {
            JsonValue requests = clanJson.get("requests");
            if (requests == null  || requests.isEmpty()) {
                return;
            }
            // The fetched requests become JoinRequestMessageBubbles appended after the sorted
            // messages, with no trim or last-message update, then the rows are rebuilt.
            BattleCards.API().Network().getOwnGuild(new Network.ThreadSafeHttpRequestCallback() {
                @Override
                public void complete(JsonValue clanJson) {
                    JsonValue requests = clanJson.get("requests");
                    for(JsonValue request: requests) {
                        JoinRequestMessageBubble bubble = new JoinRequestMessageBubble();
                        bubble.setFromJson(request);
                        if(bubble.isCurrentPlayerBubble()) {
                            playerNameLabels.add(bubble.getPlayerNameLabel());
                        }
                        messageList.add(bubble);
                    }
                    invalidateChatList();
                }
            });
        }

    }

    /**
     * Forces the player online and writes them into both maps, replacing any entry with the same
     * id, then refreshes the online count.
     */
    public void userJoined(JsonValue data) {
        ShortPlayerInfo shortPlayerInfo = new ShortPlayerInfo(data);

        shortPlayerInfo.online = true;

        onlinePlayers.containsKey(shortPlayerInfo.id);

        onlinePlayers.put(shortPlayerInfo.id, shortPlayerInfo);
        allPlayers.put(shortPlayerInfo.id, shortPlayerInfo);


        clanTopWidget.setOnlineNow(onlinePlayers.size);
    }

    /**
     * Drops the player from both maps by id, then refreshes the online count.
     */
    public void userLeft(JsonValue data) {
        ShortPlayerInfo shortPlayerInfo = new ShortPlayerInfo(data);

        onlinePlayers.containsKey(shortPlayerInfo.id);

        onlinePlayers.remove(shortPlayerInfo.id);
        allPlayers.remove(shortPlayerInfo.id);

        clanTopWidget.setOnlineNow(onlinePlayers.size);

    }

    /**
     * Routes incoming messages. A kick aimed at this player is not shown: the clans page switches
     * to its no-clan view, and the notice is queued during a battle or shown at once otherwise.
     * Other system messages with a user id, and messages without a user id, refresh the members
     * view of the clan dialog. Everything not filtered is added.
     */
    public void newMessage (JsonValue data) {

        boolean passToMessageAdder = true;

        // Filtering kick style messages
        if(data.has("userId")) {
            if(data.has("systemMessageType")) {
                if(data.getString("systemMessageType").equalsIgnoreCase("kick")) {
                    if(data.getString("userId").equalsIgnoreCase(BattleCards.API().Network().getPlayerId())) {
                        passToMessageAdder = false;

                        BattleCards.API().UI().getMainPage().getClansPage().setNoClanView();
                        BattleCards.API().UI().Dialogs().hideCurrentDialog();

                        if(BattleCards.API().Game().isInBattleStage()) {
                            // this has to go to queue
                           BattleCards.API().UI().Dialogs().addToInfoQueue(I18NKeys.SAD_NEWS, I18NKeys.YOU_HAVE_BEEN_KICKED_OUT_OF_THE_CLAN);
                        } else {
                            BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.SAD_NEWS, I18NKeys.YOU_HAVE_BEEN_KICKED_OUT_OF_THE_CLAN);
                        }

                    }

                } else {
                    BattleCards.API().UI().Dialogs().getClanViewDialog().showMembers();
                }
            } else {
                passToMessageAdder = true;
            }
        } else {

            BattleCards.API().UI().Dialogs().getClanViewDialog().showMembers();
        }

        if(passToMessageAdder) {
            addChatMessage(data);
        }
    }

    /**
     * Orders bubbles by ascending time so the newest ends up last, where updateLastMessage looks;
     * equal times compare as 0.
     */
    private final Comparator<AbstractBubble> messageComparator = new Comparator<AbstractBubble>() {
        @Override
        public int compare(AbstractBubble o1, AbstractBubble o2) {
            if(o1.getTime() > o2.getTime()) {
                return 1;
            } else if(o2.getTime() > o1.getTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public ChatTopWidget getClanDataWidget() {
        return clanTopWidget;
    }

    public Array<AbstractBubble> getMessageWidgets() {
        return messageList;
    }

    public ChatActionBar getChatActionBar() {
        return chatActionBar;
    }

    @Override
    public void show() {

    }

    @Override
    public boolean hasCurrencyAndXPWidget() {
        return false;
    }

    @Override
    public Drawable provideBackground() {
        return null;
    }

    private interface NewMessageListener {
        void onNewMessage();
    }

    /**
     * Input row used when the on-screen keyboard is not, pairing a text box with a send button.
     */
    private static class ChatBox extends Table {

        InputBox box;

        TextButton sendButton;

        private ChatBox (ChatActionBar chatActionBar) {
            box = new InputBox();

            sendButton = new TextButton(I18NKeys.SEND);
            add(box).growX().height(120).padRight(10);

            add(sendButton).height(120).width(200);

            sendButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    // The box is cleared before sending so the next message starts empty; empty
                    // text is not sent, but the box still hides and the action bar returns.
                    String text = box.getText();

                    box.setText("");

                    if(!text.equals("")) {
                        Network network = BattleCards.API().Network();
                        // Send to server message
                        network.sendChatMessage(text);
                    }

                    // After hiding
                    chatActionBar.setVisible(true);
                    setVisible(false);

                    BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                }

            });
        }
    }
}
