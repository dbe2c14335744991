/*
 * Scene2d actor that draws a Spine skeleton along with particle effects bound to its skins and
 * animations. setTo loads the skeleton, sizes the actor from a "box" bounding-box attachment, and
 * builds a skin-to-animation-to-effect map. It also adds a listener that starts or completes
 * effects on Spine events. Each draw advances the animation by the frame delta, places the
 * skeleton, updates the effects, then renders behind-effects, the skeleton and front-effects in
 * that order. setTo must run before drawing, scaling or playAnim, and currentAnimation decides
 * whether effects are processed at all.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.utils.bvb.Binding;
import com.dralevia.battlecards.utils.bvb.BoundEffect;
import com.dralevia.battlecards.utils.bvb.BvbDescriptor;
import com.talosvfx.talos.runtime.ParticleEffectInstance;

public class SpineActor extends Actor {

    private Skeleton skeleton;
    private SkeletonData skeletonData;

    private AnimationState state;
    private AnimationStateData stateData;
    /**
     * Offset from the actor's bottom-left corner to the skeleton root, in unscaled skeleton units;
     * draw multiplies it by the actor scale.
     */
    private Vector2 rootPos = new Vector2();
    private BvbDescriptor bvbDescriptor;

    private Animation currentAnimation;
    /**
     * Rebuilt by animationChanged from the event timelines of the animation just started.
     */
    private Array<Event> events = new Array<>();
    /**
     * Key into boundEffects for the active skin; setSkin changes it only when the skeleton's skin
     * changes too.
     */
    private String currentSkin = "default";

    private Vector2 vec = new Vector2();

    /**
     * Skin name, then animation name, then the effects bound to that pair, rebuilt from the
     * descriptor by configureBvBEvents.
     */
    private ObjectMap<String, ObjectMap<String, Array<BoundEffect>>> boundEffects = new ObjectMap<>();
    /**
     * Shared scratch list returned by getAllBindings, and by getBindings for unknown animations,
     * so any returned list is refilled by the next call to either.
     */
    Array<BoundEffect> tmpArray = new Array<>();

    public SpineActor() {
    }

    public SpineActor(String skeletonId) {
        setTo(skeletonId);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!isVisible()) {
        }

    }

    /**
     * Advances every bound effect of every skin and animation by delta, not just those of the
     * current pair.
     */
    private void processBvb(float delta) {

        Array<BoundEffect> bindings = getAllBindings();
        if (bindings == null) {
            return;
        }
        for (BoundEffect binding : bindings) {

            float currentTime = state.getTracks().first().getTrackTime();
            float endTime = currentAnimation.getDuration();
            binding.update(delta);

        }
    }

    /**
     * Renders non-nested effects flagged as behind, before the skeleton; the effects renderer is
     * pointed at this batch first so particles share the actor's batch. Nested effects are skipped
     * here and in drawVFX.
     */
    private void drawVFXBefore(Batch batch, float parentAlpha) {
        if(skeleton == null) return;
        BattleCards.API().Effects().getRenderer().setBatch(batch);


        Array<BoundEffect> bindings = getAllBindings();
        if(bindings == null) return;

        for (BoundEffect binding : bindings) {
            if (!binding.isBehind() || binding.isNested()) continue;
            Array<ParticleEffectInstance> particleEffects = binding.getParticleEffects();

            for (ParticleEffectInstance particleEffect : particleEffects) {
                BattleCards.API().Effects().getRenderer().render(particleEffect);
            }
        }
    }

    /**
     * Counterpart of drawVFXBefore for non-nested effects that are not behind, drawn after the
     * skeleton.
     */
    private void drawVFX(Batch batch, float parentAlpha) {
        if(skeleton == null) return;
        BattleCards.API().Effects().getRenderer().setBatch(batch);


        Array<BoundEffect> bindings = getAllBindings();
        if(bindings == null) return;

        for (BoundEffect binding : bindings) {
            if (binding.isBehind() || binding.isNested()) continue;
            Array<ParticleEffectInstance> particleEffects = binding.getParticleEffects();

            for (ParticleEffectInstance particleEffect : particleEffects) {
                BattleCards.API().Effects().getRenderer().render(particleEffect);
            }
        }
    }

    /**
     * The animation is advanced here with the frame delta rather than in act, so it only moves
     * while the actor is drawn. The state must be applied and the world transform updated before
     * effects are processed and bones are read.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        float dt = Gdx.graphics.getDeltaTime();
        state.update(dt);
        state.apply(skeleton);
        // The root offset is scaled with the actor: with rootPos.x 20, scale 2 and actor x 100,
        // the skeleton sits at x 140.
        skeleton.setPosition(this.getX() + ((rootPos.x * this.getScaleX())), this.getY() + (rootPos.y * this.getScaleY()));
        skeleton.updateWorldTransform();

        // Effects are handled only when the skeleton has a descriptor and an animation is playing;
        // stop sets currentAnimation to null, which turns them off.
        if (bvbDescriptor != null && currentAnimation != null) {
            processBvb(dt);
        }

        if (bvbDescriptor != null && currentAnimation != null) {
            drawVFXBefore(batch, parentAlpha);
        }

        BattleCards.API().Game().getSkeletonRenderer()
                .draw(this, BattleCards.API().Effects().getRenderer(), batch, skeleton);

        if (bvbDescriptor != null && currentAnimation != null) {
            drawVFX(batch, parentAlpha);
        }
    }

    /**
     * Vertices are stored as interleaved x,y pairs. For a box from (-20,0) to (20,60) with the
     * root at (0,0), the actor becomes 40 by 60 and rootPos is (20,0), placing the root 20 units
     * right of the actor origin.
     */
    private void calculateSize(BoundingBoxAttachment box) {

        float[] vertices = box.getVertices();
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        for (int i = 0; i < vertices.length; i += 2) {
            float x = vertices[i];
            float y = vertices[i + 1];
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }

        this.setSize(maxX - minX, maxY - minY);
        rootPos.set(skeleton.getRootBone().getX() - minX, skeleton.getRootBone().getY() - minY);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        if (skeleton != null) {
            skeleton.setScale(scale, scale);
        }
    }

    /**
     * Unlike the one-argument form, this dereferences skeleton without a check, so setTo must have
     * run first.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        skeleton.setScale(scaleX, scaleY);
    }

    /**
     * Each call creates a fresh AnimationState, which drops listeners and tracks from any earlier
     * setTo.
     */
    public void setTo(String objectId) {
        this.skeletonData = BattleCards.API().Resources().getSkeletonData(objectId);
        this.stateData = new AnimationStateData(skeletonData);

        this.skeleton = BattleCards.API().Resources().getSkeleton(objectId);
        this.state = new AnimationState(stateData);

        BoundingBoxAttachment box = null;
        try {
            box = (BoundingBoxAttachment)skeleton.getAttachment("box", "box");
            calculateSize(box);
        }
        catch (Exception e) {
            // skeletons without a usable "box" attachment keep their current size

        }

        bvbDescriptor = BattleCards.API().Resources().getBvBDescriptor(objectId);


        // Without a descriptor no listener is added and the effect map is not rebuilt.
        if(bvbDescriptor != null) {
            configureBvBEvents();
        }
    }

    /**
     * Gives every descriptor binding its own BoundEffect tied to this skeleton, then listens to
     * the animation state. A Spine event starts or completes effects of the current skin and
     * animation whose start or complete event name matches.
     */
    private void configureBvBEvents() {
        boundEffects.clear();

        for (String skin : bvbDescriptor.getBindings().keys()) {
            if(!boundEffects.containsKey(skin)) {
                boundEffects.put(skin, new ObjectMap<String, Array<BoundEffect>>());
            }
            for (String animation : bvbDescriptor.getBindings().get(skin).keys()) {
                if(!boundEffects.get(skin).containsKey(animation)) {
                    boundEffects.get(skin).put(animation, new Array<BoundEffect>());
                }
                for (Binding binding : bvbDescriptor.getBindings(skin, animation)) {
                    boundEffects.get(skin).get(animation).add(new BoundEffect(binding, skeleton));
                }
            }

        }

        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);

                Array<BoundEffect> bindings = getBindings(currentSkin, currentAnimation.getName());
                if(bindings == null) {
                    return;
                }
                for (BoundEffect effect : bindings) {
                    String startEvent = effect.getStartEvent();
                    String completeEvent = effect.getCompleteEvent();

                    if(startEvent.equals(event.getData().getName())) {
                        effect.startInstance();
                    }

                    if(completeEvent.equals(event.getData().getName())) {
                        effect.completeInstance();
                    }
                }
            }

            @Override
            public void start(AnimationState.TrackEntry entry) {
                super.start(entry);
            }

            // When a track entry finishes a cycle, effects with an empty complete event are
            // completed first and then effects with an empty start event are restarted. An effect
            // with both names empty therefore restarts every loop.
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                Array<BoundEffect> bindings = getBindings();
                if(bindings == null) {
                    return;
                }
                for (BoundEffect binding : bindings) {
                    if(binding.getCompleteEvent().equals("")) {
                        binding.completeInstance();
                    }

                    if(binding.getStartEvent().equals("")) {
                        binding.startInstance();
                    }
                }
                super.complete(entry);
            }
        });
    }

    /**
     * Flattens all effects of all skins and animations into tmpArray.
     */
    private Array<BoundEffect> getAllBindings () {
        tmpArray.clear();
        for (ObjectMap<String, Array<BoundEffect>> values : boundEffects.values()) {
            for (Array<BoundEffect> effect : values.values()) {
                tmpArray.addAll(effect);
            }
        }

        return tmpArray;
    }

    private Array<BoundEffect> getBindings() {
        return getBindings(currentSkin, currentAnimation.getName());
    }

    /**
     * Always plays on track 0 without looping, replacing whatever was on that track.
     */
    public void playAnim(String animationName) {
        state.setAnimation(0, animationName, false);
        animationChanged(animationName);
    }

    public void playAnim(String animationName, boolean looping) {
        state.setAnimation(0, animationName, looping);
        animationChanged(animationName);
    }

    /**
     * The name must exist in the skeleton data: findAnimation yields null otherwise and
     * getTimelines would then throw.
     */
    private void animationChanged(String animation) {
        currentAnimation = skeleton.getData().findAnimation(animation);

        events.clear();

        //get events of this animation
        for(Animation.Timeline timeline: currentAnimation.getTimelines()) {
            if(timeline instanceof Animation.EventTimeline) {
                Animation.EventTimeline eventTimeline = (Animation.EventTimeline)timeline;
                for(Event event: eventTimeline.getEvents()) {
                    events.add(event);
                }
            }
        }

        //set bindings to current anim
        for (String skin : boundEffects.keys()) {
            // Effects of every other animation, in any skin, are completed. Effects of the new
            // animation are started only under the current skin, so its entries under other skins
            // are left as they were.
            ObjectMap<String, Array<BoundEffect>> map = boundEffects.get(skin);
            for (String animationName : map.keys()) {
                Array<BoundEffect> binding = map.get(animationName);
                if(!animationName.equals(animation)) {
                    for (BoundEffect boundEffect : binding) {
                        boundEffect.completeInstance();
                    }
                } else if(currentSkin.equals(skin)) {
                    for (BoundEffect boundEffect : binding) {
                        boundEffect.startInstance();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the skin has no entry, and the emptied shared tmpArray when the animation
     * has none.
     */
    private Array<BoundEffect> getBindings(String skin, String animationName) {
        if(boundEffects.get(skin) == null) {
            return null;
        }
        Array<BoundEffect> array = boundEffects.get(skin).get(animationName);

        if(array == null) {
            tmpArray.clear();
            array = tmpArray;
        }
        return array;
    }

    /**
     * Replaces the offset that calculateSize derived from the box.
     */
    public void setRootPos(int x1, int y1) {
        rootPos.set(x1, y1);
    }

    /**
     * Unknown skin names are ignored, keeping the skeleton and currentSkin in step.
     */
    public void setSkin(String skinName) {
        if(hasSkin(skinName)) {
            skeleton.setSkin(skinName);
            this.currentSkin = skinName;
        }
    }

    /**
     * Clears effect instances, whereas stopEffects completes them; both do nothing while no
     * animation is playing.
     */
    public void resetEffects() {
        if(currentAnimation == null) {
            return;
        }

        Array<BoundEffect> bindings = getAllBindings();
        for (BoundEffect binding : bindings) {
            binding.clearInstances();
        }
    }

    public void stopEffects() {
        if(currentAnimation == null) {
            return;
        }
        Array<BoundEffect> bindings = getAllBindings();
        for (BoundEffect binding : bindings) {
            binding.completeInstance();
        }
    }
    public void pauseAnim() {
    }
    /**
     * stopEffects must run before currentAnimation is cleared, since it returns early on null.
     * Clearing listeners removes the event listener from configureBvBEvents, so event-driven
     * effects stay off until setTo runs again. The empty animations mix out at once before the
     * pose is reset.
     */
    public void stop() {

        stopEffects();

        currentAnimation = null;

        state.clearListeners();
        state.setEmptyAnimations(0f);
        setToSetupPose();

    }

    public void setToSetupPose() {
        skeleton.setToSetupPose();
        skeleton.setSlotsToSetupPose();
        skeleton.setBonesToSetupPose();
    }


    public Skeleton getSkeleton() {
        return skeleton;
    }

    /**
     * World coordinates come from the last updateWorldTransform in draw, in the same space as the
     * actor's x and y; an unknown bone label makes findBone return null and this throws.
     */
    public void getBonePosition(String label, Vector2 bonePos) {
        Bone bone = skeleton.findBone(label);

        float x = bone.getWorldX();
        float y = bone.getWorldY();

        bonePos.set(x, y);
    }


    /**
     * Writes the bone's world scale, as of the last draw, into the passed vector.
     */
    public void getBoneScale(String label, Vector2 bonePos) {
        Bone bone = skeleton.findBone(label);

        float x = bone.getWorldScaleX();
        float y = bone.getWorldScaleY();

        bonePos.set(x, y);
    }

    /**
     * Looks only at the given skeleton's current skin, across all its animations, and matches on
     * the bone of each effect's position attachment; the loop variable boundEffects shadows the
     * field.
     */
    public BoundEffect findEffect(Skeleton skeleton, Slot slot) {
        String boneName = slot.getBone().getData().getName();
        Skin skin = skeleton.getSkin();

        if(boundEffects != null && skin != null && boundEffects.get(skin.getName()) != null) {
            ObjectMap<String, Array<BoundEffect>> map = boundEffects.get(skin.getName());
            for (Array<BoundEffect> boundEffects : map.values()) {
                // the first effect bound to the slot's bone is returned
                for (int i = 0; i < boundEffects.size; i++) {
                    BoundEffect boundEffect = boundEffects.get(i);
                    if(boundEffect.getPositionAttachment().getBoneName().equals(boneName)) {
                        return boundEffect;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Linear scan of the skeleton data's skins by exact name.
     */
    public boolean hasSkin(String skinName) {
        for (Skin skin : skeletonData.getSkins()) {
            if (skin.getName().equals(skinName)) {
                return true;
            }
        }
        return false;
    }

}
