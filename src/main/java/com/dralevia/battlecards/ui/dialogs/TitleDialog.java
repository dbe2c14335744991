/*
 * Base for dialogs with a title header, a close button and a framed content area. The constructor
 * calls build, which lays out a top bar (spacer, title header, close button) and an inset content
 * table inside mainTable. It then gets the subclass's content through buildContent and wires the
 * close button to close. Subclasses change the layout by overriding build or buildContent, and can
 * hide or show the close button afterwards.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.systems.DialogSystem;

public abstract class TitleDialog extends BaseDialog {

    protected IntLabel titleLabel;
    protected Table titleTable;
    protected Cell<Table> titleCell;
    protected Table contentTable;
    protected ImageButton closeButton;

    public TitleDialog (I18NKeys labelKey) {
        build(labelKey);
    }

    public TitleDialog () {
        build();
    }

    protected void build() {
        build(I18NKeys.DEFAULT);
    }

    protected void build(I18NKeys labelKey) {
        titleLabel = new IntLabel(labelKey, BattleCards.API().Resources().getLabelStyle("selawk60"));

        closeButton = new ImageButton(BattleCards.API().Resources().obtainDrawable("ic-close"));

        titleTable = new Table();
        titleTable.setBackground(BattleCards.API().Resources().obtainDrawable("header-flexible"));

        titleTable.padLeft(50);
        titleTable.padRight(50);
        titleTable.add(titleLabel).expand().top().padTop(15);

        mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-bg"));

        Table topBar = new Table();
        // This empty cell is about as wide as the close button and balances it, so the expanding
        // title header sits centered.
        topBar.add().width(closeButton.getWidth() + 10f);
        titleCell = topBar.add(titleTable).top().padTop(10).minWidth(500).expandX();
        topBar.add(closeButton).right().padRight(10).padTop(55f).top();

        contentTable = new Table();
        contentTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));

        mainTable.add(topBar).growX();
        mainTable.row();
        mainTable.padLeft(55).padRight(55).padBottom(55);

        mainTable.add(contentTable).padTop(20f).grow();



        // buildContent runs from this constructor, before any subclass field initializers, so a
        // subclass must not give initial values to fields it sets there.
        Table content = buildContent();
        contentTable.add(content).grow();

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                close();
            }
        });
    }

    protected abstract Table buildContent();

    /**
     * The close button calls this method, so subclasses can override it to change what closing
     * does.
     */
    public void close() {
        BattleCards.API().UI().Dialogs().hideCurrentDialog();
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
    }

    protected float getDialogPreferredWidth() {
        return 350f;
    }

    @Override
    public void show (DialogSystem dialogSystem) {
        super.show(dialogSystem);
    }

    @Deprecated
    protected void setTitle(String s) {
        titleLabel.setText(s);
    }

    protected void setTitle(I18NKeys keys) {
        titleLabel.setText(keys);
    }

    public void hideCloseButton() {
        // Hiding only makes the button invisible; a libGDX cell keeps its space in the top bar.
        closeButton.setVisible(false);
        titleCell.padRight(0);
    }

    public void showCloseButton() {
        closeButton.setVisible(true);
        // A left padding of the button width plus 60 shifts the title header right while the
        // button is shown.
        titleCell.padLeft(closeButton.getWidth() + 60);
    }
}
