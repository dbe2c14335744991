/*
 * Battle header in two rows. The top row has player name, clan and trophies on the left, a timer
 * card in the centre and the menu button on the right. The bottom row holds the predictive bar.
 * Setters update the labels from outside, and setTimeInfinite swaps the timer cell between digits
 * and an infinity icon. The two show methods choose which dialog the menu button opens, and
 * updateData turns both fighters' attack and HP into the bar's ratio.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.progressbarrs.PredictiveBar;

public class BattleTopBar extends Table {

    private ReplayBurgerButton menuButton;
    private IntLabel playerName;
    private IntLabel clanName;
    private IntLabel trophyCountLabel;
    private IntLabel timeLabel;


    private PredictiveBar predictiveBar;

    public BattleTopBar () {
        build();
    }

    private void build () {
        Table topLine = new Table();
        Table bottomLine = new Table();

        Table leftBlock = new Table();
        Table centerBlock = new Table();
        Table rightBlock = new Table();

        add(topLine).growX();
        row();
        add(bottomLine).growX();

        // Both side blocks have the same fixed width and top padding, so the centre card stays
        // centred between them.
        topLine.add(leftBlock).growX().left().width(380f).padLeft(30f).padTop(100f);
        topLine.add(centerBlock).center().growX();
        topLine.add(rightBlock).growX().right().width(380f).padRight(30f).padTop(100f);


        // Build left block
        Table playerInfo = new Table();
        Table trophiesInfo = new Table();

        Image rankImage = new Image(BattleCards.API().Resources().obtainDrawable("player-rank"));
        Image trophyIcon = new Image(BattleCards.API().Resources().obtainDrawable("ic-trophy-small"));

        playerName = new IntLabel("PLAYER NICKNAME", BattleCards.API().Resources().getLabelStyle("selawk30"));
        clanName = new IntLabel("CLAN NAME", BattleCards.API().Resources().getLabelStyle("selawk30"));
        trophyCountLabel = new IntLabel("2000", BattleCards.API().Resources().getLabelStyle("selawk30"));

        // The name, clan and trophy labels share one text color, which is also used for the
        // time-left caption.
        playerName.setColor(Color.valueOf("f5e3c8ff"));
        clanName.setColor(Color.valueOf("f5e3c8ff"));
        trophyCountLabel.setColor(Color.valueOf("f5e3c8ff"));

        Table centerCard = new Table();
        centerCard.setBackground(BattleCards.API().Resources().obtainDrawable("shop-black-box"));

        Label timeLeftLabel = new IntLabel(I18NKeys.TIME_LEFT, BattleCards.API().Resources().getLabelStyle("selawk36"));
        timeLabel = new IntLabel("03:00", BattleCards.API().Resources().getLabelStyle("selawk60"));
        timeLabel.setAlignment(Align.center);
        infTimeIcon = new Image(BattleCards.API().Resources().obtainDrawable("infinity"));
        infTimeIcon.setScaling(Scaling.fit);

        timeLeftLabel.setColor(Color.valueOf("f5e3c8ff"));

        predictiveBar = new PredictiveBar();

        Table nameAndclanTable = new Table();

        playerInfo.add(rankImage).padRight(20f);
        playerInfo.add(nameAndclanTable);

        nameAndclanTable.add(playerName).expandX().left();
        nameAndclanTable.row();
        nameAndclanTable.add(clanName).expandX().left().padBottom(20f);

        trophiesInfo.add(trophyIcon).size(62f, 64f).padRight(20f);
        trophiesInfo.add(trophyCountLabel).expandX().left().padBottom(20f);

        leftBlock.add(playerInfo).expandX().left();
        leftBlock.row();
        leftBlock.add(trophiesInfo).expandX().left();


        // Build center block
        Table timerTable = new Table();

        timerTable.add(timeLeftLabel).padTop(60f);
        timerTable.row();
        // The cell is kept so that setTimeInfinite can put the infinity icon in place of the
        // digits without rebuilding the table.
        leftTimeCell = timerTable.add(timeLabel).height(80f);

        centerCard.add(timerTable).pad(30f).padTop(5f).padBottom(10f);
        centerBlock.add(centerCard).expandX().center();



        menuButton = new ReplayBurgerButton();

        // Build right block
        rightBlock.add(menuButton).expand().right().pad(0f).top().padBottom(60f);



        bottomLine.add(predictiveBar).width(756f);
        row();


    }

    public void setTimeLeft (float timeLeft) {
        if(timeLeft < 0) timeLeft = 0;

        // Splits whole seconds into minutes and remaining seconds and pads the seconds to two
        // digits. For 125.7, seconds is 125, minutes is 2, then (int)(125.7 - 120) = 5, shown as
        // 02:05. Negative input shows 00:00.
        int seconds = (int)timeLeft;
        int minutes = (int)(seconds / 60f);
        seconds = (int)(timeLeft - minutes * 60f);

        String minutesText = "0" + minutes;
        String secondsText = seconds < 10 ? "0" + seconds : seconds+"";
        timeLabel.setText( minutesText + ":" +  secondsText );

    }

    private Cell leftTimeCell;
    private Image infTimeIcon;

    public void setTimeInfinite(boolean value){
        // infTimeIcon and timeLabel are both created in build, so either one can be swapped in at
        // any time.
        leftTimeCell.setActor(value ? infTimeIcon : timeLabel);
    }

    public void setGuildName (String guildName) {

        if (guildName == null) {
            // A null guild shows the localized no-clan text, upper-cased like any other name.
            guildName = BattleCards.API().Lang().get(I18NKeys.NO_CLAN);
        }

        clanName.setText(guildName.toUpperCase());
    }

    public void showExitButton (boolean show) {
        // Every listener on the button is removed first. Whichever of this method and
        // showSwitchButton ran last decides what a click opens, and passing false leaves the
        // button with no click action.
        menuButton.clearListeners();
        if (show) {
            menuButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    BattleCards.API().UI().Dialogs().showReplayMenuDialog();
                }
            });
        }
    }

    public void showSwitchButton (boolean show) {
        // Same listener reset as showExitButton, but a click opens the spectate menu instead.
        menuButton.clearListeners();
         if (show) {
            menuButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    BattleCards.API().UI().Dialogs().showSpectateMenuDialog();
                }
            });
        }
    }

    public void setPlayerName(String name) {
        playerName.setText(name.toUpperCase());
    }

    public void setTrophies(int trophies) {
        trophyCountLabel.setText(""+trophies);
    }

    public void updateData () {
        // Nothing changes until both tiles exist.
        if(BattleCards.API().Data().getPlayerTile() == null || BattleCards.API().Data().getOpponentTile() == null) return;

        PlayerCard playerCard = (PlayerCard)BattleCards.API().Data().getPlayerTile().getCard();
        PlayerCard opponentCard = (PlayerCard)BattleCards.API().Data().getOpponentTile().getCard();

        // Each value reduces to attack divided by the other side's HP. Player attack 10 against
        // opponent HP 100 gives 0.1, and opponent attack 5 against player HP 100 gives 0.05, so
        // the ratio below is 0.1 / 0.15 ≈ 0.67.
        float playerTimeToKnock = 1f/((float)opponentCard.getHP() / playerCard.getAtkCombined());
        float opponentTimeToKnock = 1f/((float)playerCard.getHP() / opponentCard.getAtkCombined());

        float predictiveHealth = playerTimeToKnock/(playerTimeToKnock+opponentTimeToKnock);

        // A ratio of exactly 0 or 1, or NaN, fails this test, and the bar keeps its previous
        // ratio.
        if(predictiveHealth > 0 && predictiveHealth < 1f) predictiveBar.setRatio(predictiveHealth);
    }

    public PredictiveBar getPredictiveBar() {
        return predictiveBar;
    }

    public void hideMenuButton () {
        menuButton.setVisible(false);
    }

    public void showMenuButton () {
        menuButton.setVisible(true);
    }
}
