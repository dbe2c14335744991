/*
 * A card without an icon: getIconRegion returns null instead of looking up a region, and its view
 * is taken from the shared view pools.
 */
package com.dralevia.battlecards.cards;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dralevia.battlecards.view.ViewPools;
import com.dralevia.battlecards.view.cards.EmptyCardView;

public class EmptyCard extends Card<EmptyCardView> {
    @Override
    public EmptyCardView declareView() {
        return ViewPools.obtainView(EmptyCardView.class);
    }

    @Override
    public TextureRegion getIconRegion() {
        return null;
    }
}
