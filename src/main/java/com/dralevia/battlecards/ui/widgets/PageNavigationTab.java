/*
 * Navigation tab that may hold a centred icon in the content table it inherits. MainTabBox raises,
 * lowers and scales this icon.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;

public class PageNavigationTab extends TabButton {

    private Image icon;

    public PageNavigationTab() {
        build(null);
    }

    public PageNavigationTab(String iconName) {
        build(iconName);
    }

    private void build(String iconName) {
        if(iconName!=null) {
            icon = new Image(BattleCards.API().Resources().getUIRegion(iconName));
            icon.setScaling(Scaling.fit);
            icon.setOrigin(Align.center);
            // Scaling.fit keeps the region's aspect ratio inside the 135 square cell.
            content.add(icon).expand().center().size(135f);
        }

    }

    /**
     * The no-argument constructor leaves icon null, so callers check this before using getIcon.
     */
    public boolean hasIcon() {
        return icon != null;
    }

    public Image getIcon() {
        return icon;
    }
}
