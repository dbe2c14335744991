/*
 * Lays out one chest reward as an icon column beside a text column. The left side stacks the
 * subclass's reward widget under a count label pinned to its bottom. The right side lists a title,
 * a subtitle, a small line and a subclass-built count indicator. Subclasses supply every text and
 * both widgets through the abstract hooks, which build() calls from this constructor. After
 * construction, setCount rewrites the count label through getCountString, and reveal plays a
 * horizontal pop-in on the reward widget.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public abstract class ARewardFromChest extends Table {

    private Table iconTable;
    private Table infoTable;
    private Group rewardWidget;

    protected IntLabel titleLabel;
    protected IntLabel subtitleLabel;
    protected IntLabel miniLabel;
    private IntLabel countLabel;
    protected Cell<Group> countIndicatorCell;

    /**
     * build() runs before any subclass field initializer. A subclass that assigns its own fields
     * inside the hooks must therefore give those fields no initializer, or the initializer would
     * overwrite them.
     */
    public ARewardFromChest () {
        build();
    }

    protected void build () {

        iconTable = new Table();
        infoTable = new Table();

        add(iconTable);
        add(infoTable).padLeft(30f);

        Stack stack = new Stack();
        iconTable.add(stack).size(232f, 292f);

        Table addonTable = new Table();
        stack.add(rewardWidget = buildRewardWidget());
        stack.add(addonTable);


        // The label starts with the text getCountString gives for 25 and keeps it until setCount
        // is called.
        addonTable.add(countLabel = new IntLabel(getCountString(25), BattleCards.API().Resources().getLabelStyle("selawk60"))).expand().bottom().padBottom(10f);

        titleLabel = new IntLabel(getTitle(), BattleCards.API().Resources().getLabelStyle("selawk60"));
        subtitleLabel = new IntLabel(getSubtitle(), BattleCards.API().Resources().getLabelStyle("selawk43"));

        miniLabel = new IntLabel(getMiniText(), BattleCards.API().Resources().getLabelStyle("selawk36"));


        subtitleLabel.setColor(GameColors.RARITY_RARE);
        miniLabel.setColor(GameColors.RARITY_RARE);

        infoTable.add(titleLabel).left().expand().padTop(10f).top();
        infoTable.row();
        infoTable.add(subtitleLabel).left().expandX();
        infoTable.row();
        infoTable.add().height(50f).row();
        infoTable.add(miniLabel).left().expandX();
        infoTable.row();
        // The cell is kept so that subclasses can size it after super.build(), as CardsFromChest
        // does.
        countIndicatorCell = infoTable.add(buildCountIndicator()).left().expandX();

    }

    protected abstract I18NKeys getTitle ();

    protected abstract I18NKeys getSubtitle ();

    protected abstract I18NKeys getMiniText ();

    protected abstract Group buildRewardWidget ();
    protected abstract Group buildCountIndicator ();

    protected abstract String getCountString (int count);

    public void setCount (int count) {
        countLabel.setText(getCountString(count));
    }

    /**
     * Collapses the reward widget to zero width and grows it back to full size; transform must be
     * on for the scale to draw.
     */
    public void reveal () {
        rewardWidget.setTransform(true);
        rewardWidget.setScale(0, 1);

        // Dropping earlier actions makes a repeated reveal restart from zero width instead of
        // running two scale actions at once.
        rewardWidget.clearActions();

        // It grows back over 0.06 s, as long as each turn of the card back before it.
        rewardWidget.addAction(Actions.scaleTo(1f, 1f, 0.06f));
    }

    public Table getIconTable () {
        return iconTable;
    }
}
