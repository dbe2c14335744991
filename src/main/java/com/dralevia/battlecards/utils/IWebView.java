/*
 * Platform web view contract: show a page with failure callback, hide, inject, dispose.
 */
package com.dralevia.battlecards.utils;

import com.dralevia.battlecards.platform.LauncherInjectable;

public interface IWebView<T> extends LauncherInjectable<T> {
    void showPage(String page, Runnable onFailure);
    void hide();

    void inject(T injectable);

    void dispose();
}
