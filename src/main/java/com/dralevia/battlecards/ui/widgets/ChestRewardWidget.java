/*
 * Builds a fixed 300 by 300 reward tile. It shows a chest icon with an alert icon layered over it,
 * and a name label below. setChest switches the tile between two looks: a warning look for full
 * chest slots, and a normal look for a chest from the global game config. Both looks change the
 * same three widgets.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ChestData;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;

public class ChestRewardWidget extends Table {

    private Image icon;
    private IntLabel chestNameLabel;
    private Image alertIcon;

    public ChestRewardWidget() {
        build();
    }

    private void build() {
        // The background drawable is tinted with a translucent black, so the tile darkens whatever
        // lies behind it instead of hiding it.
        this.setBackground(BattleCards.API().Resources().obtainDrawable("card-cooldown", Color.valueOf("00000060")));

        this.icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-chest-basic-small"));
        this.alertIcon = new Image(BattleCards.API().Resources().obtainDrawable("ic-alert"));
        this.icon.setScaling(Scaling.fit);
        this.alertIcon.setScaling(Scaling.fit);

        Table alertContainer = new Table();

        alertContainer.add(alertIcon).size(80);


        this.chestNameLabel = new IntLabel("Basic Chest", BattleCards.API().Resources().getLabelStyle("selawk36"));
        this.chestNameLabel.setAlignment(Align.center);

        // The stack draws the chest icon first and the alert container over it, both inside one
        // 135-square cell.
        this.stack(this.icon, alertContainer).size(135).padTop(20);

        this.row();
        this.add(this.chestNameLabel).height(70).padBottom(20);


        this.setSize(300, 300);
    }

    /**
     * A null id shows the full-slots warning only when isFull is true. A null id with isFull false
     * leaves the widget as it was. A non-null id must be a key of chestMap, because the result is
     * dereferenced without a check.
     */
    public void setChest(String id, boolean isFull) {
        if (id == null) {
            if (isFull) {
                chestNameLabel.setText(I18NKeys.CHEST_SLOTS_FULL);
                this.icon.setDrawable(BattleCards.API().Resources().obtainDrawable("ic-chest-basic-small"));
                // The red tint multiplies the drawable's colours, marking the chest icon as
                // unavailable.
                this.icon.setColor(Color.RED);
                this.alertIcon.setVisible(true);
            }

        } else {
            ChestData chest = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(id);
            // The chest's icon name gets a "-small" suffix to pick the small drawable variant.
            this.icon.setDrawable(BattleCards.API().Resources().obtainDrawable(chest.icon + "-small"));
            chestNameLabel.setText(Internalisation.makeKey(chest.title));
            // Resetting to white clears any red tint left over from an earlier full-slots state.
            this.icon.setColor(Color.WHITE);
            this.alertIcon.setVisible(false);
        }
    }
}
