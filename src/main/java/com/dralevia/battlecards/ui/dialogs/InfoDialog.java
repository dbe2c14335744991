/*
 * Reusable message dialog with a title, a wrapped centered description and a single Okay button.
 * Callers fill it through one of the setData overloads before showing it. The overloads without a
 * callback clear okayCallback, so a callback left from an earlier use cannot fire. Clicking Okay
 * hides the current dialog, plays the click sound and then runs the stored callback once.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class InfoDialog extends TitleDialog {


    private IntLabel descriptionLabel;

    private Runnable okayCallback;

    /**
     * Fills the description with one argument and clears any okay callback.
     */
    public void setData(I18NKeys title, I18NKeys description, String arg1) {
        setTitle(title);
        descriptionLabel.setText(description, arg1);
        okayCallback = null;
    }

    public void setData(I18NKeys title, I18NKeys description) {
        setTitle(title);
        descriptionLabel.setText(description);
        okayCallback = null;
    }

    public void setData (I18NKeys title, I18NKeys description, Runnable okayCallback) {
        setTitle(title);
        descriptionLabel.setText(description);
        this.okayCallback = okayCallback;
    }
    /**
     * Also sets hideCallback, a field inherited from the parent dialog; the other overloads leave
     * that field as it was.
     */
    public void setData (I18NKeys title, I18NKeys description, Runnable okayCallback, Runnable hideCallback) {
        setTitle(title);
        descriptionLabel.setText(description);
        this.okayCallback = okayCallback;
        this.hideCallback = hideCallback;
    }

    /**
     * Takes ready-made description text instead of a translation key.
     */
    public void setData(I18NKeys title, String description, Runnable okayCallback) {
        setTitle(title);
        descriptionLabel.setText(description);
        this.okayCallback = okayCallback;
    }


    @Override
    protected Table buildContent() {
        final Table contentTable = new Table();

        descriptionLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk43"));
        descriptionLabel.setAlignment(Align.center);

        final TextButton btnOkay = new TextButton(I18NKeys.OKAY, "btn-green");
        btnOkay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                final Runnable callback = okayCallback;
                // Cleared before it runs so a repeated click or later reuse does not fire it again.
                okayCallback = null;
                if (callback != null) {
                    callback.run();
                }
            }
        });

        final Table buttonTable = new Table();
        buttonTable.add(btnOkay).size(300, 120).center();

        descriptionLabel.setWrap(true);

        // The label grows to fill the space above the button, and because wrapping is on, long
        // text breaks across lines instead of widening the dialog.
        contentTable.add(descriptionLabel).pad(30).center().grow();
        contentTable.row();
        contentTable.add(buttonTable).pad(30);

        return contentTable;
    }

}
