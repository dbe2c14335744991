/*
 * Shows a value from 0 to 5 as five stacked icons, each visible only while the value exceeds its
 * index.
 */
package com.dralevia.battlecards.cards.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;

public class DurabilityWidget extends Table {
    private Array<Image> images = new Array<>();

    public DurabilityWidget() {
        for (int i = 0; i < 5; i++) {
            Image image = new Image(BattleCards.API().Resources().getRegion("ic-player-weapon-durability"));
            // Icons stack upward from y=120, each its own height plus 5 above the last; addActor
            // bypasses the table's cell layout.
            image.setPosition(10, i * (image.getHeight() + 5) + 120);
            addActor(image);
            images.add(image);
        }

    }

    public void setValue(int value) {
        for (int i = 0; i < 5; i++) {
            // For value 3, icons 0–2 show and 3–4 hide; zero or negative hides all, above 5 shows
            // all.
            if (value > i) {
                images.get(i).setVisible(true);
            } else {
                images.get(i).setVisible(false);
            }
        }
    }


}
