/*
 * Base card widget: a Table holding a Stack whose layers run, bottom to top, background image,
 * hidden pre-content table, whatever buildUnderContent adds, content table, then anything
 * subclasses add later. Subclasses fill the layers in build() and push card data through
 * reloadView. Buff particle effects are kept by buff id. act() pins them to the card's centre
 * every frame and runs optional timers that swap an expired buff's effect for its fade-out effect.
 * reset() fades them all out so the view can go back to a Pool.
 */
package com.dralevia.battlecards.view.cards;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.data.BuffData;
import com.dralevia.battlecards.utils.EffectActor;
import com.dralevia.battlecards.view.cards.stats.ACardStatView;

public abstract class CardView<T extends Card> extends Table implements Pool.Poolable {


    protected Stack stack;
    protected Table content;
    protected Table preContent;
    protected Image icon;

    protected ObjectMap<String, EffectActor> buffEffects = new ObjectMap<>();
    protected ObjectFloatMap<String> buffsWithFadeOutTimer = new ObjectFloatMap<>();

    protected Drawable bgDrawable;
    protected Image bgImage;
    Vector2 tmp = new Vector2();

    protected ObjectMap<String, ACardStatView> statMap;

    /**
     * build() runs from here, before subclass field initializers, so a subclass build cannot rely
     * on its own initialized fields. A field it assigns must carry no initializer, or the value is
     * overwritten after build returns.
     */
    public CardView() {
        super();
        build();
    }

    protected void build() {
        statMap = new ObjectMap<>();
        content = new Table();

        Table bgTable = new Table();
        bgDrawable = new TextureRegionDrawable(BattleCards.API().Resources().getRegion(getBgRegionName()));
        bgImage = new Image(bgDrawable);
        bgTable.add(bgImage).grow();

        preContent = new Table();
        preContent.setVisible(false);
        stack = new Stack();
        stack.add(bgTable);

        stack.add(preContent);

        buildUnderContent();

        stack.add(content);

        add(stack).grow();

        pack();
        setSize(164, 210);
    }

    /**
     * Runs while the stack holds only the background and pre-content layers, so whatever is added
     * here draws beneath content.
     */
    protected void buildUnderContent() {

    }

    @Override
    public void reset() {
        // iterate over a copy, removeBuffEffect modifies the map
        for (String key : buffEffects.keys().toArray()) {
            removeBuffEffect(key);
        }
    }

    public void addBuffEffect(String buffId) {
        if (buffEffects.containsKey(buffId)) return;

        BuffData buffData = BattleCards.API().Game().getGlobalGameConfig().buffMap.get(buffId);

        if (buffData.durationEffect != null) {
            addBuffEffect(buffId, buffData.durationEffect);
        }
    }

    public void addBuffEffect(String buffId, String effectId) {
        EffectActor particleActor = BattleCards.API().Effects().playGameEffect(effectId, this);
        particleActor.instance().resume();
        buffEffects.put(buffId, particleActor);
    }

    /**
     * Example: effectDuration 10 with 3 already elapsed leaves 7 seconds before act swaps in the
     * fade-out effect.
     */
    public void setBuffDurations(String buffId, float effectDuration, float fadeOutTimeSavedFromLoad) {
        float timeLeft = effectDuration - fadeOutTimeSavedFromLoad;
        buffsWithFadeOutTimer.put(buffId, timeLeft);
    }

    /**
     * The map entry and the timer go at once, so the buff can be added again while the old actor
     * still fades. That actor lingers for one second, then is detached and handed back to the
     * effects system.
     */
    public void removeBuffEffect(final String buffId) {
        final EffectActor particleActor = buffEffects.remove(buffId);

        if (buffsWithFadeOutTimer.containsKey(buffId)) {
            buffsWithFadeOutTimer.remove(buffId, 0);
        }

        if (particleActor == null) return;



        particleActor.instance().allowCompletion();

        particleActor.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particleActor.remove();
                BattleCards.API().Effects().freeEffect(particleActor);
            }
        })));

    }

    /**
     * The card centre is converted to stage coordinates every frame so each effect actor follows
     * the card as it moves.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        for (EffectActor effectActor : buffEffects.values()) {
            tmp.set(getWidth() / 2, getHeight() / 2);
            localToStageCoordinates(tmp);
            effectActor.setPosition(tmp.x, tmp.y);
        }

        for (ObjectFloatMap.Entry<String> entry : buffsWithFadeOutTimer) {
            String key = entry.key;
            float value = entry.value;
            value -= delta;
            buffsWithFadeOutTimer.put(key, value);

            // The duration effect fades out and the buff's fadeOutEffect is stored under the same
            // id. removeBuffEffect also drops the timer, so this fires once per timer.
            if (value <= 0) {
                removeBuffEffect(key);
                addBuffEffect(key, BattleCards.API().Game().getGlobalGameConfig().buffMap.get(key).fadeOutEffect);
            }

        }
    }

    public abstract void reloadView(T card);

    /**
     * Same body as registerStat; being called from buildUnderContent is what puts these stats
     * below content. Stats start hidden until reloadView shows them.
     */
    protected void registerPreStat(String name, ACardStatView actor) {
        stack.add(actor);
        statMap.put(name, actor);
        actor.setVisible(false);
    }

    protected void registerStat(String name, ACardStatView actor) {
        stack.add(actor);
        statMap.put(name, actor);
        actor.setVisible(false);
    }

    public ACardStatView getStat(String name) {
        return statMap.get(name);
    }

    public String getBgRegionName() {
        return "card-bg";
    }

}
