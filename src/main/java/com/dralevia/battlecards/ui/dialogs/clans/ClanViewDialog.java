/*
 * Shows one clan's details with its member list and, for roles other than MEMBER, its join
 * requests, all inside a vertical scroll pane. setFrom fills the details widget at once and queues
 * a fetch for the next frame. The reply lands in clanDetailsCallBack, which works out the local
 * player's role, rebuilds the list layout through setRole and fills both lists sorted by trophies.
 * The tables and widgets created in buildContent must exist before setFrom, showMembers or setRole
 * is used. setCurrentPlayerRowWidget keeps at most one member row in edit mode.
 */
package com.dralevia.battlecards.ui.dialogs.clans;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.data.UserClanRole;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.dialogs.TitleDialog;
import com.dralevia.battlecards.ui.widgets.clans.ClanDetailsWidget;
import com.dralevia.battlecards.ui.widgets.clans.PlayerRowWidget;

import java.util.Comparator;

public class ClanViewDialog extends TitleDialog {

	private Table requestsListTable, membersListTable;
	private ClanDetailsWidget clanDetailsWidget;
	private JsonValue clanData;
	private UserClanRole userClanRole;
	private Table memBox;
	private Table requestsBox;
	private Table listContainer;

	private PlayerRowWidget currentPlayerRowWidget;

	private Array<PlayerRowWidget> memberWidgetsArray, requestWidgetsArray;

	private boolean ignoreClick = true;

	public ClanViewDialog () {
		super(I18NKeys.CLAN);
	}

	@Override
	protected Table buildContent () {
		Table table = new Table();

		clanDetailsWidget = new ClanDetailsWidget();
		membersListTable = new Table();
		requestsListTable = new Table();

		membersListTable.defaults().growX().pad(5);
		requestsListTable.defaults().growX().pad(5);

		listContainer = new Table();

		IntLabel requestLabel = new IntLabel(I18NKeys.JOIN_REQUESTS, BattleCards.API().Resources().getLabelStyle("selawk36"));
		IntLabel memberLabel = new IntLabel(I18NKeys.MEMBERS, BattleCards.API().Resources().getLabelStyle("selawk36"));

		requestsBox = new Table();
		requestsBox.add(requestLabel).expandX().center();
		requestsBox.row();
		requestsBox.add(requestsListTable).padLeft(20).padRight(20).grow().padTop(20);

		memBox = new Table();
		memBox.add(memberLabel).expandX().center();
		memBox.row();
		memBox.add(membersListTable).padLeft(20).padRight(20).grow().padTop(20);

		Table scrollBox = buildScrollBox(listContainer);
		table.add(clanDetailsWidget).growX().pad(34).top().height(500);

		table.row();
		table.add(scrollBox).grow().padBottom(20).height(900);

		return table;
	}

	/**
	 * The requests section goes above the members for every role except MEMBER. clear() runs first
	 * so that repeated calls don't stack duplicate boxes.
	 */
	private void rebuildLists (UserClanRole role) {
		listContainer.clear();
		if (role != UserClanRole.MEMBER) {
			listContainer.add(requestsBox).grow().row();
		}
		listContainer.add(memBox).grow().row();
	}

	private Table buildScrollBox (Table content) {
		Table box = new Table();
		Table scrollBox = new Table();
		ScrollPane scrollPane = new ScrollPane(scrollBox);
		float hh = BattleCards.API().Game().getUIStage().getHeight();
		// Overscroll distance is 10% of the UI stage height, for example 192 units on a 1920-high
		// stage, with spring speeds from 500 to 2000.
		scrollPane.setupOverscroll(hh * 0.1f, 500, 2000);

		scrollBox.add(content).top().padTop(5).growX();
		scrollBox.row();
		// This empty cell takes the spare height, so a short list stays pinned to the top.
		scrollBox.add().expandY().grow();

		box.add(scrollPane).grow();

		return box;
	}

	public void setFrom (JsonValue data) {
		clanDetailsWidget.setFrom(data);
		// The fetch is posted to run on a later frame, after the details widget has been filled. A
		// missing _id becomes the empty string, which makes showMembers load the player's own
		// guild.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				showMembers(data.getString("_id", ""));
			}
		});
	}

	public void showMembers () {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				showMembers("");
			}
		});
	}

	public void showMembers (String memberid) {

		membersListTable.clearChildren();
		requestsListTable.clearChildren();

		// The own guild is loaded when the player belongs to a clan or no id is given; only
		// otherwise is the guild looked up by id. Both lists are emptied first so that stale rows
		// don't stay visible until the reply arrives.
		if (BattleCards.API().UI().getMainPage().getClansPage().isInClan() || memberid.equalsIgnoreCase("")) {
			BattleCards.API().Network().getOwnGuild(clanDetailsCallBack);
		} else {
			BattleCards.API().Network().getGuild(memberid, clanDetailsCallBack);
		}

	}

	public void setRole (UserClanRole role) {
		this.userClanRole = role;
		rebuildLists(this.userClanRole);
		clanDetailsWidget.setRole(role);
	}


	private final Network.ThreadSafeHttpRequestCallback clanDetailsCallBack = new Network.ThreadSafeHttpRequestCallback() {
		@Override
		public void complete (JsonValue clanDetails) {
			clanData = clanDetails;
			JsonValue membersList = clanDetails.get("members");
			JsonValue requestsList = clanDetails.get("requests");
			// Role defaults to MEMBER. The first members entry whose memberid equals the local
			// player id sets it, with a missing role read as Member. Each entry needs a memberid,
			// since getString without a default throws when the key is absent.
			UserClanRole role = UserClanRole.MEMBER;
			for (int i = 0; i < membersList.size; i++) {
				UserClanRole memRole = UserClanRole.fromString(membersList.get(i).getString("role", "Member"));
				if (membersList.get(i).getString("memberid").equals(BattleCards.API().Network().getPlayerId())) {
					role = memRole;
					break;
				}
			}
			// setRole runs before the rows are built, so the requests box is in place and each row
			// is created knowing the viewer's role.
			setRole(role);

			memberWidgetsArray = new Array<>();

			for (int i = 0; i < membersList.size; i++) {
				UserClanRole memRole = UserClanRole.fromString(membersList.get(i).getString("role", "Member"));
				PlayerRowWidget playerRowWidget = new PlayerRowWidget(memRole, role);
				playerRowWidget.setFromJson(membersList.get(i));
				playerRowWidget.configureForMember();
				if (membersList.get(i).getString("memberid").equals(BattleCards.API().Network().getPlayerId())) {
					// The viewer's own row gets no dropdown button.
					playerRowWidget.hideDropDownButton();
				}

				memberWidgetsArray.add(playerRowWidget);
			}
			// Sorts descending by trophies. For rows with 1200 and 800 the comparator gives 800 -
			// 1200 = -400, so the 1200 row comes first.
			Comparator<PlayerRowWidget> comparator = (first, second) -> (second.getTrophies() - first.getTrophies());

			memberWidgetsArray.sort(comparator);

			membersListTable.clearChildren();
			for (PlayerRowWidget playerRowWidget : memberWidgetsArray) {
				membersListTable.add(playerRowWidget);
				membersListTable.row();
			}

			// Request rows are built only for roles after MEMBER in enum order, and only when the
			// reply has a requests field.
			if (role.ordinal() > UserClanRole.MEMBER.ordinal() && requestsList != null) {

				requestWidgetsArray = new Array<>();

				for (int i = 0; i < requestsList.size; i++) {
					PlayerRowWidget playerRowWidget = new PlayerRowWidget(UserClanRole.MEMBER, role, false);
					playerRowWidget.setFromJson(requestsList.get(i));
					playerRowWidget.configureForRequester();

					requestWidgetsArray.add(playerRowWidget);
				}

				requestWidgetsArray.sort(comparator);

				requestsListTable.clearChildren();
				for (PlayerRowWidget playerRowWidget : requestWidgetsArray) {
					requestsListTable.add(playerRowWidget);
					requestsListTable.row();
				}
			}

			// With no pending requests the requests section is removed again, even for higher
			// roles, replacing the layout setRole built.
			if (requestsList == null || requestsList.size == 0) {
				listContainer.clear();
				listContainer.add(memBox).grow().row();
			}
		}
	};

	public JsonValue getClanData () {
		return clanData;
	}

	public void setCurrentPlayerRowWidget (PlayerRowWidget playerRowWidget) {

		ignoreClick = true;

		// The previous row is returned to normal mode before the new one is switched to edit mode;
		// passing null simply ends editing.
		if (currentPlayerRowWidget != null) {
			currentPlayerRowWidget.setToNormalMode();
		}
		currentPlayerRowWidget = playerRowWidget;
		if (playerRowWidget != null) {
			playerRowWidget.setToEditMode();
		}
	}
}
