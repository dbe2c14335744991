/*
 * Compact card tile that shows a card's art on a rarity background inside a stroke frame, with
 * cost and level badges for owned cards, or a placeholder layer labelled with the EMPTY key. build
 * adds the content layer and the empty layer as siblings, and setData and setEmpty switch between
 * them. The press animation is split between a listener and draw. touchDown starts a shrink that
 * sets finishedTouchDown when it ends, and touchUp sets touchUp. draw waits for both flags before
 * scaling back, so a quick release still lets the shrink finish first.
 */
package com.dralevia.battlecards.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class MiniCardWidget extends AbilityCardWidget {

    protected Table content;
    protected Table frontTable;
    protected Table mainTable;
    protected Table emptyCardLayer;

    /**
     * Set when the touchDown shrink completes; draw clears it when it starts the scale-back.
     */
    protected boolean finishedTouchDown;
    /**
     * Set on release, and cleared in draw together with finishedTouchDown.
     */
    protected boolean touchUp;

    private IntLabel elixirCostLabel;
    private IntLabel levelLabel;

    @Override
    public void build() {
        this.setSize(188, 234);
        // A centred origin makes the press scale shrink toward the middle of the tile.
        setOrigin(Align.center);

        icon = new Image();
        icon.setSize(160, 160);
        mainTable = new Table();

        Drawable bgDrawable = BattleCards.API().Resources().obtainDrawable("card-bg-common");
        mainTable.setBackground(bgDrawable);

        mainTable.add(icon).center().size(160, 160);

        Image box = new Image(BattleCards.API().Resources().obtainDrawable( "ic-mana-cost-card"));

        elixirCostLabel = new IntLabel("7", BattleCards.API().Resources().getLabelStyle("selawk30"));

        box.setScaling(Scaling.fit);

        elixirCostLabel.setAlignment(Align.center);

        Table bottomTable = new Table();
        bottomTable.setBackground(BattleCards.API().Resources().obtainDrawable("deck-card-level-panel"));

        levelLabel = new IntLabel(I18NKeys.LEVEL, BattleCards.API().Resources().getLabelStyle("selawk36"));
        bottomTable.add(levelLabel).padBottom(18);

        frontTable = new Table();

        // The cost badge is pinned top-left and the level panel runs along the bottom; both are
        // drawn over mainTable through the stack below.
        frontTable.stack(box, elixirCostLabel).expand().top().left().size(55).padLeft(5).padTop(5);
        frontTable.row();
        frontTable.add(bottomTable).expand().bottom().growX().height(45f);

        content = new Table();

        Drawable strokeCardDrawable = BattleCards.API().Resources().obtainDrawable("stroke-card");
        content.setBackground(strokeCardDrawable);

        content.setFillParent(true);
        // The art layer and badge layer are stacked in one cell so the badges draw over the art.
        content.stack(mainTable, frontTable).pad(8f).size(180, 226);

        emptyCardLayer = new Table();
        emptyCardLayer.setFillParent(true);
        Drawable drawable = BattleCards.API().Resources().obtainDrawable("card-bg-common");

        emptyCardLayer.setBackground(drawable);

        IntLabel empty = new IntLabel(I18NKeys.EMPTY, BattleCards.API().Resources().getLabelStyle("selawk43"));

        emptyCardLayer.add(empty).padBottom(20).expand();
        emptyCardLayer.setVisible(false);

        // Both layers fill the widget; emptyCardLayer is added last, so it draws on top when
        // visible.
        addActor(content);
        addActor(emptyCardLayer);

        addPressListeners();
    }

    @Override
    public void setData(AbilityCardData data) {
        super.setData(data);
        dataExists();
        // A definition alone carries no level, so the cost and level badges are hidden.
        frontTable.setVisible(false);

        mainTable.setBackground(BattleCards.API().Resources().obtainDrawable(("card-bg-" + cardData.rarity).toLowerCase()));

    }

    @Override
    public void setData(AbilityCardInstanceData data) {
        super.setData(data);
        dataExists();
        AbilityCardData cardData = BattleCards.API().Game().getGlobalGameConfig().getCardData(data.name);
        frontTable.setVisible(true);
        elixirCostLabel.setText(cardData.cost);
        levelLabel.setArg(String.valueOf(data.level + 1));

        // The drawable name is rarity.asString() lowercased; a rarity string of Rare gives
        // card-bg-rare.
        mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-" + this.cardData.rarity.asString().toLowerCase()));
    }

    private void dataExists() {
        content.setVisible(true);
        emptyCardLayer.setVisible(false);
    }

    /**
     * Only the background and icon are tinted; the frame and badges keep their colors.
     */
    public void setLocked(boolean isLocked) {
        if(isLocked) {
            mainTable.setColor(Color.RED);
            icon.setColor(Color.RED);
        } else {
            mainTable.setColor(Color.WHITE);
            icon.setColor(Color.WHITE);
        }
    }

    protected void addPressListeners() {
        //ADD PRESS LISTENER
        this.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Transform is turned on inside the sequence just before the shrink, since scale
                // is only drawn while transform is on.
                addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setTransform(true);
                    }
                }), Actions.scaleTo(0.95f, 0.95f, 0.16f, Interpolation.swingIn), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finishedTouchDown = true;
                    }
                })));
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                touchUp = true;
            }
        });
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        content.setVisible(false);
        emptyCardLayer.setVisible(true);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The scale-back starts only once the shrink has finished and the finger has lifted; the
        // flags are cleared first so it runs once per press.
        if(touchUp && finishedTouchDown) {
            finishedTouchDown = false;
            touchUp = false;
            // Transform stays on for a further second after the scale-back before it is turned
            // off.
            addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.1f, Interpolation.swingOut), Actions.delay(1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setTransform(false);
                }
            })));

        }
    }
}
