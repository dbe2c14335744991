/*
 * Builds a card from JSON. The "card" field is read as a simple class name in the cards package,
 * that class is instantiated through libGDX reflection, and the new card is then loaded from the
 * same JSON.
 */
package com.dralevia.battlecards.cards;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public class CardBuilder {

    public static Card build(JsonValue jsonValue) {
        // For example, "card": "NPCCard" resolves to com.dralevia.battlecards.cards.NPCCard.
        String cardPath = "com.dralevia.battlecards.cards."+ jsonValue.getString("card");
        try {
            Card card = (Card) ClassReflection.newInstance(ClassReflection.forName(cardPath));
            card.initFromJson(jsonValue);
            return card;
        } catch (ReflectionException e) {
            e.printStackTrace();
            return null;
        }
    }

}
