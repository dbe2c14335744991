/*
 * Plays pooled particle effects, floating number and text labels, and fading stage-level "white
 * hole" actors, and keeps persisted sound and music toggles. The constructor builds one actor pool
 * per particle descriptor, a label pool and cached number strings, binds the shared renderer to
 * the game stage's batch, and reads the saved toggles. Effects and labels are placed by converting
 * an actor's local point into stage coordinates through a shared scratch vector. Timed effects,
 * labels and warps return themselves to their pools via a Timer or a final action, while untimed
 * playEffect leaves the caller to remove the actor and call freeEffect.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.utils.EffectActor;
import com.talosvfx.talos.runtime.ParticleEffectDescriptor;
import com.talosvfx.talos.runtime.render.SpriteBatchParticleRenderer;

public class Effects {
	/**
	 * Keyed by descriptor; freeEffect finds the right pool by looking up the descriptor from the
	 * actor's name.
	 */
	private ObjectMap<ParticleEffectDescriptor, Pool<EffectActor>> effectPool = new ObjectMap<> ();
	private SpriteBatchParticleRenderer defaultRenderer = new SpriteBatchParticleRenderer();
	private Pool<Label> labelPool;
	/**
	 * Holds "+0" to "+69" and "-1" to "-69", filled in registerPools.
	 */
	private IntMap<String> numberCache = new IntMap<>();

	/**
	 * Scratch vector overwritten by every positioning method, so callers copy its x and y out
	 * before the next call.
	 */
	private Vector2 tmp = new Vector2();

	private boolean isSoundOn = true;
	private boolean isMusicOn = true;
	/**
	 * Tracks the live warp actors so that clearWhiteHoles can remove and free all of them.
	 */
	private Array<Actor> whiteHoles = new Array<Actor> ();

	public Effects () {
		registerPools();

		defaultRenderer.setBatch(BattleCards.API().Game().getStage().getBatch());

		Preferences pref = BattleCards.API().Local().get();

		// Both toggles default to on when no preference has been saved.
		isSoundOn = pref.getBoolean("isSoundOn", true);
		isMusicOn = pref.getBoolean("isMusicOn", true);
	}

	/**
	 * Pools create actors only when they are empty. Each EffectActor is given its descriptor's
	 * name, which freeEffect later uses to route it back. Calling this again replaces the pools
	 * and the label pool.
	 */
	public void registerPools () {
		for (ParticleEffectDescriptor descriptor : BattleCards.API().Resources().getDescriptors().values()) {
			Pool<EffectActor> pool = new Pool<EffectActor>() {
				@Override
				protected EffectActor newObject () {
					// The name passed here is what freeEffect uses to find the descriptor and the
					// pool again.
					EffectActor effect = new EffectActor(BattleCards.API().Resources().getDescriptorName(descriptor),
									descriptor.createEffectInstance(), defaultRenderer);
					return effect;
				}
			};
			effectPool.put(descriptor, pool);
		}

		labelPool = new Pool<Label>() {
			@Override
			protected Label newObject () {
				Label label = new Label("", BattleCards.API().Resources().getGameLabelStyle("game60"));
				label.setFontScale(1.3f);
				return label;
			}
		};

		for (int i = 0; i < 70; i++) {
			numberCache.put(i, "+" + i);
		}

		for (int i = -1; i > -70; i--) {
			numberCache.put(i, i + "");
		}
	}

	public EffectActor obtainParticleEffect (String str) {
		return effectPool.get(BattleCards.API().Resources().getEffectDescriptor(str)).obtain();
	}

	public EffectActor playGameEffect (String str, Actor onActor) {
		return playEffect(str, onActor, BattleCards.API().Game().getEffectContainer());
	}

	public EffectActor playUIEffect (String str, Actor onActor) {
		return playEffect(str, onActor, BattleCards.API().UI().getEffectContainer());
	}

	/**
	 * No timer is scheduled, so the returned actor stays in the group until the caller removes it
	 * and passes it to freeEffect.
	 */
	public EffectActor playEffect (String str, Actor onActor, Group group) {
		// centre of the actor in stage coordinates
		tmp.set(onActor.getWidth()/2, onActor.getHeight()/2);
		onActor.localToStageCoordinates(tmp);

		EffectActor actor = obtainParticleEffect(str);
		actor.setPosition(tmp.x, tmp.y);
		group.addActor(actor);
		// Restarts the effect so that a reused pooled instance plays from its start.
		actor.instance().restart();
		return actor;
	}

	public EffectActor playGameEffect (String str, Actor onActor, float time) {
		return playEffect(str, onActor, time, BattleCards.API().Game().getEffectContainer());
	}

	public EffectActor playUIEffect (String str, Actor onActor, float time) {
		return playEffect(str, onActor, time, BattleCards.API().UI().getEffectContainer());
	}

	public EffectActor playEffect (String str, Actor onActor, float time, Group group) {
		// centre of the actor in stage coordinates
		tmp.set(onActor.getWidth()/2, onActor.getHeight()/2);
		onActor.localToStageCoordinates(tmp);

		// tmp.x and tmp.y are passed by value, so later reuse of tmp does not move the effect.
		EffectActor newEffect = playEffect(str, tmp.x, tmp.y, time, group);
		return newEffect;
	}

	public EffectActor playGameEffect (String str, final float x, final float y, float time) {
		return playEffect(str, x, y, time, BattleCards.API().Game().getEffectContainer());
	}

	public EffectActor playUIEffect (String str, final float x, final float y, float time) {
		return playEffect(str, x, y, time, BattleCards.API().UI().getEffectContainer());
	}

	public EffectActor playEffect (String str, final float x, final float y, float time, Group group) {
		final EffectActor effect = obtainParticleEffect(str);
		effect.setPosition(x, y);
		group.addActor(effect);

		effect.instance().restart();
		// removed and returned to its pool once the given time has passed
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				effect.remove();
				freeEffect(effect);
			}
		}, time);
		return effect;
	}

	/**
	 * Zero shows nothing. Example: 5 uses the cached "+5", 120 is built as "+120", and -3 uses the
	 * cached "-3".
	 */
	public void flyInteger (int value, Actor onActor) {
		if (value == 0) {
			return;
		}

		String str;
		if (numberCache.containsKey(value)) {
			str = numberCache.get(value);
		} else {
			str = "" + value;
			if (value >= 0) {
				str = "+" + str;
			}
		}
		flyText(str, onActor);
	}

	public void flyText (String str, Actor onActor) {
		// Starts the text at 80% of the actor's height, horizontally centred.
		tmp.set(onActor.getWidth()/2, onActor.getHeight()*0.8f);
		onActor.localToStageCoordinates(tmp);

		flyText(str, tmp.x, tmp.y);
	}

	public void flyText (String str, float x, float y) {
		final Label label = labelPool.obtain();
		String startString = str.substring(0,1);

		// The colour is chosen by the first character: a leading "-" means damage, anything else
		// means heal.
		if (startString.equals("-")) {
			label.setColor(GameColors.DAMAGE_COLOR);
		} else {
			label.setColor(GameColors.HEAL_COLOR);
		}

		// Pooled labels come back fully faded from their last animation, so alpha must be restored
		// before reuse.
		label.getColor().a = 1;
		label.setText(str);

		// Random offset of up to 40 in each axis so that several numbers on one actor don't
		// overlap exactly.
		tmp.set(MathUtils.random(-40f, 40f), MathUtils.random(-40f, 40f));

		label.setPosition(x + tmp.x, y + tmp.y);

		BattleCards.API().Game().getEffectContainer().addActor(label);

		// Rises 260 to 340 units while fading out over 2 seconds, then the label removes itself
		// and returns to the pool.
		label.addAction(Actions.sequence(Actions.parallel(
			Actions.moveBy(0, 300 + MathUtils.random(-40f, 40f), 2f),
			Actions.fadeOut(2f)),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					label.remove();
					labelPool.free(label);
				}
			})));
	}

	/**
	 * Null is ignored, and an actor whose name maps to no descriptor is not pooled.
	 */
	public void freeEffect (EffectActor actor) {
		if (actor == null) return;
		ParticleEffectDescriptor effectDescriptor = BattleCards.API().Resources().getEffectDescriptor(actor.getName());

		if (effectDescriptor != null) {
			effectPool.get(effectDescriptor).free(actor);
		}
	}

	/**
	 * The new state is saved immediately, and SFX is muted whenever sound is off; toggleMusic does
	 * the same for music.
	 */
	public void toggleSound () {
		isSoundOn = !isSoundOn;
		BattleCards.API().Local().set("isSoundOn", isSoundOn);
		BattleCards.API().Local().save();
		BattleCards.API().Audio().setSfxMute(!isSoundOn);
	}

	public boolean isSoundOn () {
		return isSoundOn;
	}

	public boolean isMusicOn () {
		return isMusicOn;
	}

	public void toggleMusic () {
		isMusicOn = !isMusicOn;
		BattleCards.API().Local().set("isMusicOn", isMusicOn);
		BattleCards.API().Local().save();
		BattleCards.API().Audio().setMusicMute(!isMusicOn);
	}

	public SpriteBatchParticleRenderer getRenderer () {
		return defaultRenderer;
	}

	/**
	 * The vessel is a plain pooled Actor that carries only position and alpha, added directly to
	 * the game stage rather than to an effect container.
	 */
	public Actor addWhiteHole (float x, float y, float alpha) {
		Stage stage = BattleCards.API().Game().getStage();

		Actor blackHoleVessel = Pools.get(Actor.class).obtain();
		blackHoleVessel.setPosition(x, y);
		blackHoleVessel.getColor().a = alpha;

		whiteHoles.add(blackHoleVessel);
		stage.addActor(blackHoleVessel);

		return blackHoleVessel;
	}

	public void removeWhiteHole (Actor blackHoleVessel) {
		// Actions are cleared first so that a pending run action from animateWarp cannot free the
		// actor a second time after it is back in the pool.
		blackHoleVessel.clearActions();
		blackHoleVessel.remove();

		whiteHoles.removeValue(blackHoleVessel, true);
		Pools.get(Actor.class).free(blackHoleVessel);
	}

	public Actor animateWarp (Actor actor, float alpha, float duration) {
		tmp.set(actor.getWidth()/2, actor.getHeight()/2);
		actor.localToStageCoordinates(tmp);

		return animateWarp(tmp.x, tmp.y, alpha, duration);
	}

	/**
	 * Alpha is zeroed after addWhiteHole so that the vessel fades in. With duration 1, it rises to
	 * alpha over 0.2 seconds, falls to 0 over 0.8 seconds, then removes itself.
	 */
	public Actor animateWarp (float x, float y, float alpha, float duration) {
		Actor blackHoleVessel = addWhiteHole(x, y, alpha);
		blackHoleVessel.getColor().a = 0f;
		final Actor vessel = blackHoleVessel;
		blackHoleVessel.clearActions();
		blackHoleVessel.addAction(Actions.sequence(
			Actions.alpha(alpha, duration*.2f),
			Actions.alpha(0f, duration*.8f),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					removeWhiteHole(vessel);
				}
			})
		));
		return blackHoleVessel;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Array<Actor> getWhiteHoles () {
		return whiteHoles;
	}

	/**
	 * Frees each actor directly and clears the list once after the loop, rather than calling
	 * removeWhiteHole, which would remove entries from the list being iterated.
	 */
	public void clearWhiteHoles () {
		for (Actor whiteHole : whiteHoles) {
			whiteHole.clearActions();
			whiteHole.remove();
			Pools.get(Actor.class).free(whiteHole);
		}
		whiteHoles.clear();
	}
}
