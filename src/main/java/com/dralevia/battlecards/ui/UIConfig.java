/*
 * Holds one global, mutable texture scale factor, starting at 1.
 */
package com.dralevia.battlecards.ui;

public class UIConfig {

    public static float texturesScale = 1f;


}
