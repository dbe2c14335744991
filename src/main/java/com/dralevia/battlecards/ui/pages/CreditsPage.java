/*
 * Shows a full-screen black page that scrolls credits text upward, read from credits.txt. Lines
 * starting with '#' become uppercase titles in a larger style with extra padding. opened() posts
 * the credits audio event, resets the text position and slides it up over 30 seconds. Both the end
 * of that slide and a tap call finished(), switch to the main page and reset the state for the
 * next opening. A tap also opens the menu dialog.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.IntLabel;

import java.util.Locale;

public class CreditsPage extends Page {

    private Table container;
    private boolean wasInitialized = false;

    /**
     * Read once, when the page is constructed, so later stage resizes are not reflected in the
     * scroll distances.
     */
    private final float stageHeight = BattleCards.API().Game().getStage().getHeight();
    private final int topOffset = 1200;

    @Override
    protected void build() {
        // Guards against repeated build calls adding duplicate labels and a second click listener.
        if(wasInitialized) return;
        wasInitialized = true;
        setTouchable(Touchable.enabled);
        buildGroup();
        readingFromTxt();

        setBackground(BattleCards.API().Resources().obtainDrawable("white-pixel", Color.BLACK));

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().UI().setPageMain();
                BattleCards.API().UI().Dialogs().showMenuDialog();
                finished();
                invalidateState();
            }
        });
    }

    private void buildGroup() {
        // container holds text
        container = new Table();
        container.setFillParent(true);
        container.top().defaults().space(20f);
        addActor(container);
    }

    private void readingFromTxt() {
        // reading from txt file
        FileHandle fileHandle = Gdx.files.internal("credits.txt");
        String txt = fileHandle.readString();
        // A blank line produces an empty label row. Trailing empty entries are dropped by
        // String.split.
        String[] split = txt.split("\n");
        for(String line : split){

            boolean needsPadding = false;
            boolean isTitle = line.startsWith("#");
            String labelStyle = "selawk43";

            if(isTitle){
                line = line.substring(1); // cut out the hashtag
                line = line.toUpperCase(Locale.ROOT);
                labelStyle = "selawk60";
                needsPadding = true;
            }

            IntLabel label = new IntLabel(line, BattleCards.API().Resources().getLabelStyle(labelStyle));

            Cell<IntLabel> cell = container.add(label).pad(10f);

            // This replaces the earlier pad(10f) on all four sides, so titles get 20 of padding
            // instead of 10.
            if(needsPadding) cell.pad(20f);

            // new row
            cell.row();

        }
    }

    public void opened() {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CREDITS_STARTED);
        invalidateState();
        // Worked example: prefHeight 3000, stageHeight 1920 and topOffset 1200 give y = 3000 + 720
        // + 80 = 3800. The text starts at -720 and ends at 3080.
        float y = container.getPrefHeight();
        // compensate for bigger screens
        y += (stageHeight - topOffset);
        y += 80;
        // moveBy's third argument is the duration, so the scroll lasts 30 seconds.
        container.addAction(Actions.sequence(Actions.moveBy(0,  y ,30), Actions.run(() -> {
            finished();
            BattleCards.API().UI().setPageMain();
            invalidateState();
        })));
    }

    public void finished() {
        BattleCards.API().UI().getMainPage().getBattlePage().setCharacterStats();
    }

    private void invalidateState(){
        // Stops an in-flight scroll, so a tap before the end keeps the run action from later
        // firing finished() and setPageMain a second time.
        container.clearActions();
        // Starting offset: with stageHeight 1920 the container sits at y = -720.
        container.setPosition(0, -stageHeight + topOffset);
    }

    @Override
    public boolean hasCurrencyAndXPWidget() {
        return false;
    }

    @Override
    public void onPageClose() {

    }
}
