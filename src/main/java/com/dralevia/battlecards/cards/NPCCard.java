/*
 * A fighting card with hit points, maximum hit points, a base attack value, an optional weapon and
 * a hostility state. initFromJson layers stats, the weapon, the aggression flag, the
 * friendly-player link and free-form stat strings on top of the base fields. Hostility combines
 * the explicit flag with ownership: a card linked to another player's ID counts as aggressive.
 * Combat code can read the total attack as the base value plus the weapon's value.
 */
package com.dralevia.battlecards.cards;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.view.ViewPools;
import com.dralevia.battlecards.view.cards.NPCCardView;

public class NPCCard<T extends NPCCardView> extends Card<T> {

    protected int hp;
    protected int maxHP;
    protected int dp;

    private boolean isAggressive;
    private String friendlyPlayerID = "";

    /**
     * A non-static inner class, so each Weapon holds a reference to the NPCCard that created it.
     */
    public class Weapon {
        public String name;
        public int dp;
        public int durability;
        public String type;

        public Weapon(String name, int dp, int durability, String type) {
            this.name = name;
            this.dp = dp;
            this.durability = durability;
            this.type = type;
        }
    }

    protected Weapon weapon = null;


    public ObjectMap<String, String> statValues = new ObjectMap<>();

    @Override
    public T declareView() {
        return (T) ViewPools.obtainView(NPCCardView.class);
    }

    @Override
    public T getView() {
        return view;
    }

    @Override
    public void initFromJson(JsonValue jsonValue) {
        super.initFromJson(jsonValue);

        setStats(jsonValue);

        // The weapon is replaced only when the key is present; otherwise the previous weapon, null
        // at first, stays.
        if (jsonValue.hasChild("weapon")) {
            setWeaponFromJson(jsonValue.get("weapon"));
        }

        isAggressive = jsonValue.getBoolean("aggressive", false);

        if (jsonValue.has("friendlyPlayerCard")) {
            // When the key is missing, the previous ID is kept, which is empty at first.
            this.friendlyPlayerID = jsonValue.getString("friendlyPlayerCard");
        }

        JsonValue stats = jsonValue.get("stats");

        if(stats != null) {
            for (JsonValue statJson: stats) {
                statValues.put(statJson.name, statJson.asString());
            }
        }

    }

    public void setWeaponFromJson(JsonValue weaponJsonVal) {
            // These libGDX reads have no defaults, so a weapon object missing any of the four keys
            // throws.
            String wName = weaponJsonVal.getString("name");
            int dp = weaponJsonVal.getInt("dp");
            int durability = weaponJsonVal.getInt("durability");
            String type = weaponJsonVal.getString("type");

            weapon = new Weapon(wName, dp, durability, type);

    }

    public void setDP(int DP) {
        this.dp = DP;
    }

    public void unEquip() {
        weapon = null;
    }

    protected void setStats(JsonValue jsonValue) {
        // Absent values become zero.
        this.hp = jsonValue.getInt("hp", 0);
        this.maxHP = jsonValue.getInt("maxHP", 0);
        this.dp = jsonValue.getInt("dp", 0);
    }

    public boolean hasWeapon() {
        return weapon != null;
    }

    public Weapon getWeapon() {
        return weapon;
    }

    @Override
    public TextureRegion getIconRegion() {
        return BattleCards.API().Resources().getRegion(icon);
    }

    public int getHP() {
        return hp;
    }

    public int getMaxHP() {
        return maxHP;
    }

    public void setHP(int HP) {
        this.hp = HP;
    }

    public void setMaxHP(int MaxHP) {
        this.maxHP = MaxHP;
    }

    public int getDP() {
        return dp;
    }

    public int getAtkCombined() {
        // For example, base dp 3 with a weapon of dp 5 gives 8; without a weapon it gives 3.
        int combinedDP = getDP();
        if(hasWeapon()) {
            combinedDP += weapon.dp;
        }

        return combinedDP;
    }

    public void setAggressive(boolean isAggressive) {
        this.isAggressive = isAggressive;
    }

    public boolean isAggressive() {
        // For example, with the flag false, a stored ID of "p2" and a local player "p1", the card
        // counts as aggressive. With no stored ID, only the flag decides.
        return this.isAggressive || (!this.friendlyPlayerID.isEmpty() && !isFriendly());
    }

    public boolean isFriendly() {
        // Compares the local network player ID with the ID linked to this card.
        return BattleCards.API().Network().getPlayerId().equals(this.friendlyPlayerID);
    }

}
