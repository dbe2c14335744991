/*
 * Dialog for asking to join a clan: it shows the clan's name and a text box for a short message,
 * with Cancel and Send buttons. setClanData must be called with the clan's JSON before Send,
 * because Send passes that stored JSON and the typed text to the network join request. Each show
 * clears the text box, so a message typed on an earlier visit is not sent again. Cancel closes the
 * dialog; Send does not close it.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.widgets.InputArea;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class JoinGuildMessageDialog extends TitleDialog {
    private Label clanName;
    private InputArea messageArea;

    /**
     * JSON for the target clan; its "name" field is read for the title label, and the whole value
     * is passed unchanged to the join request.
     */
    private JsonValue clanData;

    public JoinGuildMessageDialog() {
        super(I18NKeys.REQUEST_TO_JOIN_CLAN);
    }

    @Override
    protected Table buildContent() {
        clanName = new Label("", BattleCards.API().Resources().getLabelStyle("selawk60"));
        clanName.setColor(GameColors.LIGHT_BLUE);

        messageArea = new InputArea();
        messageArea.padTop(20);
        // Limits the message to 110 characters; the placeholder text shows while the box is empty.
        messageArea.getTextField().setMaxLength(110);
        messageArea.getTextField().setMessageText("I'd like to join your clan");

        final Table buttonsTable = constructButtonsTable();

        final Table contentTable = new Table();
        contentTable.pad(30).defaults().space(30);

        contentTable.add(clanName).expandX();
        contentTable.row();
        contentTable.add(messageArea).growX().height(250).padLeft(15).padRight(15);
        contentTable.row();
        contentTable.add(buttonsTable).padTop(15).growX();

        return contentTable;
    }

    private Table constructButtonsTable() {
        final TextButton cancel = new TextButton(I18NKeys.CANCEL, "btn-red");
        final TextButton send = new TextButton(I18NKeys.SEND, "btn-blue");

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                close();
            }
        });
        send.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                BattleCards.API().Network().guildJoinRequest(clanData, messageArea.getText());
            }
        });

        final Table buttonsTable = new Table();
        buttonsTable.defaults().space(50);
        // Cancel sits at the right of its expanded cell and Send at the left of its own, so the
        // two buttons meet in the middle with 50 units between them.
        buttonsTable.add(cancel).height(100).minWidth(226).expandX().right();
        buttonsTable.add(send).height(100).minWidth(226).expandX().left();

        return buttonsTable;
    }

    public void setClanData(JsonValue clanData) {
        this.clanData = clanData;
        // Needs clanName, which buildContent creates, so this works only after the content is
        // built.
        clanName.setText(clanData.getString("name"));
    }

    @Override
    public void show(DialogSystem dialogSystem) {
        super.show(dialogSystem);
        messageArea.setText("");
    }
}
