/*
 * Draws a green button with a cost label and a gem icon, and stores an SKU string that callers set
 * and read back. The background is chosen again on each draw: the disabled drawable when the
 * enabled flag is false, otherwise pressed or normal green from the click listener's visual state.
 * The enabled flag only changes the background; in the code shown it does not block clicks.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;

public class GemButton extends Table {
    private ClickListener clickListener;
    private boolean isEnabled = true;

    protected Label costLabel;
    private Image icon;

    private String sku;

    public GemButton(){
        build();
    }

    private void build(){
        setBackground(BattleCards.API().Resources().obtainDrawable("btn-green"));

        Table table = new Table();

        icon = new Image(BattleCards.API().Resources().getUIRegion("ic-gem-cost"));

        // "10" is only the starting text until setCost replaces it.
        table.add(costLabel = new Label("10", BattleCards.API().Resources().getLabelStyle("selawk43"))).pad(10f).expandY().center();
        table.add(icon).expandY().center().padTop(10f);

        add(table).pad(20f).padBottom(35f);
        // Pack sizes the button to its content's preferred size, including the padding added
        // above.
        pack();

        setTouchable(Touchable.enabled);
        // The listener is kept in a field so draw can ask it for the pressed state; its clicked
        // body does nothing.
        addListener(clickListener = new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The drawable set here takes effect on the next frame, because it is applied after
        // super.draw has already painted this one.
        if(isEnabled){
            if(clickListener.isVisualPressed()){
                setBackground(BattleCards.API().Resources().obtainDrawable("btn-green-pressed"));
            }else{
                setBackground(BattleCards.API().Resources().obtainDrawable("btn-green"));
            }
        }else{
            setBackground(BattleCards.API().Resources().obtainDrawable("btn-disabled"));
        }
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled(){
        return isEnabled;
    }

    public void setCost(int cost){
        costLabel.setText(cost);
    }

    public void setSKU(String sku) {
        this.sku = sku;
    }

    public String getSKU(){
        return sku;
    }
}
