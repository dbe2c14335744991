/*
 * Builds and fills a scrollable player profile dialog: once the asynchronous load from the
 * "profile" API path returns, populateLoadedData spreads the JSON over a header (name, tag, level,
 * trophies, arena), a guild panel, an eight-slot deck grid, a statistics grid and a recent-replays
 * list. buildPostLoadStructure has to run before populateLoadedData, because the latter writes
 * into the labels and nested widgets the former creates. loadDataFor stores the profile id that
 * getAPIParams sends and starts the load. The nested widget classes keep their child actors, so
 * each load overwrites earlier values instead of rebuilding the layout.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.UserClanRole;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.cards.MiniCardWidget;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.InfoStatWidget;
import com.dralevia.battlecards.ui.widgets.TrophyWidget;
import com.dralevia.battlecards.ui.widgets.buttons.IconButton;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.ui.widgets.clans.ClanStatWidget;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Overrides the AsyncDialog hooks for layout, data filling, request parameters and path. The
 * fields hold the widgets that every load rewrites, plus ids taken from the last response.
 */
public class ProfileDialog extends AsyncDialog{

    private IntLabel playerLevelLabel;
    private Table guildTable;
    /**
     * The single cell in the scrolled column whose actor is swapped between guildTable and
     * emptyGuildTable, depending on whether the response carries a guild.
     */
    private Cell guildInfoCell;
    private Table emptyGuildTable;
    private IntLabel playerNameLabel;
    private IntLabel playerHashLabel;

    private ClanStatWidget clanTrophyWidget;

    private IntLabel guildNameLabel;
    private IntLabel guildRoleLabel;
    private TextButton toGuildButton;

    private TrophyWidget trophyWidget;

    private IntLabel arenaNameLabel;

    private BattleDeckContainerWidget battleDeckContainerWidget;
    private StatsContainerWidget statisticsContainerWidget;
    /**
     * This label is never added to a layout. It only formats the arena number and name, and its
     * text then becomes the argument of arenaNameLabel.
     */
    private IntLabel arenaNameNumberWrapperLabel;

    private ReplaysContainerWidget replaysContainerWidget;

    private String profileID;

    private String playerID;

    /**
     * Compared against each battle's playerOne hash to decide which side of a replay row belongs
     * to the shown player.
     */
    private String playerHash;

    private TextButton spectateButton;
    /**
     * Set only by a response that contains battleRoomId, and read by the spectate button's
     * listener.
     */
    private String battleRoomId;

    public ProfileDialog() {
        super(I18NKeys.PLAYER_PROFILE);
    }

    @Override
    protected Table buildPostLoadStructure() {
        Table tableParent = new Table();

        Table tableToScroll = new Table();
        CustomScrollPane scrollPane = new CustomScrollPane(tableToScroll);
        // Vertical scrolling only, with elastic overscroll at the ends.
        scrollPane.setupElasticOverscroll(0.9f, 500, 4f);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setElasticOverscroll(true);
        // Removes the inherited content background, so only each section's own box is drawn behind
        // it.
        contentTable.setBackground((Drawable) null);

        Table playerInfo = constructPlayerInfoTable();

        guildTable = constructGuildTable();
        emptyGuildTable = constructEmptyGuildTable();

        battleDeckContainerWidget = new BattleDeckContainerWidget();

        statisticsContainerWidget = new StatsContainerWidget();

        replaysContainerWidget = new ReplaysContainerWidget();


        // These defaults apply to every section row added below, so all five sections stretch to
        // the column width with 20 pixels between them.
        tableToScroll.defaults().growX().space(20);
        tableToScroll.add(playerInfo);
        tableToScroll.row();
        // The cell is kept so populateLoadedData can later replace its actor without rebuilding
        // the table.
        guildInfoCell = tableToScroll.add(guildTable);
        tableToScroll.row();
        tableToScroll.add(battleDeckContainerWidget);
        tableToScroll.row();
        tableToScroll.add(statisticsContainerWidget);
        tableToScroll.row();
        tableToScroll.add(replaysContainerWidget);


        // Leaves a 60 pixel margin on each side of the stage. For example, a 1080 wide stage gives
        // a 960 wide scroll pane.
        tableParent.add(scrollPane)
                .width(BattleCards.API().Game().getStage().getWidth() - 2f * 60f)
                .grow();

        return tableParent;
    }

    private Table constructPlayerInfoTable () {
        Table info = new Table();

        Table playerInfoTable = new Table();

        // Placeholder texts such as "Player Nickname" and "12" are shown only until
        // populateLoadedData overwrites them.
        playerNameLabel = new IntLabel("Player Nickname", BattleCards.API().Resources().getLabelStyle("selawk60"));
        playerHashLabel = new IntLabel("#USERTAG", BattleCards.API().Resources().getLabelStyle("selawk36-flat"));

        playerLevelLabel = new IntLabel("12", BattleCards.API().Resources().getLabelStyle("selawk43"));

        playerHashLabel.setColor(GameColors.GRAY_MID);

        Table whiteRectContainer = new Table();
        whiteRectContainer.setBackground(BattleCards.API().Resources().obtainDrawable("ic-shield"));
        whiteRectContainer.add(playerLevelLabel).expand().center().padBottom(20);


        playerInfoTable.defaults().space(40);
        playerInfoTable.add(whiteRectContainer).size(100f);
        playerInfoTable.add(playerNameLabel).padBottom(15).expandX().left();
        // The button stays hidden until a response includes battleRoomId.
        playerInfoTable.add(spectateButton = new TextButton("Spectate", "btn-red")).size(200f, 70f);
        spectateButton.setVisible(false);
        spectateButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The guard means a click does nothing if no room id has ever been received.
                if(battleRoomId != null) {
                    // All dialogs are closed before the spectate command is sent, so the battle
                    // view is not covered.
                    BattleCards.API().UI().Dialogs().hideAll();
                    BattleCards.API().Network().sendBattleSpectateCommand(playerID, null, battleRoomId);
                }
            }
        });

        playerInfoTable.add(playerHashLabel);

        Table trophyAndPlaceTable = new Table();

        trophyWidget = new TrophyWidget();

        Table arenaNameContainer = new Table();

        IntLabel arenaLabel = new IntLabel(I18NKeys.CURRENT_ARENA, BattleCards.API().Resources().getLabelStyle("selawk36"));
        arenaNameLabel = new IntLabel("Arena Long Name", BattleCards.API().Resources().getLabelStyle("selawk36"));
        arenaNameNumberWrapperLabel = new IntLabel("Arena Long Name", BattleCards.API().Resources().getLabelStyle("selawk36"));

        arenaNameLabel.setColor(GameColors.YELLOW);
        arenaNameNumberWrapperLabel.setColor(GameColors.YELLOW);

        arenaNameContainer.defaults().left();
        arenaNameContainer.add(arenaLabel);
        arenaNameContainer.row();
        arenaNameContainer.add(arenaNameLabel);

        trophyAndPlaceTable.defaults().space(40);
        trophyAndPlaceTable.add(trophyWidget).padLeft(50);
        trophyAndPlaceTable.add(arenaNameContainer).padBottom(15).expandX().left();

        info.defaults().padLeft(15).space(20);
        info.add(playerInfoTable).growX();
        info.row();
        info.add(trophyAndPlaceTable).growX();

        Table rightCornerTable = new Table();
        // This overlay fills the info table and pins the copy button to its right edge,
        // independent of the rows laid out in the info table itself.
        rightCornerTable.setFillParent(true);

        TextButton copyBtn = new TextButton(I18NKeys.COPY, "btn-blue");

        copyBtn.getLabel().setStyle(BattleCards.API().Resources().getLabelStyle("selawk36"));

        rightCornerTable.add(copyBtn).expand().right().size(150, 70f);

        info.addActor(rightCornerTable);

        copyBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Copies the tag exactly as displayed, including the leading '#' and upper-casing.
                // For example, a stored tag "ab12" is copied as "#AB12".
                Gdx.app.getClipboard().setContents(playerHashLabel.getText().toString());
            }
        });

        return info;
    }

    private Table constructGuildTable () {
        Table guildTable = new Table();

        clanTrophyWidget = new ClanStatWidget("ic-guild-rank");

        guildNameLabel = new IntLabel("Guild Long Name", BattleCards.API().Resources().getLabelStyle("selawk36"));

        // Member is the starting text, and populateLoadedData resets the label to it on every
        // load.
        guildRoleLabel = new IntLabel(I18NKeys.CLAN_ROLE_MEMBER, BattleCards.API().Resources().getLabelStyle("selawk36"));
        guildRoleLabel.setColor(GameColors.YELLOW);

        Table nameAndRoleContainer = new Table();

        nameAndRoleContainer.defaults().left();
        nameAndRoleContainer.add(guildNameLabel);
        nameAndRoleContainer.row();
        nameAndRoleContainer.add(guildRoleLabel);

        toGuildButton = new TextButton(I18NKeys.TO_GUILD, "btn-yellow");

        toGuildButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Leaves the profile and opens the clans page. populateLoadedData shows this
                // button only on the viewer's own profile.
                BattleCards.API().UI().Dialogs().hideAll();
                BattleCards.API().UI().getMainPage().setClansPage();
            }
        });

        guildTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));
        guildTable.pad(20, 15, 20, 20).defaults().space(40);
        guildTable.add(clanTrophyWidget).padLeft(50);
        guildTable.add(nameAndRoleContainer).padBottom(15).expandX().left();
        guildTable.add(toGuildButton);

        return guildTable;
    }

    /**
     * Shown in guildInfoCell in place of guildTable when the response has no guild.
     */
    private Table constructEmptyGuildTable () {
        Table emptyGuildTable = new Table();

        emptyGuildTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));
        emptyGuildTable.pad(30, 20, 30, 20);

        IntLabel personIsNotInClanLabel = new IntLabel(I18NKeys.PLAYER_IS_NOT_IN_CLAN, BattleCards.API().Resources().getLabelStyle("selawk43"));

        emptyGuildTable.add(personIsNotInClanLabel).expand().padBottom(15);

        return emptyGuildTable;
    }

    @Override
    protected void populateLoadedData(JsonValue api_data) {
        JsonValue player = api_data.get("player");
        JsonValue battles = api_data.get("battles");

        // Returns before any widget is changed. The dialog is hidden and an error dialog is shown
        // instead.
        if (api_data.has("userVisibleError")) {
            BattleCards.API().UI().Dialogs().hideCurrentDialog();
            BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.ERROR, I18NKeys.USER_DATA_ERROR);
            return;
        }

        // When the key is absent, only the button is hidden. The previous battleRoomId value stays
        // in the field.
        if(api_data.has("battleRoomId")) {
            this.battleRoomId = api_data.getString("battleRoomId");
            spectateButton.setVisible(true);
        } else {
            spectateButton.setVisible(false);
        }

        playerID = player.getString("_id");

        // True only when the shown profile id matches the logged-in player's id.
        toGuildButton.setVisible(playerID.equals(BattleCards.API().Network().getPlayerId()));

        // The level is shown one higher than stored, so a stored 0 appears as 1 and 11 appears as
        // 12.
        playerLevelLabel.setText(player.getInt("level", 0)+1);

        playerNameLabel.setText(player.getString("name", ""));

        // For example, a userTag of "ab12" is shown as "#AB12". A missing tag shows just "#".
        playerHashLabel.setText("#"+player.getString("userTag", "").toUpperCase());

        playerHash = player.getString("hash");

        // Setting data for trophy and arena widgets
        int trophies = player.getInt("trophies", 0);

        trophyWidget.setValue(trophies);

        // The arena index is derived from the current trophy count. It is then used for the config
        // title and for the number shown in the text.
        int arena = UserDataPacket.calculateArena(trophies);

        String arenaName = BattleCards.API().Game().getGlobalGameConfig().getArenaTitle(arena);

        // Formats the arena number and the localised arena name. The result is then used as the
        // argument of the visible arena label.
        arenaNameNumberWrapperLabel.setText(I18NKeys.ARENA_NUMBER, arena, Internalisation.makeKey(arenaName));
        arenaNameLabel.setText(I18NKeys.ARENA, arenaNameNumberWrapperLabel.getText());

        // Setting data for clan/guild widget.
        JsonValue clanData = player.get("guild");
        // The guild panel is shown only when the player object has a "guild" entry. Otherwise the
        // empty placeholder takes the cell.
        if ( clanData != null) {
            guildInfoCell.setActor(guildTable);

            guildNameLabel.setText(clanData.getString("name"));

            // Reset before the member search, so a role from an earlier load does not remain when
            // this player is not found in the members list.
            guildRoleLabel.setText(I18NKeys.CLAN_ROLE_MEMBER);

            clanTrophyWidget.setValue(clanData.getInt("trophies", 0));
            // The first member whose memberid equals the shown player's id sets the role. A
            // missing role string is read as "Member".
            for (JsonValue jsonValue : clanData.get("members")) {
                if (playerID.equals(jsonValue.getString("memberid", ""))) {
                    guildRoleLabel.setText(UserClanRole.fromString(jsonValue.getString("role", "Member")).getKey());
                    break;
                }
            }

        } else {
            guildInfoCell.setActor(emptyGuildTable);
        }

        // Owned cards are indexed by name so deck entries, which are plain name strings, can be
        // resolved. If a name repeats, the later card replaces the earlier one.
        ObjectMap<String, AbilityCardInstanceData> tempCardData = new ObjectMap<>();

        Array<AbilityCardInstanceData> cards = new Array<>();

        for (JsonValue card : player.get("cards")) {
            AbilityCardInstanceData cardData = new AbilityCardInstanceData();

            cardData.level = card.getInt("level");

            cardData.count = card.getInt("count");

            cardData.name = card.getString("name");

            tempCardData.put(cardData.name, cardData);
        }

        // Deck order is kept, so slot positions in the grid follow the order of the "deck" array.
        for (JsonValue battleDeckCard : player.get("deck")) {
            String cardName = battleDeckCard.asString();

            AbilityCardInstanceData abilityCardInstanceData = tempCardData.get(cardName);

           cards.add(abilityCardInstanceData);
        }

        battleDeckContainerWidget.setDeck(cards);

        int wins = player.getInt("winCount", 0);

        int battleCount = player.getInt("battleCount", 0);

        statisticsContainerWidget.setWins(wins);

        // Wins are divided by battles and scaled to percent, with zero battles giving 0. For
        // example, 7 wins in 20 battles gives 35.0, and 2 in 3 gives 66.666…, which is shown as
        // "66.67%".
        statisticsContainerWidget.setWinrate(battleCount > 0 ? (((float)wins/(float)battleCount) * 100) : 0);

        statisticsContainerWidget.setMaxTrophies(player.getInt("maxTrophies"));

        // The number of owned card entries is compared with the config total and shown as a
        // fraction, for example "34/80".
        statisticsContainerWidget.setCardsUnlocked(player.get("cards").size, BattleCards.API().Game().getGlobalGameConfig().carsCount());

        // replays clear before setting new data
        replaysContainerWidget.clearReplays();

        // Each battle becomes one replay row, added in the order of the "battles" array.
        for (JsonValue battle : battles) {
            int result = battle.getInt("result", 0);

            JsonValue playerOne = battle.get("playerOne");
            JsonValue playerTwo = battle.get("playerTwo");

            String[] firstPlayerData = new String[2];
            String[] secondPlayerData = new String[2];

            firstPlayerData[0] = playerOne.getString("name", "N/A");
            secondPlayerData[0] = playerTwo.getString("name", "N/A");

            firstPlayerData[1] = playerOne.getString("clan", "No Clan");
            secondPlayerData[1] = playerTwo.getString("clan", "No Clan");

            // Flip the result and the sides unless player one is the profile player
            if (!playerOne.getString("hash").equals(playerHash)) {
                // For example, if the profile player is playerTwo and result is 1, it becomes -1,
                // and the two name/clan pairs swap. The row then always shows the profile player
                // first, with the outcome from that player's side.
                result *= -1;

                String[] temp = secondPlayerData;
                secondPlayerData = firstPlayerData;
                firstPlayerData = temp;
            }

            // Captured per iteration so each row's click listener replays its own battle.
            final String replayHash = battle.getString("battleHash","");

            replaysContainerWidget.addReplay(result, firstPlayerData[0], firstPlayerData[1], secondPlayerData[0], secondPlayerData[1], replayHash);
        }
    }

    @Override
    protected HashMap<String, String> getAPIParams() {
        // The params map is reused across requests, so it is cleared to drop keys left from a
        // previous call before the single profileId is set.
        params.clear();

        params.put("profileId", this.profileID);

        return params;
    }

    /**
     * Stores the id that getAPIParams sends as profileId, then starts the asynchronous load.
     */
    public void loadDataFor(String profileID) {
        this.profileID = profileID;
        loadData();
    }

    @Override
    protected String getAPIPath() {
        return "profile";
    }

    /**
     * Holds a pool of ReplayWidgets in a queue and shows at most maxReplaysCount of them in a
     * vertical group. When the list is full, the oldest shown row is recycled instead of a new
     * widget being created.
     */
    private static class ReplaysContainerWidget extends Table {
        private int maxReplaysCount = 10;
        private int replaysCount;

        private final Queue<ReplayWidget> replayWidgets = new Queue<>();
        private final VerticalGroup replaysContainer;

        private ReplaysContainerWidget() {
            // Ten identical widgets are made up front. The pool is sized from the initial
            // maxReplaysCount, and addReplay indexes into it by replaysCount.
            for (int i = 0; i < maxReplaysCount; i++) {
                replayWidgets.addFirst(new ReplayWidget());
            }

            IntLabel title = new IntLabel(I18NKeys.REPLAYS, BattleCards.API().Resources().getLabelStyle("selawk43"));

            Image bg = new Image(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));

            replaysContainer = new VerticalGroup();
            replaysContainer.pad(40, 25, 40, 25);
            replaysContainer.space(35);

            add(title).expandX().padBottom(10);
            row();
            // The background image and the replay group are stacked so the box is drawn behind the
            // rows and stretches with them.
            stack(
                    bg,
                    replaysContainer
            ).grow();
        }

        public void setMaxReplaysCount(int maxReplaysCount) {
            this.maxReplaysCount = maxReplaysCount;
        }

        /**
         * victory is -1, 0 or 1 from the profile player's side. The names and guilds are given
         * with that player first.
         */
        public void addReplay(int victory, String playerNickName, String playerGuildName, String enemyNickName, String enemyGuildName, final String replayHash) {
            ReplayWidget replay;

            // Once the limit is reached, the oldest widget is recycled
            if (replaysCount == maxReplaysCount) {
                // For example, with 10 rows shown, the 11th call removes the queue's front widget
                // (the oldest visible row), moves it to the back of the queue, and appends it
                // again at the bottom of the group.
                replay = replayWidgets.removeFirst();
                replaysContainer.removeActor(replay);
                replayWidgets.addLast(replay);
            }
            else {
                // Below the limit, the next pooled widget is taken by index and the count grows by
                // one.
                replay = replayWidgets.get(replaysCount);
                replaysCount++;
            }

            replay.setData(victory, playerNickName, playerGuildName, enemyNickName, enemyGuildName);
            replaysContainer.addActor(replay);

            // A new listener is attached on every call. onReplayCLick removes the previous one, so
            // a recycled row does not also replay its old battle hash.
            replay.onReplayCLick(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BattleCards.API().UI().Dialogs().hideAll();
                    BattleCards.API().Game().replayBattle(replayHash);
                }
            });
        }

        /**
         * Only the visible rows and the count are reset. The pooled widgets stay in the queue in
         * their current order for reuse.
         */
        public void clearReplays() {
            replaysContainer.clearChildren();
            replaysCount = 0;
        }
    }

    /**
     * Shows a deck as eight MiniCardWidgets in two rows of four, with an average mana line
     * underneath.
     */
    private static class BattleDeckContainerWidget extends Table {
        private final Table battleDeckContainer;
        private final IntLabel averageManaLabel;

        private Array<MiniCardWidget> cardWidgets;

        private BattleDeckContainerWidget() {
            IntLabel title = new IntLabel(I18NKeys.BATTLE_DECK, BattleCards.API().Resources().getLabelStyle("selawk43"));

            battleDeckContainer = new Table();

            battleDeckContainer.defaults().space(20);

            Image ic = new Image(BattleCards.API().Resources().obtainDrawable("ic-mana-cost-card"));
            ic.setScaling(Scaling.fit);

            averageManaLabel = new IntLabel(I18NKeys.AVERAGE_MANA_COST, BattleCards.API().Resources().getLabelStyle("selawk36"));

            Table averageCostTable = new Table();


            averageCostTable.add(ic);
            averageCostTable.add(averageManaLabel).padBottom(10);

            Table battleDeckContainerTable = new Table();

            battleDeckContainerTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));

            battleDeckContainerTable.padTop(40).padBottom(30);
            battleDeckContainerTable.add(battleDeckContainer).grow();

            battleDeckContainerTable.row();
            battleDeckContainerTable.add(averageCostTable).padTop(20);

            cardWidgets = new Array<>(8);

            // A row break follows slot 4 only. Slot 8 skips the break so no empty trailing row is
            // created.
            for (int i = 1; i <= 8; i++) {
                MiniCardWidget miniCardWidget = new MiniCardWidget();

                battleDeckContainer.add(miniCardWidget);
                cardWidgets.add(miniCardWidget);

                if (i != 8) {
                    if (i % 4 == 0) {
                        battleDeckContainer.row();
                    }
                }
            }

            add(title).expandX().padBottom(10);
            row();
            add(battleDeckContainerTable).grow();

        }

        /**
         * Fills the slots in deck order and adds each card's cost from the global config. cards
         * must hold at most eight entries, because each entry needs its own widget slot.
         */
        public void setDeck(Array<AbilityCardInstanceData> cards) {
            int manaSum = 0;

            for (int i = 0; i < cards.size; i++) {

                AbilityCardInstanceData cardData = cards.get(i);

                AbilityCardData descriptor = BattleCards.API().Game().getGlobalGameConfig().getCardData(cardData.name);

                MiniCardWidget widget = cardWidgets.get(i);

                widget.setData(cardData);

                manaSum += descriptor.cost;
            }

            float averageMana = (float) manaSum / (float) cardWidgets.size;

            // Slots beyond the deck size are blanked. For example, a six-card deck clears slots 6
            // and 7, so cards from a previous load do not remain.
            for (int i = cards.size; i < cardWidgets.size; i++) {

                MiniCardWidget widget = cardWidgets.get(i);

                widget.setEmpty();
            }

            setAverageManaCost(averageMana);
        }

        public void setAverageManaCost(float value) {
            // Formats with at most two decimals and no trailing zeros. For example, 3.5 is shown
            // as "3.5" and 4.0 as "4".
            averageManaLabel.setArg(new DecimalFormat("#.##").format(value));
        }
    }

    /**
     * A titled box of InfoStatWidgets arranged as two rows of two. Each setter writes a value into
     * one widget.
     */
    private static class StatsContainerWidget extends Table {
        private final InfoStatWidget winsStatWidget;
        private final InfoStatWidget winrateStatWidget;
        private final InfoStatWidget maxTrophiesStatWidget;
        private final InfoStatWidget cardsUnlockedStatWidget;
        private final InfoStatWidget smashedDucksStatWidget;
        private final InfoStatWidget favoriteHeroStatWidget;

        private StatsContainerWidget() {
            IntLabel title = new IntLabel(I18NKeys.STATISTICS, BattleCards.API().Resources().getLabelStyle("selawk43"));

            Table statsContainer = new Table();
            statsContainer.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));
            // Every stat cell is given a 410 pixel width and 60/40 spacing inside a 50 pixel
            // padded box.
            statsContainer.pad(50).defaults().space(60, 40, 60, 40).growX().width(410);

            winsStatWidget = new InfoStatWidget();
            winrateStatWidget = new InfoStatWidget();
            maxTrophiesStatWidget = new InfoStatWidget();
            cardsUnlockedStatWidget = new InfoStatWidget();
            smashedDucksStatWidget = new InfoStatWidget();
            favoriteHeroStatWidget = new InfoStatWidget();

            winsStatWidget.setData(I18NKeys.WINS, GameColors.LIGHT_BLUE);
            winrateStatWidget.setData(I18NKeys.WIN_RATE, GameColors.LIGHT_BLUE);
            maxTrophiesStatWidget.setData(I18NKeys.MAX_TROPHIES, GameColors.LIGHT_BLUE);
            cardsUnlockedStatWidget.setData(I18NKeys.CARDS_UNLOCKED, GameColors.LIGHT_BLUE);
            smashedDucksStatWidget.setData(I18NKeys.SMASHED_DUCKS, GameColors.LIGHT_BLUE);
            favoriteHeroStatWidget.setData(I18NKeys.FAVORITE_HERO, GameColors.LIGHT_BLUE);

            // The smashed ducks and favorite hero widgets are not added to the layout
            statsContainer.add(winsStatWidget);
            statsContainer.add(winrateStatWidget);
            statsContainer.row();
            statsContainer.add(maxTrophiesStatWidget);
            statsContainer.add(cardsUnlockedStatWidget);

            add(title).expandX().padBottom(10);
            row();
            add(statsContainer).grow();
        }

        public void setWins(int value) {
            winsStatWidget.setValue(value);
        }

        /**
         * The value is expected as a percentage already. For example, 35.0 is shown as "35%".
         */
        public void setWinrate(float value) {
            winrateStatWidget.setValue(new DecimalFormat("#.##").format(value) + "%");
        }

        public void setMaxTrophies(int value) {
            maxTrophiesStatWidget.setValue(value);
        }

        /**
         * Shown as "owned/total", for example setCardsUnlocked(34, 80) gives "34/80".
         */
        public void setCardsUnlocked(int value, int maxValue) {
            cardsUnlockedStatWidget.setValue(value + "/" + maxValue);
        }

        public void setSmashedDucks(int value) {
            smashedDucksStatWidget.setValue(value);
        }

        public void setFavoriteHero(String cardKey) {
            favoriteHeroStatWidget.setValue(cardKey);
        }
    }

    /**
     * One replay row: a bar with the profile player and the opponent on either side of a swords
     * icon, a replay button to the right, and an outcome title placed over the bar's top edge.
     */
    private static class ReplayWidget extends Table {
        private final PlayerInfoWidget playerInfoWidget;
        private final PlayerInfoWidget opponentInfoWidget;

        private final IconButton replayIcon;
        private final IntLabel titleLabel;
        private ClickListener clickListener;
        {
            playerInfoWidget = new PlayerInfoWidget();
            opponentInfoWidget = new PlayerInfoWidget();

            Image gameOptions = new Image(BattleCards.API().Resources().obtainDrawable("ic-swords"));
            gameOptions.setScaling(Scaling.fit);
            gameOptions.setScale(0.9f);

            Table battleInfoContainer = new Table();
            battleInfoContainer.setBackground(BattleCards.API().Resources().obtainDrawable("bar-bg"));
            battleInfoContainer.pad(0, 20, 10, 20).defaults().space(20);
            battleInfoContainer.add(playerInfoWidget);
            battleInfoContainer.add(gameOptions);
            battleInfoContainer.add(opponentInfoWidget);


            replayIcon = new IconButton() {{ build("btn-blue", "icon-replay", -1, 20); }};

            add(battleInfoContainer).height(120).growX().padRight(15);
            add(replayIcon).width(150).growY();

            titleLabel = new IntLabel("Tie", BattleCards.API().Resources().getLabelStyle("selawk30"));
            // The title is placed by hand at y = 120 minus a third of its height, so it straddles
            // the top edge of the 120 pixel high bar. It is added with addActor, so the table
            // layout ignores it.
            titleLabel.setPosition(30, 120 - titleLabel.getHeight() / 3);
            addActor(titleLabel);
        }

        /**
         * Keeps at most one listener from this method on the replay button, replacing the one from
         * the previous call.
         */
        public void onReplayCLick(ClickListener listener) {
            if (clickListener != null) {
                replayIcon.removeListener(clickListener);
            }

            clickListener = listener;
            replayIcon.addListener(listener);
        }

        /**
         * Only -1, 1 and 0 are handled. Any other value leaves the previous title and colour in
         * place.
         */
        private void setTitleLabelCondition(int victory) {
            if (victory == -1) {
                titleLabel.setColor(GameColors.PASTEL_RED);
                titleLabel.setText(I18NKeys.DEFEAT);
            }
            else if (victory == 1) {
                titleLabel.setColor(GameColors.YELLOW);
                titleLabel.setText(I18NKeys.VICTORY);
            }
            else if (victory == 0) {
                titleLabel.setColor(Color.WHITE);
                titleLabel.setText(I18NKeys.TIE);
            }
        }

        private void setData(int victory, String playerName, String playerGuild, String enemyName, String enemyGuild) {
            playerInfoWidget.setData(victory, playerName, playerGuild);
            // The opponent gets the negated outcome, so a win shows the player's name in light
            // blue and the opponent's in pastel red.
            opponentInfoWidget.setData(victory * -1, enemyName, enemyGuild);

            setTitleLabelCondition(victory);
        }

        /**
         * Two centred, ellipsised labels for a name and a clan. Only the name is coloured by
         * outcome.
         */
        private static class PlayerInfoWidget extends Table {

            private final Label name;
            private final Label clan;

            {

                name = new IntLabel("Player Name", BattleCards.API().Resources().getLabelStyle("selawk36-flat"));
                clan = new IntLabel("Player Clan", BattleCards.API().Resources().getLabelStyle("selawk30-flat"));


                name.setAlignment(Align.center);
                clan.setAlignment(Align.center);

                name.setEllipsis(true);
                clan.setEllipsis(true);

                // The fixed 280 pixel width, together with ellipsis, cuts long names and clans
                // with "..." instead of widening the bar.
                add(name).width(280);
                row();
                add(clan).width(280);
            }

            public void setData(int victory, String playerName, String clanName) {
                name.setText(playerName);
                clan.setText(clanName);

                name.setColor(getColorForOutcome(victory));
            }

            /**
             * Loss is shown in pastel red and win in light blue. A tie, or any other value, is
             * shown in white.
             */
            private Color getColorForOutcome(int victory) {
                if (victory == -1) return GameColors.PASTEL_RED;
                if (victory == 1) return GameColors.LIGHT_BLUE;

                return Color.WHITE;
            }
        }
    }
}
