/*
 * Abstract base for card stat widgets: subclasses show a value given as text, and a stat may be
 * reset.
 */
package com.dralevia.battlecards.view.cards.stats;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class ACardStatView extends Table {

    public abstract void setValue(String value);

    public void resetStat(String user) {

    }
}
