/*
 * Hero panel with a title, three stat rows (HP, DP, speed) and three buff slots. setCharacter
 * sends the choice to the network layer. It then reads the character's per-level stat lists from
 * the global config: the value at the player's level becomes the shown value, and the last entry
 * becomes the maximum. The character's buffs fill the slots in order, and each filled slot shows
 * its description as a toast when clicked.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.BuffData;
import com.dralevia.battlecards.data.GameGlobalConfig;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.buffs.BuffWidget;

public class PlayerStatsWidget extends Table {

    private StatWidget hpWidget;
    private StatWidget dpWidget;
    private StatWidget esWidget;
    private Array<BuffWidget> passiveAbilities = new Array<>();

    public PlayerStatsWidget() {
        setBackground(BattleCards.API().Resources().obtainDrawable("stat-gox"));
        pad(40f, 50f, 50f, 50f);

        IntLabel label = new IntLabel(I18NKeys.HERO_STATS, BattleCards.API().Resources().getLabelStyle("selawk43"));

        hpWidget = new StatWidget("HP", "ic-stamina");
        dpWidget = new StatWidget("DP", "ic-power");
        esWidget = new StatWidget("Speed", "ic-speed");

        VerticalGroup statsCollection = new VerticalGroup();
        statsCollection.addActor(hpWidget);
        statsCollection.addActor(dpWidget);
        statsCollection.addActor(esWidget);

        Table buffs = new Table();
        buffs.defaults().space(20f).size(85f);

        // Always three slots; buffs past the third are not shown.
        for(int i=0; i<3; i++) {
            BuffWidget buffWidget = new BuffWidget();
            passiveAbilities.add(buffWidget);
            buffs.add(buffWidget);
        }

        add(label).row();
        add(statsCollection).growX().expandY().row();
        add(buffs).padTop(10f);

    }

    /**
     * Expects the config to have an entry for characterName, since a missing one leaves stats
     * null. The player's level is used directly as an index into each per-level list.
     */
    public void setCharacter(String characterName) {
        GameGlobalConfig globalGameConfig = BattleCards.API().Game().getGlobalGameConfig();
        int level = BattleCards.API().Game().getUserData().level;

        BattleCards.API().Network().setCharacter(characterName);

        // stats of the selected character at the player's level

        GameGlobalConfig.PlayerStats stats = globalGameConfig.playerStatMap.get(characterName);

        hpWidget.setValue(stats.hp.get(level).intValue());
        dpWidget.setValue(stats.dp.get(level).intValue());

        // Truncates speed to hundredths and shows it with one decimal place: 1.257 becomes 125,
        // shown as 12.5.
        int esVi = (int) (stats.energySpeed.get(level).floatValue() * 100f);
        esWidget.setValue(esVi / 10f);

        // peek returns the last list entry, which is used as the maximum.
        hpWidget.setMaxValue(stats.hp.peek().intValue());
        dpWidget.setMaxValue(stats.dp.peek().intValue());

        int esVi2 = (int) (stats.energySpeed.peek().floatValue() * 100f);
        esWidget.setMaxValue(esVi2 / 10f);

        int i = 0;

        // Every slot is cleared first, so a character with fewer buffs leaves the remaining slots
        // empty.
        for(int k=0; k<passiveAbilities.size;k++) {
            passiveAbilities.get(k).setEmpty();
        }

        for (BuffData buffData : stats.buffs) {

            if(i>= passiveAbilities.size) break;

            BuffWidget widget = passiveAbilities.get(i);

            widget.setData(buffData);

            // Removes the toast listener from an earlier call so repeated calls don't stack
            // listeners. This also drops any other listener on the slot.
            widget.clearListeners();

            widget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BattleCards.API().UI().showToast(widget, Internalisation.makeKey(buffData.description), 220f);
                }
            });

            i++;
        }
    }
}
