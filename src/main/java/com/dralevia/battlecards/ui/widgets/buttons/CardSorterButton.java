/*
 * A text button that cycles through four card sorting orders. On each click it tells the deck
 * page's sorter which order to use, reruns the sort and relabels itself.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.pages.DeckPage;

public class CardSorterButton extends TextButton {

    private int currentSortingTypeIndex;

    public CardSorterButton(DeckPage.SorterRunnable update, CardSortingType initialType) {
        super(initialType.getKey(), "btn-yellow");

        padLeft(30f).padRight(30f);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The index wraps modulo 4, the number of CardSortingType constants, so ELIXIR at
                // 3 goes to (3+1)%4 = 0, RARITY; adding a constant needs this count raised.
                currentSortingTypeIndex = (currentSortingTypeIndex + 1) % 4;
                CardSortingType nextSortingType = CardSortingType.values()[currentSortingTypeIndex];
                // The sort type is set before run so that the rerun uses it.
                update.setSortingType(nextSortingType);
                update.run();
                label.setText(nextSortingType.getKey());
            }
        });
    }

    public enum CardSortingType {
        RARITY(I18NKeys.SORT_BY_RARITY), LEVEL(I18NKeys.SORT_BY_LEVEL), ARENA(I18NKeys.SORT_BY_ARENA),
        ELIXIR(I18NKeys.SORT_BY_ELIXIR);

        private final I18NKeys key;

        public I18NKeys getKey() {
            return key;
        }

        CardSortingType(I18NKeys key) {
            this.key = key;
        }
    }
}
