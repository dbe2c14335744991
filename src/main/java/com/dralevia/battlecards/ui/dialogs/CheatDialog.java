package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

/**
 * Debug menu (four-finger tap in debug builds, or the grave key): one button per debug route of
 * the server. It stays open until a battle is started, so several cheats can be used in a row.
 * Its texts are for developers and are not translated.
 */
public class CheatDialog extends TitleDialog {

    public CheatDialog () {
        setTitle("Cheats");
    }

    @Override
    protected Table buildContent () {
        Table table = new Table();
        table.pad(30f);
        table.defaults().pad(15f).width(600f).height(110f);

        // Going by the button texts, the argument order is gems, coins, trophies.
        addButton(table, "+1000 coins", () -> BattleCards.API().Network().addResourcesDebug(0, 1000, 0));
        addButton(table, "+100 gems", () -> BattleCards.API().Network().addResourcesDebug(100, 0, 0));
        addButton(table, "+100 trophies", () -> BattleCards.API().Network().addResourcesDebug(0, 0, 100));
        addButton(table, "Level up", () -> BattleCards.API().Network().levelUpDebug());
        addButton(table, "Add arena cards", () -> BattleCards.API().Network().addArenaCardsToUserDebug());
        addButton(table, "Max all cards", () -> {
            // Sends one request per owned card, without waiting for any answer.
            for (AbilityCardInstanceData card : BattleCards.API().Game().getUserData().cards) {
                BattleCards.API().Network().upgradeCardToMaxDebug(card.name);
            }
        });
        addButton(table, "Start debug battle", () -> {
            // This is the only button that closes the dialog.
            close();
            BattleCards.API().Network().startBattleDebug();
        });

        return table;
    }

    private void addButton (Table table, String text, Runnable action) {
        TextButton button = new TextButton(text, "btn-blue");
        button.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                action.run();
            }
        });
        table.add(button).row();
    }
}
