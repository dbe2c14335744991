/*
 * Immutable pair of a detail Table and a column count; payloads pass 1 for coins, gems, cards and
 * chests, and 2 for characters and the battle pass.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class PayloadDetailWidgetHolder {
    private final Table widget;
    private final int colCount;

    public int getColCount(){
        return colCount;
    }

    public Table getWidget(){
        return widget;
    }

    public PayloadDetailWidgetHolder(Table widget, int colCount){
        this.widget = widget;
        this.colCount = colCount;
    }
}
