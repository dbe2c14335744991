/*
 * A shared palette of named colours, each built once when the class loads by parsing hex text with
 * libGDX's Color.valueOf. The fields are public, static and not final, and each holds a single
 * mutable Color object. Changing a field, or the components of its colour, therefore changes it
 * for every piece of code that reads that field.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.graphics.Color;

public class GameColors {

    /**
     * Eight hex digits carry an alpha byte, and six digits, as in most entries, give a fully
     * opaque colour.
     */
    public static Color BLACK_TRANSPARENT = Color.valueOf("00000090");

    public static Color GRAY_ULTRA_DARK = Color.valueOf("252525");
    public static Color GRAY_DARK = Color.valueOf("2c2c2c");
    public static Color GRAY_MID = Color.valueOf("535353");
    public static Color GRAY_LIGHT = Color.valueOf("838383");

    public static Color BLOOD_RED = Color.valueOf("890404");
    public static Color RED = Color.valueOf("e51f1f");

    public static Color AQUA_GREEN = Color.valueOf("099e45");

    public static Color YELLOW = Color.valueOf("ebb434");
    public static Color BLUE = Color.valueOf("429bf5");

    public static Color BLACK = Color.valueOf("000000");
    public static Color BROKEN_WHITE = Color.valueOf("dcdddf");

    public static Color BLUEISH_GRAY_LIGHT = Color.valueOf("bbbfc7");

    public static Color TEXT_DARK_GRAY = Color.valueOf("333333");

    public static Color ON_COLOR = Color.valueOf("2daf00");
    public static Color OFF_COLOR = Color.valueOf("909090");

    public static Color GAME_BG = Color.valueOf("42424eff");

    /**
     * The parser drops a leading hash sign, so these entries parse the same way as those without
     * it.
     */
    public static Color RARITY_COMMON = Color.valueOf("#ffffff");
    public static Color RARITY_RARE = Color.valueOf("#86d4f6");
    public static Color RARITY_EPIC = Color.valueOf("#ca9bf2");
    public static Color RARITY_LEGENDARY = Color.valueOf("#eeaa59");

    public static Color CARD_TEXT_LIGHT = Color.valueOf("#f5e3c8");
    public static Color CARD_TEXT_BROWN = Color.valueOf("#734025");
    public static Color CARD_TEXT_LIGHT_BROWN = Color.valueOf("#b97e5a");

    public static Color LIGHT_BROWN = Color.valueOf("#883b1a");
    public static Color LIGHT_YELLOW = Color.valueOf("#ffd954");

    /**
     * This holds the same digits as RARITY_COMMON but is a separate object, so changing one leaves
     * the other as it is.
     */
    public static Color DAMAGE_COLOR = Color.valueOf("#FFFFFF");
    public static Color HEAL_COLOR = Color.valueOf("#9ae941");

    public static Color GREEN_TEXT = Color.valueOf("#8fcd5c");
    public static Color RED_TEXT = Color.valueOf("#bc3424");
    public static Color PASTEL_YELLOW = Color.valueOf("#edb800");
    public static Color MAIN_BG = Color.valueOf("#74A4B4");
    public static Color PASTEL_RED = Color.valueOf("#ff6c6c");
    public static Color LIGHT_BLUE = Color.valueOf("#6cdbff");
    public static Color BUTTON_TEXT_COLOR = Color.valueOf("#e17403");
    public static Color SPECIAL_OFFER_TEXT_COLOR = Color.valueOf("#ffbc6c");
}
