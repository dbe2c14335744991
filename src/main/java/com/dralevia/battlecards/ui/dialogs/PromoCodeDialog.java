/*
 * Modal dialog where the player types a promo code and submits it with an OK button. TitleDialog's
 * constructor calls buildContent, which creates the input box, the hint label and the button. Each
 * time show runs, it clears the field, focuses it, opens the on-screen keyboard and moves the
 * dialog toward the top. On OK, a rejected code shakes the field and hint and leaves the dialog
 * open; an accepted code goes to the network layer, a click sound is posted and the dialog is
 * hidden.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.widgets.InputBox;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.utils.ShakeInterpolation;

public class PromoCodeDialog extends TitleDialog {

    /**
     * These fields are assigned in buildContent, which runs from the superclass constructor before
     * this class's field initializers, so they must stay without initializers or they would be
     * reset to null.
     */
    private InputBox promoCodeField;
    private IntLabel tipLabel;

    public PromoCodeDialog () {
        super(I18NKeys.PROMO_CODES);
    }

    @Override
    protected Table buildContent () {
        Table table = new Table();

        table.pad(20f);

        promoCodeField = new InputBox();
        table.add(promoCodeField).growX().height(90).pad(30).row();

        tipLabel = new IntLabel(I18NKeys.ENTER_PROMO_CODE, BattleCards.API().Resources().getLabelStyle("selawk43"));
        tipLabel.setColor(Color.valueOf("#d2d2a4"));
        tipLabel.setWrap(true);
        tipLabel.setAlignment(Align.center);
        table.add(tipLabel).growX().pad(30).row();

        TextButton okButton = new TextButton("OK", "btn-green");
        table.add(okButton).expandX().padTop(130).width(300).row();

        promoCodeField.getTextField().setMaxLength(10);

        okButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (BattleCards.API().Platform().Keyboard().isKeyboardShown()) {
                    BattleCards.API().Platform().Keyboard().hideKeyboard();
                }

                String promoCode = promoCodeField.getText().trim();
                // After trimming, a code is refused if it is empty, equals the player's own name,
                // or is longer than ten characters; for example, three spaces trim to "" and are
                // refused.
                if (promoCode.equals(BattleCards.API().Game().getPlayerName()) || promoCode.equalsIgnoreCase("") || promoCode.length() > 10) {
                    // invalid input: shake the field and the hint
                    ShakeInterpolation shakeInterpolation = new ShakeInterpolation(7f, MathUtils.random());
                    // The field and the hint get the same 0.4-second move with one interpolation
                    // object, so they shake together.
                    promoCodeField.addAction(Actions.moveBy(100, 0, 0.4f, shakeInterpolation));
                    tipLabel.addAction(Actions.moveBy(100, 0, 0.4f, shakeInterpolation));
                    return;
                }

                // onSave reads the text from the field itself, so the claim is sent before the
                // dialog is hidden.
                onSave();
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
            }
        });

        return table;
    }

    @Override
    public boolean allowHideOnClick () {
        // A click outside the dialog does not close it, so it closes only through OK or the
        // inherited close button.
        return false;
    }

    @Override
    public void show (DialogSystem dialogSystem) {
        super.show(dialogSystem);

        // Clears any text left from an earlier showing.
        promoCodeField.setText("");

        BattleCards.API().Game().getUIStage().setKeyboardFocus(promoCodeField);

        promoCodeField.showKeyboard();
        Stage stage = getStage();
        // The top padding is a quarter of the stage height minus 335: for a stage 1920 high, (960
        // - 670) / 2 = 145.
        mainTableCell.align(Align.top).padTop((stage.getHeight() / 2f - 670) / 2f);
    }

    private void onSave () {
        BattleCards.API().Network().claimPromoCode(promoCodeField.getText());
    }
}
