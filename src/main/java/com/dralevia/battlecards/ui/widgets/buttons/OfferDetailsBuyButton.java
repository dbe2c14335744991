/*
 * A two-row purchase widget: a yellow table with a localized buy label over a price label, and
 * beneath it a benefit note pulled up and right so it overlaps the button's lower-right corner.
 * The inner table carries the ClickListener, and draw swaps that table's background, not this
 * one's, between normal, pressed and disabled art. setValue fills the note and hides it for 0.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public class OfferDetailsBuyButton extends Table {

    private Drawable btnBackground;
    private Drawable btnBackgroundPressed;
    private IntLabel benefitLabel;
    /**
     * Public so callers can fill in the price; constructButton assigns it together with a local of
     * the same name.
     */
    public IntLabel priceLabel;

    private ClickListener clickListener;

    private boolean isEnabled = true;

    private Table button;
    private Table benefitTable;

    public OfferDetailsBuyButton() {
        this.button = constructButton();
        this.benefitTable = constructBenefitLabel();
        add(button).size(490f, 160f);
        row();
        // The negative top and right pads move the 320 by 106 note 35 up into the button row and
        // 25 past its right edge.
        add(benefitTable).size(320f,106f).expandX().right().padTop(-35f).padRight(-25f);
    }

    private Table constructButton() {
        // These fields must be set here, before draw first runs, since draw reads them along with
        // the listener assigned below.
        btnBackground = BattleCards.API().Resources().obtainDrawable("btn-yellow");
        btnBackgroundPressed = BattleCards.API().Resources().obtainDrawable("btn-yellow-pressed");
        IntLabel priceLabel = this.priceLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("numbers48"));
        Label buyLabel = new IntLabel(I18NKeys.BUY, BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
        buyLabel.setColor(GameColors.BUTTON_TEXT_COLOR);
        buyLabel.setAlignment(Align.center);
        Table button = new Table();
        button.setBackground(btnBackground);
        button.setTouchable(Touchable.enabled);
        button.addListener(clickListener = new ClickListener(){
           @Override
           public void clicked(InputEvent event, float x, float y) {
               super.clicked(event, x, y);
           }
        });
        button.add(buyLabel).padBottom(7f);
        button.row();
        button.add(priceLabel).padBottom(12f); // this is for slight looks correction

        return button;
    }

    private Table constructBenefitLabel() {
        benefitLabel = new IntLabel(I18NKeys.VALUE, BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
        Table bgTable = new Table();
        bgTable.setBackground(BattleCards.API().Resources().obtainDrawable("ui-offer-price-note-bg"));
        bgTable.add(benefitLabel);

        return bgTable;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The background is chosen after super.draw, so a press shows from the next frame.
        if (isEnabled) {
            if (clickListener.isVisualPressed()) {
                button.setBackground(btnBackgroundPressed);
            } else {
                button.setBackground(btnBackground);
            }
        } else {
            button.setBackground(BattleCards.API().Resources().obtainDrawable("btn-disabled"));
        }
    }

    public void setValue(int value) {
        benefitTable.setVisible(true);
        // A value of 0 hides the note but is still passed to the label: setValue(0) hides it,
        // while setValue(25) shows it with 25 as the argument.
        if(value == 0) {
            benefitTable.setVisible(false);
        }
        benefitLabel.setArg(value);
    }
}
