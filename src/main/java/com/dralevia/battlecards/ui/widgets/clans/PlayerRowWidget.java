/*
 * Shows one clan member or join requester as a pressable row with name, role, trophy count and,
 * when the viewer outranks both MEMBER and this row's role, a drop-down button plus a hidden strip
 * of action buttons. build lays the row out once from the two roles. setFromJson then fills the
 * name, role text, user id, profile hash and trophies from server JSON. A drop-down click
 * registers the row with the clan view dialog, and setToEditMode and setToNormalMode move the
 * action strip in and out of a reserved cell. The action buttons send requests keyed by the userId
 * captured in setFromJson, so it must run before they are clicked.
 */
package com.dralevia.battlecards.ui.widgets.clans;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.UserClanRole;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.dialogs.ProfileDialog;
import com.dralevia.battlecards.ui.widgets.PressableTable;
import com.dralevia.battlecards.ui.widgets.buttons.IconButton;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class PlayerRowWidget extends PressableTable {

    /**
     * True for an existing member and false for a join requester; it chooses the second label
     * line, which action buttons are built, and whether setFromJson reads "role".
     */
    private boolean isMember;

    private IntLabel nameLabel;

    /**
     * Assigned only when the drop-down is added to content, so it stays null on rows built without
     * controls.
     */
    private Cell<IconButton> buttonCell;
    /**
     * An empty cell on its own row under the main content; it holds controlButtons only while in
     * edit mode.
     */
    private Cell controlButtonsCell;
    private UserClanRole role;

    private String userId;
    private IntLabel roleLabel;

    private ClanStatWidget trophyWidget;

    /**
     * Profile identifier read in setFromJson and passed to showProfileDialog when the row is
     * clicked.
     */
    private String hash;
    private Table content;

    private Table controlButtons;

    private IconButton dropDownButton;

    /**
     * Shorthand for a member row.
     */
    public PlayerRowWidget(UserClanRole role, UserClanRole myRole) {
        this(role, myRole, true);
    }

    public PlayerRowWidget(UserClanRole role, UserClanRole myRole, boolean isMember) {
        this.isMember = isMember;
        this.role = role;
        build(role, myRole, isMember);
    }

    private void build(UserClanRole role, UserClanRole myRole, boolean isMember) {

        pad(30);

        setBackground(BattleCards.API().Resources().obtainNewDrawable("clan-panel-small-round-corner"));

        Image rankImage = new Image(BattleCards.API().Resources().obtainDrawable("player-rank"));
        nameLabel = new IntLabel("Micro dingus", BattleCards.API().Resources().getLabelStyle("selawk43"));
        nameLabel.setEllipsis(true);
        roleLabel = new IntLabel(I18NKeys.CLAN_ROLE_MEMBER, BattleCards.API().Resources().getLabelStyle("selawk36"));
        roleLabel.setEllipsis(true);

        Table memberLabels = new Table();
        // width(0) with growX lets the label shrink below its text width, so ellipsis truncates
        // long names instead of widening the row.
        memberLabels.add(nameLabel).left().width(0).growX();
        memberLabels.row();
        // Requester rows pass null here, which leaves the second line an empty cell with no role
        // text.
        memberLabels.add(isMember ? roleLabel : null).left().width(0).growX();

        trophyWidget = new ClanStatWidget("ic-cup");
        trophyWidget.setText("50");

        content = new Table();
        content.add(memberLabels).growX().padLeft(15).padTop(-10);
        content.add(trophyWidget);

        Table rightTable = new Table();
        rightTable.add(rankImage);
        rightTable.add(content).growX();
        add(rightTable).growX();

        dropDownButton = new IconButton() {
            {
                build("btn-blue", "ic-burger", "arrow-down", -1, 10);
            }

            @Override
            protected void build(String btnHolderName, String backgroundName, float xOffset, float arrowPadding) {
                super.build(btnHolderName, backgroundName, xOffset, arrowPadding);
            }
        };

        // Controls are built only when the viewer's role ordinal is above MEMBER and above this
        // row's role; for example, a viewer with the same role as the row gets neither drop-down
        // nor action strip.
        if (myRole.ordinal() > UserClanRole.MEMBER.ordinal()) {
            if (myRole.ordinal() > role.ordinal()) {
                controlButtons = new Table();
                controlButtons.defaults().width(230);

                buttonCell = content.add(dropDownButton).size(110).padLeft(15);
                // row() starts a new line of this table, so the action strip added later sits
                // below the content instead of beside it.
                row();
                controlButtonsCell = add().growX();

                dropDownButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // A press that leaves the button pressed records this row as the dialog's
                        // current row; a press that releases it clears that with null.
                        BattleCards.API().UI().Dialogs().getClanViewDialog().setCurrentPlayerRowWidget(dropDownButton.isPressed() ? PlayerRowWidget.this : null);
                        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                        // Stopping the event keeps the row's own click listener from also opening
                        // the profile dialog.
                        event.stop();
                    }
                });

                if (isMember) {
                    TextButton promoteButton = constructPromoteButton();

                    TextButton demoteButton = constructDemoteButton();

                    TextButton kickButton = constructKickButton();

                    controlButtons.add(promoteButton).expandX().left();
                    controlButtons.add(demoteButton);
                    controlButtons.add(kickButton).expandX().right();

                    // Demote is visible only above MEMBER and promote only below ADMIN, so the
                    // ordinal minus one and plus one lookups in their listeners stay between
                    // MEMBER and ADMIN.
                    demoteButton.setVisible(role.ordinal() > UserClanRole.MEMBER.ordinal());
                    promoteButton.setVisible(role.ordinal() < UserClanRole.ADMIN.ordinal());
                } else {
                    TextButton declineButton = constructDeclineButton();
                    TextButton acceptButton = constructAcceptButton();

                    controlButtons.add(declineButton).expandX().left();
                    controlButtons.add(acceptButton).expandX().right();
                }

            }
        }

        // pack sizes the row to its content before the fixed height below is applied; later packs
        // in the mode switches recompute the size.
        pack();

        setHeight(55);
        align(Align.center);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Row clicks do nothing while a profile dialog is already the current dialog.
                if(BattleCards.API().UI().Dialogs().getCurrentDialog() instanceof ProfileDialog) {
                    return;
                }
                // Buttons inside the row call event.stop() in their handlers, so checking
                // isStopped lets those clicks act without also opening the profile.
                if (!event.isStopped()) {
                    BattleCards.API().UI().Dialogs().showProfileDialog(hash);
                }
            }
        });


    }

    private TextButton constructKickButton() {
        TextButton kickButton = new TextButton(I18NKeys.KICK, "btn-red");

        kickButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Sent without a callback, so nothing in this row reacts to the result.
                BattleCards.API().Network().kickMember(userId);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                event.stop();
            }
        });

        return kickButton;
    }

    private TextButton constructPromoteButton() {
        TextButton promoteButton = new TextButton(I18NKeys.PROMOTE, "btn-yellow");

        promoteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Takes the constant right after the current role in UserClanRole declaration
                // order; role is the value given to the constructor, since setFromJson changes
                // only the label text.
                String newrole = UserClanRole.values()[role.ordinal() + 1].getText();

                BattleCards.API().Network().roleChange(userId, newrole);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                event.stop();
            }
        });

        return promoteButton;
    }

    private TextButton constructDemoteButton() {
        TextButton demoteButton = new TextButton(I18NKeys.DEMOTE, "btn-yellow");

        demoteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Takes the constant right before the current role in declaration order.
                String newrole = UserClanRole.values()[role.ordinal() - 1].getText();

                BattleCards.API().Network().roleChange(userId, newrole);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                event.stop();
            }
        });

        return demoteButton;
    }

    private TextButton constructDeclineButton() {
        TextButton declineButton = new TextButton(I18NKeys.DECLINE);
        declineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // On success the clan view dialog is asked to show its members again; accept uses
                // the same refresh.
                BattleCards.API().Network().declineJoinRequest(userId, new Network.ThreadSafeHttpRequestCallback() {
                    @Override
                    public void complete(JsonValue jsonObject) {
                        BattleCards.API().UI().Dialogs().getClanViewDialog().showMembers();
                    }
                });

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                event.stop();
            }
        });

        return declineButton;
    }

    private TextButton constructAcceptButton() {
        TextButton acceptButton = new TextButton(I18NKeys.ACCEPT);
        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                BattleCards.API().Network().acceptJoinRequest(userId, new Network.ThreadSafeHttpRequestCallback() {
                    @Override
                    public void complete(JsonValue jsonObject) {
                        BattleCards.API().UI().Dialogs().getClanViewDialog().showMembers();
                    }
                });

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                event.stop();
            }
        });

        return acceptButton;
    }

    public void configureForMember() {
    }

    public void configureForRequester() {

    }

    /**
     * controlButtonsCell exists only on rows built with controls. Placing the strip adds 30
     * padding above it, setPressed keeps the drop-down's look in step with the mode, and pack
     * regrows the row to fit.
     */
    public void setToEditMode() {
        controlButtonsCell.setActor(controlButtons).padTop(30);
        dropDownButton.setPressed(true);
        pack();
    }

    public void setToNormalMode() {
        // Clearing the actor and its padding empties the reserved row, so pack shrinks the row
        // back.
        controlButtonsCell.setActor(null).padTop(0);
        dropDownButton.setPressed(false);
        pack();
    }

    public void hideDropDownButton() {
        // The drop-down has a parent only if build added it, which is also the only place
        // buttonCell is assigned, so the guard never touches a null buttonCell and makes repeat
        // calls do nothing; reset clears the cell's size and padding so it takes no space.
        if (dropDownButton.hasParent()) {
            dropDownButton.remove();
            buttonCell.reset();
        }
    }

    public void setFromJson(JsonValue object) {
        if (isMember) {
            // The server role string is mapped through fromString, and the label shows that
            // constant's key.
            roleLabel.setText(UserClanRole.fromString(object.getString("role")).getKey());
        }
        // Entries with a "memberid" key use it; other entries fall back to "userid".
        userId = object.getString(object.has("memberid") ? "memberid" : "userid");
        nameLabel.setText(object.getString("name"));
        hash = object.getString("hash");
        // Stored as a number so getTrophies can return it, then shown as text.
        trophies = object.getInt("trophies");
        trophyWidget.setText(Integer.toString(trophies));
    }

    private int trophies;

    public int getTrophies() {
        return trophies;
    }
}
