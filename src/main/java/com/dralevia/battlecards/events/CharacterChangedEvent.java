/*
 * Event exposing the new character as a single public String field.
 */
package com.dralevia.battlecards.events;

public class CharacterChangedEvent extends Event {
    public String newCharacter;
}
