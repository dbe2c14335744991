/*
 * Player character card. build replaces the inherited layout entirely with its own stack: a player
 * or opponent nine-patch background, an HP bar drawn through a vertically masked drawable, the
 * icon, HP labels, and attack and defence stats. act eases the HP bar toward HP divided by max HP.
 * For the playing player, act also counts down a move cooldown, reports progress to the battle UI
 * and runs the saved network move when the cooldown ends. reloadView picks skins by comparing the
 * card's player id with the local one and takes the cooldown length from the card.
 */
package com.dralevia.battlecards.view.cards;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.cards.widgets.DurabilityWidget;
import com.dralevia.battlecards.cards.widgets.StatWidget;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;

public class PlayerCardView extends NPCCardView<PlayerCard> {

    private Table hpInner;
    private ClippedNinePatchDrawable hpDrawable;
    private float maskScaleValTarget;
    private float currMaskScaleVal;
    private NinePatchDrawable bgPlayerDrawable;
    private NinePatchDrawable bgOpponentDrawable;
    /**
     * Shadows CardView.bgImage; this class's own build and reloadView use this one.
     */
    private Image bgImage;
    private Table hpLabelTable;
    private Cell<StatWidget> attackCell;
    private StatWidget defenceStat;

    /**
     * super.build() is not called, so CardView's stack, content, preContent and statMap stay null
     * here, and the local stack shadows the inherited field.
     */
    @Override
    protected void build() {
        Table bgTable = new Table();
        Table hpTable = new Table();
        Table iconTable = new Table();
        Table attackTable = new Table();

        bgPlayerDrawable = new NinePatchDrawable(BattleCards.API().Resources().getNinePatch("player-card-bg"));
        bgOpponentDrawable = new NinePatchDrawable(BattleCards.API().Resources().getNinePatch("player-opp-card-bg"));

        bgImage = new Image(bgPlayerDrawable);
        bgTable.add(bgImage).grow();
        Stack stack = new Stack();


        stack.add(bgTable);
        stack.add(hpTable);

        stack.add(iconTable);

        stack.add(attackTable);

        add(stack).grow();

        hpTable.add(hpInner = new Table()).grow();
        hpDrawable = new ClippedNinePatchDrawable((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("player-card-hp-bar"));
        hpInner.setBackground(hpDrawable);
        // The bar starts empty and act grows it toward the full target.
        maskScaleValTarget = 1f;
        currMaskScaleVal = 0f;
        hpDrawable.setMaskScale(1f, 0f);

        icon = new Image(BattleCards.API().Resources().getRegion("c-char-knight"));

        iconTable.add(icon).size(140).center().expand().padTop(20);

        hpLabelTable = new Table();

        hpLabel = new Label("10", BattleCards.API().Resources().getGameLabelStyle("game43-flat"));
        maxHPLabel = new Label("/30", BattleCards.API().Resources().getGameLabelStyle("game30-flat"));

        hpLabel.setColor(GameColors.CARD_TEXT_LIGHT);
        maxHPLabel.setColor(GameColors.CARD_TEXT_LIGHT);

        hpLabelTable.add(hpLabel);
        hpLabelTable.add(maxHPLabel);

        this.attackStat = new StatWidget(getDamageRegionName(), "game60", GameColors.CARD_TEXT_LIGHT);
        this.defenceStat = new StatWidget("player-shield-player", "game30", GameColors.CARD_TEXT_LIGHT);

        this.attackStat.getLabelCell().padTop(10).padRight(0);
        defenceStat.getLabelCell().padBottom(10);

        attackTable.add(hpLabelTable).colspan(2);
        attackTable.row();
        // Negative pads pull the attack and defence widgets past the card's lower corners.
        attackCell = attackTable.add(this.attackStat).expand().left().bottom().padBottom(-20).padLeft(-20);
        attackTable.add(defenceStat).expand().right().bottom().padBottom(-8).padRight(-8);

        durability = new DurabilityWidget();
        durability.setValue(0);
        stack.add(durability);

        pack();
        setSize(164, 210);

    }

    /**
     * These initializers run after build(), which is called from the CardView constructor.
     * cooldown copies COOLDOWN_MAX while it is still 0, so a new view starts unlocked.
     */
    private float COOLDOWN_MAX;
    private float cooldown = COOLDOWN_MAX;
    private boolean playingPlayer = false;
    private Vector2 tmp = new Vector2();
    private boolean lockAnimInProgress = false;
    private float saveMoveTime;

    @Override
    public void act(float delta) {
        super.act(delta);

        if (playingPlayer) {
            if (cooldown > 0) {
                cooldown -= delta;

                // Example: COOLDOWN_MAX 2 with 1.5 left reports 1 - 1.5 / 2 = 0.25 to the battle
                // UI.
                BattleCards.API().UI().getBattleUI().setPlayerCoolDown(1f - (cooldown / COOLDOWN_MAX));
                if (cooldown <= 0) {
                    stopCooldown();
                }

            } else {
                BattleCards.API().UI().getBattleUI().setPlayerCoolDown(COOLDOWN_MAX);
            }
        }

        // The mask moves at 2 units per second, so a full bar empties in 0.5 s. When a step
        // overshoots the target, it is clamped onto it.
        if (currMaskScaleVal != maskScaleValTarget) {
            float dir = (maskScaleValTarget - currMaskScaleVal) < 0 ? -1 : 1;
            currMaskScaleVal += dir * delta * 2;

            if ((dir > 0f && currMaskScaleVal > maskScaleValTarget) || (dir < 0 && currMaskScaleVal < maskScaleValTarget)) {
                currMaskScaleVal = maskScaleValTarget;
            }
        }

        hpDrawable.setMaskScale(1f, currMaskScaleVal);
    }

    @Override
    public void reloadView(PlayerCard card) {
        super.reloadView(card);

        TextureRegion regionToUse = overrideRegion;
        if (regionToUse == null) {
            regionToUse = card.getIconRegion();
        }
        TextureRegionDrawable iconDrawable = (TextureRegionDrawable) icon.getDrawable();
        iconDrawable.setRegion(regionToUse);

        if (card.getPlayerId().equals(BattleCards.API().Network().getPlayerId())) {
            hpDrawable.setRegion((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("player-card-hp-bar"));
            bgImage.setDrawable(bgPlayerDrawable);
        } else {
            bgImage.setDrawable(bgOpponentDrawable);
            hpDrawable.setRegion((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("player-opp-card-hp-bar"));
        }

        // Example: HP 15 of 30 gives a target of 0.5, which act then eases toward.
        maskScaleValTarget = (float) card.getHP() / (float) card.getMaxHP();


        defenceStat.setVisible(false);

        // The cooldown length comes only from here, so startCooldown before the first reloadView
        // sets a zero cooldown.
        this.COOLDOWN_MAX = card.getMoveCoolDownTime();

    }

    @Override
    public void heal(int hp, int maxHp) {
        super.heal(hp, maxHp);
        maskScaleValTarget = (float) hp / (float) maxHp;
    }

    /**
     * This only restarts the countdown; act decrements it only while playingPlayer is true.
     */
    public void startCooldown() {
        this.cooldown = COOLDOWN_MAX;
    }

    /**
     * Called from act when the countdown runs out; ending the cooldown is what releases the move
     * saved on the network side.
     */
    public void stopCooldown() {
        this.cooldown = 0;

        BattleCards.API().Network().executeSavedMove();
    }

    /**
     * True while a countdown is running.
     */
    public boolean isLocked() {
        return cooldown > 0f;
    }

    public void setPlayingPlayer(boolean playingPlayer) {
        this.playingPlayer = playingPlayer;
    }

    public boolean isPlayingPlayer() {
        return playingPlayer;
    }

    /**
     * Ignored while a shake runs. Index 3 gives a vertical shake from the recorded position: down
     * 50, up 50, down 25, up 25, then back, taking 0.09 s in all. clearActions first cancels any
     * other action on the card. A sound event is posted for every shake that starts.
     */
    public void lockShake(int shakeIndex) {
        if (lockAnimInProgress) return;
        clearActions();
        tmp.set(getX(), getY());

        // even indices shake horizontally, odd ones vertically
        float xTrap = 50;
        float yTrap = 50;
        int i = shakeIndex % 2;
        float buff = i == 0 ? xTrap : 0;
        float saff = i == 0 ? 0 : yTrap;
        lockAnimInProgress = true;
        addAction(Actions.sequence(
                Actions.moveTo(tmp.x - buff, tmp.y - saff, 0.02f),
                Actions.moveTo(tmp.x + buff, tmp.y + saff, 0.02f),
                Actions.moveTo(tmp.x - buff / 2, tmp.y - saff / 2, 0.02f),
                Actions.moveTo(tmp.x + buff / 2, tmp.y + saff / 2, 0.02f),
                Actions.moveTo(tmp.x, tmp.y, 0.01f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        lockAnimInProgress = false;
                    }
                })
        ));

        BattleCards.API().Audio().postGlobalEvent(426353009);

    }

    /**
     * The table holding the HP and max-HP labels.
     */
    public Group getHealthWidget() {
        return hpLabelTable;
    }

    public Group getAttackWidget() {
        return attackStat;
    }

    public boolean canSaveMove() {
        return true;
    }

    @Override
    protected String getDamageRegionName() {
        return "player-dmg";
    }
}
