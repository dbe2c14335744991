/*
 * Lists the clan system message kinds, each pairing the string used in message JSON with the
 * localized text key shown for it. A static map from string to constant is filled once when the
 * class initializes, and fromString looks constants up there. The lookup is case-sensitive and
 * returns null when no text matches.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.lang.I18NKeys;

public enum SystemMessageType {
    KICK("kick", I18NKeys.GUILD_KICKED_MESSAGE),
    CHANGE_ROLE_PROMOTE("changerolePromote", I18NKeys.GUILD_ROLE_PROMOTE_MESSAGE),
    CHANGE_ROLE_DEMOTE("changeroleDemote", I18NKeys.GUILD_ROLE_DEMOTE_MESSAGE),
    GUILD_JOIN("guildJoin", I18NKeys.GUILD_JOIN_MESSAGE),
    GUILD_LEFT("guildLeft", I18NKeys.GUILD_LEFT_MESSAGE),
    REQUEST_ACCEPTED("requestAccepted", I18NKeys.GUILD_ACCEPT_MESSAGE);

    private I18NKeys key;
    private String text;
    private static ObjectMap<String, SystemMessageType> stringTypeMap;

    SystemMessageType(String text, I18NKeys key) {
        this.key = key;
        this.text = text;
    }

    static {
        // Static initializers run after every constant has been constructed, so values() already
        // holds all six. Their texts are distinct, so no put overwrites another.
        stringTypeMap = new ObjectMap<>();
        for (SystemMessageType type: values()) {
            stringTypeMap.put(type.text, type);
        }
    }

    public static SystemMessageType fromString(String s) {
        return stringTypeMap.get(s);
    }

    public I18NKeys getKey() {
        return key;
    }
}
