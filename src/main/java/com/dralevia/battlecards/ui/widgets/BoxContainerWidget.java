/*
 * Static builders that wrap a table in a wood-backed body, optionally with a header drawn over its
 * top. With a header, the body and header are stacked in one cell, the header last so it draws in
 * front. The body's content is then pushed down by 110 instead of 25 so it clears the header.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class BoxContainerWidget {

    /**
     * Cached on first use by getDefaultHeaderDrawable; dispose clears it, so the next call obtains
     * it again.
     */
    private static Drawable defaultHeaderDrawable;


    public static Drawable getDefaultHeaderDrawable () {
        if (defaultHeaderDrawable == null) {
            defaultHeaderDrawable = BattleCards.API().Resources().obtainDrawable("header-flexible");
        }

        return defaultHeaderDrawable;
    }



    public static Table createContainer (Table table) {
        Table combinedTable = new Table();

        Table middleStrip = createBody(table, 25f);

        combinedTable.add(middleStrip).grow();

        return combinedTable;
    }

    public static Table createContainer (Table table, Table header) {
        Table combinedTable = new Table();

        Table middleStrip = createBody(table, 110);

        Table topSection = createHeader(header, getDefaultHeaderDrawable());

        combinedTable.stack(middleStrip, topSection).grow();

        return combinedTable;
    }


    public static Table createContainer (Table table, I18NKeys key, Drawable drawable) {
        Table combinedTable = new Table();

        Table middleStrip = createBody(table, 110);

        Table topSection = createHeader(key, drawable);

        combinedTable.stack(middleStrip, topSection).grow();

        return combinedTable;
    }

    public static Table createContainer (Table table, I18NKeys key) {
        return createContainer(table, key, getDefaultHeaderDrawable());
    }


    private static Table createBody(Table table, float paddingTop) {
        Table middleStrip = new Table();
        middleStrip.setBackground(BattleCards.API().Resources().obtainDrawable("deck-bg-wood"));

        // The content grows to fill the strip, with the caller's top pad and 70 below it; the
        // strip itself sits 10 below the section's top.
        middleStrip.add(table).grow().padTop(paddingTop).padBottom(70f);

        Table middleSection = new Table();
        middleSection.add(middleStrip).grow().padTop(10f);
        return middleSection;
    }

    private static Table createHeader(I18NKeys key, Drawable drawable) {
        IntLabel label = new IntLabel(key, BattleCards.API().Resources().getLabelStyle("selawk60"));
        // The key overload centres a localized label in the large style and then uses the same
        // header layout as a caller-given actor.
        label.setAlignment(Align.center);

        return createHeader(label, drawable);
    }

    private static Table createHeader(Actor header, Drawable drawable) {
        Table topTable = new Table();
        topTable.setBackground(drawable);

        topTable.add(header).padBottom(30).growX().center();

        Table topSection = new Table();
        topSection.padLeft(40f).padRight(40f);
        // The header is inset by 40 on each side and pinned to the top by expandY, so it keeps its
        // own height while the stacked body fills the rest.
        topSection.add(topTable).expandY().growX().top();
        return topSection;
    }

    public static void dispose () {
        defaultHeaderDrawable = null;
    }
}
