/*
 * A card for items, which adds an icon with an item default and a map of named stat strings read
 * from the JSON "stats" object. Its view comes from the shared pools and is cast to the subclass's
 * view type.
 */
package com.dralevia.battlecards.cards;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.view.ViewPools;
import com.dralevia.battlecards.view.cards.ItemCardView;

public class ItemCard<T extends ItemCardView> extends Card<T> {

    /**
     * This field hides Card's icon. super.initFromJson fills Card's copy, the override below fills
     * this one, and getIconRegion here reads this one.
     */
    protected String icon = "c-npc-bear";

    public ObjectMap<String, String> statValues = new ObjectMap<>();

    @Override
    public T declareView() {
        // The pooled view is an ItemCardView, cast unchecked to T.
        return (T) ViewPools.obtainView(ItemCardView.class);
    }


    @Override
    public void initFromJson(JsonValue jsonValue) {
        super.initFromJson(jsonValue);

        icon = jsonValue.getString("icon", "c-item-hp-heal");

        JsonValue stats = jsonValue.get("stats");

        if(stats != null) {
            for (JsonValue statJson: stats) {
                // Each child of "stats" is stored under its key as a string. Because the map is
                // never cleared, keys missing from a later load remain.
                statValues.put(statJson.name, statJson.asString());
            }
        }

    }



    @Override
    public TextureRegion getIconRegion() {
        return BattleCards.API().Resources().getRegion(icon);
    }

}
