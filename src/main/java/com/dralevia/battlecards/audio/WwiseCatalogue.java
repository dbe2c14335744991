/*
 * Holds the audio engine's numeric IDs as static long constants, grouped into nested classes by
 * kind: output devices, aux buses, buses, sound banks, game parameters and events. Gameplay code
 * passes these IDs to the controller, for example
 * postGlobalEvent(WwiseCatalogue.EVENTS.CARD_WALL_EXPLODE). WwiseCatalogueUtils reads all of them
 * by reflection so they can be looked up by field name. The class holds no state.
 */
package com.dralevia.battlecards.audio;

/**
 * Has no fields of its own. WwiseCatalogueUtils reaches the constants by recursing into the nested
 * classes, and because it scans this class first, a constant added directly here would also be
 * picked up.
 */
public class WwiseCatalogue {

/**
 * IDs are longs because several exceed the int range: 3859886410 is above 2147483647, so it needs
 * the L suffix and a long type.
 */
public static class AUDIO_DEVICES{
    public static final long NO_OUTPUT = 2317455096L;
    public static final long SYSTEM = 3859886410L;
}

/**
 * Kept apart from BUSSES, but the lookup map ignores grouping, so only the field name matters.
 */
public static class AUX_BUSSES{
    public static final long AUX_BUS = 2576423226L;
}

/**
 * Field names must stay unique across all nested classes. WwiseCatalogueUtils keys its map by name
 * alone, so a repeated name in another group would overwrite one of the values, and which one
 * survives depends on reflection order.
 */
public static class BUSSES{
    public static final long MASTER_AUDIO_BUS = 3803692087L;
    public static final long MOTION_FACTORY_BUS = 985987111L;
    public static final long MUSIC_BUS = 1120988027L;
    public static final long SFX_BUS = 337988371L;
}

/**
 * Bank IDs share the name-keyed map with the events, so a bank can be looked up as "INIT" or
 * "MAIN".
 */
public static class BANKS{
    public static final long INIT = 1355168291L;
    public static final long MAIN = 3161908922L;
}

/**
 * Parameter IDs. The controller's setRTPCValue takes a parameter name string, not these longs.
 */
public static class GAME_PARAMETERS{
    public static final long HIT_STRENGTH = 334034056L;
    public static final long PLAYBACK_RATE = 1524500807L;
    public static final long RPM = 796049864L;
    public static final long SS_AIR_FEAR = 1351367891L;
    public static final long SS_AIR_FREEFALL = 3002758120L;
    public static final long SS_AIR_FURY = 1029930033L;
    public static final long SS_AIR_MONTH = 2648548617L;
    public static final long SS_AIR_PRESENCE = 3847924954L;
    public static final long SS_AIR_RPM = 822163944L;
    public static final long SS_AIR_SIZE = 3074696722L;
    public static final long SS_AIR_STORM = 3715662592L;
    public static final long SS_AIR_TIMEOFDAY = 3203397129L;
    public static final long SS_AIR_TURBULENCE = 4160247818L;
}

/**
 * Event IDs posted through postEvent or postGlobalEvent; ActionAudioManager uses several of the
 * ABILITY_, BARD_ and CARD_ ones. These are compile-time constants, so Java copies their values
 * into calling classes, and changing one means recompiling its users.
 */
public static class EVENTS{
    public static final long ABILITY_APPEAR = 2275955415L;
    public static final long ABILITY_ARCANE_MISSILES = 855026034L;
    public static final long ABILITY_BAD_FOOD = 2082459892L;
    public static final long ABILITY_BERSERK = 3918246254L;
    public static final long ABILITY_BOMB_EXPLODE = 1657556166L;
    public static final long ABILITY_BOMB_FUZE = 2513340379L;
    public static final long ABILITY_BOMB_USE = 3020103384L;
    public static final long ABILITY_BOOMERANG = 171634580L;
    public static final long ABILITY_BREAD = 419498926L;
    public static final long ABILITY_BUFF_DUDES = 1244269957L;
    public static final long ABILITY_DISAPPEAR = 2145317707L;
    public static final long ABILITY_HEAL = 3652742826L;
    public static final long ABILITY_POTION = 3555561057L;
    public static final long ABILITY_SHOCKWAVE = 334974285L;
    public static final long ABILITY_SMASH = 3236249008L;
    public static final long ABILITY_SPEAR_SHOOT = 357570919L;
    public static final long ABILITY_STOMP = 2152930747L;
    public static final long ABILITY_SWAP = 317940517L;
    public static final long ABILITY_TOMATO = 278019674L;
    public static final long ABILITY_TRAP_ARM = 290624158L;
    public static final long ABILITY_TRAP_CLOSE = 1037998284L;
    public static final long ABILITY_TRAP_USE = 679760785L;
    public static final long ABILITY_VAMPIRISM_DISENGAGE = 901830090L;
    public static final long ABILITY_VAMPIRISM_ENGAGE = 4007825896L;
    public static final long ABILITY_WEB = 1585535382L;
    public static final long ABILITY_WOLOLO = 160468326L;
    public static final long BARD_DAMAGE_BUFF = 556129024L;
    public static final long BARD_HEAL_BUFF = 2493584555L;
    public static final long BATTLE_FINISHED = 365541736L;
    public static final long BATTLE_FINISH_DIALOG_CLOSED = 108872017L;
    public static final long BATTLE_STARTED = 2891440813L;
    public static final long BORDER_HIT = 426353009L;
    /**
     * BTN_CLICK and BUTTON_CLICK are two separate constants with different IDs, so they are not
     * interchangeable.
     */
    public static final long BTN_CLICK = 2410381258L;
    public static final long BUTTON_CLICK = 814543256L;
    public static final long CARD_HIT = 561379057L;
    public static final long CARD_INIT = 665437256L;
    public static final long CARD_MOVE = 3200903989L;
    public static final long CARD_SCARECROW_RAGE = 1889044169L;
    public static final long CARD_SPAWN = 254676963L;
    public static final long CARD_UPGRADE_DIALOG_SHOWN = 2983622539L;
    public static final long CARD_WALL_EXPLODE = 420957632L;
    public static final long CHARACTER_CHANGE = 4220098085L;
    public static final long CHARACTER_SELECTED_BARD = 2572230852L;
    public static final long CHARACTER_SELECTED_QUACKS_A_LOT = 1185347421L;
    public static final long CHARACTER_SELECTED_ROBIN_DUDE = 66592414L;
    public static final long CHARACTER_SELECTED_STABS_A_LOT = 2997254844L;
    public static final long CHARACTER_SELECTED_TUTORIAL = 4256707683L;
    public static final long CHEST_APPEAR = 3008905312L;
    public static final long CHEST_OPEN = 2728948375L;
    public static final long CREDITS_STARTED = 508537015L;
    public static final long DECK_SELECT = 181435805L;
    public static final long DIALOG_OPEN = 3758673108L;
    public static final long GAME_STARTED = 1494646133L;
    public static final long LOADING_SCREEN_FINISHED = 1612155159L;
    public static final long LOADING_SCREEN_STARTED = 2824003696L;
    public static final long LOSE_DIALOG_SHOWN = 3419200387L;
    public static final long MENU_STARTED = 4175826786L;
    /**
     * MUSIC_OFF/ON and SFX_OFF/ON are events, separate from the controller's setMusicMute and
     * setSfxMute methods.
     */
    public static final long MUSIC_OFF = 2899509660L;
    public static final long MUSIC_ON = 2795543126L;
    public static final long MUTE_ALL_AUDIO = 2661097589L;
    public static final long PLAYER_TERMINATED = 2009058546L;
    public static final long SFX_OFF = 429466468L;
    public static final long SFX_ON = 3963402814L;
    public static final long SWORD_HIT = 4057287994L;
    public static final long SWORD_TAKE = 3629208638L;
    public static final long TIE_DIALOG_SHOWN = 1679317298L;
    public static final long TUTORIAL_CHORE_COMPLETE = 3923528309L;
    public static final long TUTORIAL_CHORE_HIDE = 3764577784L;
    public static final long TUTORIAL_CHORE_SHOW = 1370833595L;
    public static final long TUTORIAL_CHORE_UPDATE = 1697699699L;
    public static final long TUTORIAL_FINISHED = 662677964L;
    /**
     * Phase numbers use two digits, 01 to 07, so lookups by name must use that spelling, for
     * example "TUTORIAL_PHASE_03".
     */
    public static final long TUTORIAL_PHASE_01 = 2753618679L;
    public static final long TUTORIAL_PHASE_02 = 2753618676L;
    public static final long TUTORIAL_PHASE_03 = 2753618677L;
    public static final long TUTORIAL_PHASE_04 = 2753618674L;
    public static final long TUTORIAL_PHASE_05 = 2753618675L;
    public static final long TUTORIAL_PHASE_06 = 2753618672L;
    public static final long TUTORIAL_PHASE_07 = 2753618673L;
    public static final long TUTORIAL_STARTED = 698577209L;
    public static final long UI_MESSAGE_POP = 2757881127L;
    public static final long UI_NUMBER_CHANGE = 2962393380L;
    public static final long UI_RESOURCE_FLY = 1167782376L;
    public static final long UNMUTE_ALL_AUDIO = 929458244L;
    public static final long WIN_DIALOG_SHOWN = 3627796978L;
}

}
