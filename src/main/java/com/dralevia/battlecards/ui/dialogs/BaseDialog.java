/*
 * Base dialog actor: a Table holding one padded, touchable mainTable cell that subclasses fill.
 * Hiding runs an optional callback and then detaches the dialog, and showing only plays the
 * dialog-open audio event.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.systems.DialogSystem;

public abstract class BaseDialog extends Table {

    protected Table mainTable;
    protected Cell mainTableCell;
    protected Runnable hideCallback;

    public static final float PAD_LEFT = 50f;
    public static final float PAD_RIGHT = 50f;
    public static final float PAD_TOP  =100f;
    public static final float PAD_BOTTOM  = 100f;

    public BaseDialog () {
        super();

        mainTable = new Table();
        // The default layout stretches the dialog body to full width and caps its height at 1750.
        mainTableCell = add(mainTable).pad(PAD_TOP, PAD_LEFT, PAD_BOTTOM, PAD_RIGHT).growX().expandY().maxHeight(1750);

        mainTable.setTouchable(Touchable.enabled);
    }
    public BaseDialog (float sizeX, float sizeY) {
        super();

        mainTable = new Table();
        mainTableCell = add(mainTable).pad(PAD_TOP, PAD_LEFT, PAD_BOTTOM, PAD_RIGHT).expand().maxHeight(1750);

        // A size of zero or below leaves that dimension unconstrained, so (900, 0) gives a minimum
        // width of 900 with a free height.
        if (sizeX > 0) {
            mainTableCell.minWidth(sizeX);
        }

        if (sizeY > 0) {
            mainTableCell.height(sizeY);
        }

        mainTable.setTouchable(Touchable.enabled);
    }

    public void hide() {
        // The callback runs before the dialog leaves its parent.
        Runnable callback = hideCallback;
        if (callback != null) {
            callback.run();
        }

        getParent().removeActor(BaseDialog.this);
    }

    public void show(DialogSystem dialogSystem) {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.DIALOG_OPEN);
    }

    /**
     * Defaults that subclasses override; both answer true here.
     */
    public boolean allowHideOnClick () {
        return true;
    }

    public boolean isDark () {
        return true;
    }
}
