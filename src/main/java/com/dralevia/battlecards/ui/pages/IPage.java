/*
 * Contract for pages: background, currency-bar flag and show hook.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface IPage {
    Drawable provideBackground();
    boolean hasCurrencyAndXPWidget();
    void show();
}
