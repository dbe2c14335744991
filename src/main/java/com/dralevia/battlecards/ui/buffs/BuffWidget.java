/*
 * Shows one buff slot as an icon with a dark cooldown overlay stacked on top. setData fills in the
 * icon and name, and applyTimer starts a countdown. act then shrinks the remaining time and grows
 * the overlay mask each frame, while setEmpty hides everything. checkBuffByName matches only
 * non-empty slots.
 */
package com.dralevia.battlecards.ui.buffs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.BuffData;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;

public class BuffWidget extends  Table{
    Image icon;
    private Table cooldowInner;
    private ClippedNinePatchDrawable cooldownDrawable;
    private String name;
    private float cooldown;
    private float duration;

    private boolean isEmpty = false;

    public BuffWidget () {


        build();
    }

    private void build () {

        setBackground(BattleCards.API().Resources().obtainDrawable("bg-status"));
        icon = new Image(BattleCards.API().Resources().obtainDrawable("buff-vampirism"));
        icon.setScaling(Scaling.fit);

        Table cooldown = new Table();

        cooldown.add(cooldowInner = new Table()).grow().pad(4).padTop(2).padBottom(6);

        cooldownDrawable = new ClippedNinePatchDrawable((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getRegion("buf-cooldown-box"));

        cooldowInner.setBackground(cooldownDrawable);
        // Mask height 0 hides the overlay until a timer runs.
        cooldownDrawable.setMaskScale(1, 0);
        cooldowInner.setVisible(false);
        cooldowInner.setColor(Color.BLACK);
        cooldowInner.getColor().a = .6f;
        cooldowInner.setSize(85, 85);

        stack(icon, cooldown).pad(3).grow();
        setEmpty();
    }

    /**
     * The name is stored even without an icon, but only a non-empty iconName marks the slot as
     * used. If the drawable lookup fails, the previous icon is shown.
     */
    public void setData (BuffData buffData) {
        this.name = buffData.name;

        if (buffData.iconName != null && !buffData.iconName.isEmpty()) {
            Drawable iconDrawable = BattleCards.API().Resources().obtainDrawable(buffData.iconName);
            if (iconDrawable != null) {
                icon.setDrawable(iconDrawable);
            }
            icon.setVisible(true);
            isEmpty = false;
        }

    }

    @Override
    public void act (float delta) {
        super.act(delta);
        // Timer 5 after 2s gives mask 1 - 3/5 = 0.4. The overlay stays visible after expiry until
        // setEmpty.
        if (cooldown > 0) {
            cooldown -= delta;

            cooldowInner.setVisible(true);

            cooldownDrawable.setMaskScale(1, 1 - (cooldown / duration));
        }
    }

    public void setEmpty () {
        icon.setVisible(false);
        cooldowInner.setVisible(false);
        cooldown = 0;
        isEmpty = true;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean checkBuffByName (String name) {
        // Empty slots never match, even if a stale name remains.
        if(isEmpty) return false;
        return this.name.equals(name);
    }

    /**
     * Sets both remaining and total time; zero or negative skips the countdown, so act never
     * divides by a zero duration.
     */
    public void applyTimer (float timer) {
        this.cooldown = timer;
        this.duration = timer;
    }
}
