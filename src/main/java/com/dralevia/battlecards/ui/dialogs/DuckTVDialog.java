/*
 * Loads matches for one arena from the "getDuckTVMatch" API path and lists them in a vertically
 * scrolling table. The params map starts with arena 1 and getAPIParams returns that same map each
 * time. The header arrows change arenaNumber, write it into the map and call loadData, so each
 * reload asks for the newly chosen arena. populateLoadedData refreshes the header labels, reads
 * the arena count from the game config and adds one DuckTVRow per result row with two non-empty
 * decks.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.duckTV.DuckTVRow;

import java.util.HashMap;

public class DuckTVDialog extends AsyncDialog {

	// currently selected arena; browsing wraps between 1 and arenasCount - 1
	private int arenaNumber = 1;
	/**
	 * Stays 0 until populateLoadedData first runs; both arrow handlers read it for their wrap
	 * bounds.
	 */
	private int arenasCount;

	private IntLabel arenaNameLabel;
	private IntLabel arenaNumberLabel;

	private Table content;

	/**
	 * Returned as-is by getAPIParams; the arrow handlers overwrite its "arena" entry before each
	 * reload.
	 */
	private final HashMap<String, String> params;

	public DuckTVDialog () {
		super(I18NKeys.DUCK_TV);
		params = new HashMap<>();
		params.put("arena" , Integer.toString(arenaNumber));

	}

	/**
	 * Sizes come from the stage: the header is 85% of the stage width and 150 high, and the scroll
	 * area is 98% of that width and 60% of the stage height. With horizontal scrolling off, rows
	 * scroll only vertically; content is created here and filled by populateLoadedData.
	 */
	@Override
	protected Table buildPostLoadStructure () {

		Table mainTable = new Table();
		content = new Table();

		CustomScrollPane scrollPane = new CustomScrollPane(content);

		scrollPane.setupElasticOverscroll(0.90f, 500, 4);
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setElasticOverscroll(true);

		Stage stage = BattleCards.API().Game().getStage();

		float width = stage.getWidth() * 0.85f;
		float height = stage.getHeight();

		content.defaults().padTop(20);

		content.top();

		mainTable.add(buildHeader()).width(width).height(150).padTop(10);

		mainTable.row();
		mainTable.add(scrollPane).size(width * 0.98f, height * 0.6f).padTop(20);

		return mainTable;
	}

	@Override
	protected void populateLoadedData (JsonValue json) {
		content.clearChildren();
		arenaNameLabel.setText(Internalisation.makeKey(BattleCards.API().Game().getGlobalGameConfig().getArenaTitle(arenaNumber)));
		arenaNumberLabel.setText(I18NKeys.ARENA, arenaNumber);
		arenasCount = BattleCards.API().Game().getGlobalGameConfig().arenas.size;

		// Rows missing either deck key, or with an empty deck, are skipped; content.row() before
		// each add gives every DuckTVRow its own table row.
		for (JsonValue row : json) {

			if(!(row.has("playerOneDeck") && row.has("playerTwoDeck"))) {
				continue;
			}

			if(row.get("playerOneDeck").isEmpty() || row.get("playerTwoDeck").isEmpty()) {
				continue;
			}

			DuckTVRow duckTVRow = new DuckTVRow();
			content.row();
			duckTVRow.setFromJson(row);
			content.add(duckTVRow).growX();
		}
	}

	@Override
	protected HashMap<String, String> getAPIParams () {
		return params;
	}

	@Override
	protected String getAPIPath () {
		return "getDuckTVMatch";
	}

	/**
	 * Builds the frame without super.build. A left spacer of the close button's width plus 60
	 * mirrors the button's right pad of 60, keeping the title centred. The local contentTable
	 * shadows the field: the field is the container, and it receives the buildContent result.
	 */
	@Override
	protected void build () {
		mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-bg"));

		closeButton = new ImageButton(BattleCards.API().Resources().obtainDrawable("ic-close"));

		Label titleLabel = new Label("Duck TV", BattleCards.API().Resources().getLabelStyle("selawk60"));

		titleLabel.setAlignment(Align.center);

		Table titleTable = new Table();

		titleTable.add().width(closeButton.getWidth() + 60);
		titleTable.add(titleLabel).top().padTop(30).minWidth(500).expandX();
		titleTable.add(closeButton).right().padRight(60).padTop(40).top();

		contentTable = new Table();

		mainTable.add(titleTable).growX();

		mainTable.row();
		mainTable.padBottom(40);
		mainTable.add(contentTable).grow();

		Table contentTable = buildContent();

		this.contentTable.add(contentTable).grow();

		closeButton.addListener( new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				close();
			}
		});
	}

	private Table buildHeader() {
		Table headerTable = new Table();
		Table leftArrowTable = new Table();
		Table rightArrowTable = new Table();
		// Both labels get their text from populateLoadedData on each load.
		arenaNameLabel = new IntLabel("null", BattleCards.API().Resources().getLabelStyle("selawk60"));
		arenaNumberLabel = new IntLabel("null", BattleCards.API().Resources().getLabelStyle("selawk43"));

		Table centerTable = new Table();

		headerTable.setBackground(BattleCards.API().Resources().obtainDrawable("scale-red-ribbon"));
		leftArrowTable.setBackground(BattleCards.API().Resources().obtainDrawable("scale-arrow-left"));
		leftArrowTable.setTouchable(Touchable.enabled);

		centerTable.add(arenaNameLabel).expandX();
		centerTable.row();
		centerTable.add(arenaNumberLabel).expandX();


		leftArrowTable.addListener( new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// With arenasCount 6, left from 1 wraps to 5 and right from 5 wraps to 1. The map
				// is updated before loadData so the request carries the new arena; the labels
				// change only when the data arrives.
				arenaNumber--;

				if(arenaNumber < 1) {
					arenaNumber = arenasCount - 1;
				}

				params.put("arena" , Integer.toString(arenaNumber));

				loadData();
			}
		});

		rightArrowTable.setBackground(BattleCards.API().Resources().obtainDrawable("scale-arrow-right"));
		rightArrowTable.setTouchable(Touchable.enabled);
		rightArrowTable.addListener( new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// Mirrors the left arrow: passing arenasCount - 1 wraps back to 1, then the map is
				// updated before the reload.
				arenaNumber++;

				if(arenaNumber > arenasCount - 1) {
					arenaNumber = 1;
				}

				params.put("arena" , Integer.toString(arenaNumber));

				loadData();
			}
		});


		Table arrowsRow = new Table();

		arrowsRow.add(leftArrowTable).expandX().align(Align.left).padLeft(40).padBottom(30);
		arrowsRow.add(centerTable).growX().padBottom(40);
		arrowsRow.add(rightArrowTable).expandX().align(Align.right).padRight(40).padBottom(30);

		headerTable.add(arrowsRow).growX().pad(30);

		return headerTable;
	}


}
