/*
 * Turns showing and hiding a dialog into two three-step scene2d action sequences run on mainTable:
 * a before, a main and an after step in each direction. Each step is a factory method that by
 * default returns an Action running a matching hook method. Subclasses can return timed actions
 * such as fades from a factory, or override only the hook for instant work. Show plays the
 * dialog-open audio event in its first step, and the last hide step removes the dialog from its
 * parent.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.systems.DialogSystem;

public class AnimatedDialog extends BaseDialog {

    public AnimatedDialog() {
        super();
    }

    public AnimatedDialog (float sizeX, float sizeY) {
        super(sizeX, sizeY);
    }

    @Override
    public void show (DialogSystem dialogSystem) {
        // Clearing first drops a hide sequence still in progress, so its final step cannot remove
        // the dialog after it has been shown again.
        mainTable.clearActions();
        mainTable.addAction(Actions.sequence(beforeShowAction(), showAction(), afterShowAction()));
    }

    @Override
    public void hide () {
        // Clearing cancels a show sequence still running, so its remaining steps do not run once
        // hiding has started.
        mainTable.clearActions();
        mainTable.addAction(Actions.sequence(beforeHideAction(), hideAction(), afterHideAction()));
    }

    protected void beforeShowActionMethod () {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.DIALOG_OPEN);
    }
    protected Action beforeShowAction () {
        return Actions.run(new Runnable() {
            @Override
            public void run () {
                beforeShowActionMethod();
            }
        });
    }

    protected void showActionMethod () {}
    protected Action showAction () {
        return Actions.run(new Runnable() {
            @Override
            public void run () {
                showActionMethod();
            }
        });
    }

    protected void afterShowActionMethod () {}
    protected Action afterShowAction () {
        return Actions.run(new Runnable() {
            @Override
            public void run () {
                afterShowActionMethod();
            }
        });
    }

    protected void beforeHideActionMethod () {}
    protected Action beforeHideAction () {
        return Actions.run(new Runnable() {
            @Override
            public void run () {
                beforeHideActionMethod();
            }
        });
    }

    protected void hideActionMethod () {

    }
    protected Action hideAction () {
        return Actions.run(new Runnable() {
            @Override
            public void run () {
                hideActionMethod();
            }
        });
    }

    protected void afterHideActionMethod () {
        // Runs only after the before and main hide actions finish, so any hide animation completes
        // while the dialog is still attached.
        getParent().removeActor(AnimatedDialog.this);
    }
    protected Action afterHideAction () {
        return Actions.run(new Runnable() {
            @Override
            public void run () {
                afterHideActionMethod();
            }
        });
    }
}
