package com.dralevia.battlecards.utils.bvb;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.esotericsoftware.spine.Skeleton;
import com.talosvfx.talos.runtime.ParticleEffectInstance;

/**
 * One Binding made live on one skeleton. Its effect instance is created on the first start and
 * restarted on later starts; completing lets it finish. Each update moves it to its position bone
 * and feeds the value attachments into its scope.
 */
public class BoundEffect {
    private final Binding binding;
    private final Skeleton skeleton;
    private final Array<ParticleEffectInstance> particleEffects = new Array<>();
    private final Vector2 tmp = new Vector2();

    public BoundEffect(Binding binding, Skeleton skeleton) {
        this.binding = binding;
        this.skeleton = skeleton;
    }

    public void update(float delta) {
        for (ParticleEffectInstance instance : particleEffects) {
            for (AttachmentPoint point : binding.valueAttachments) {
                if (point.boneName == null) {
                    instance.getScope().setDynamicValue(point.slotId, point.value);
                } else {
                    instance.getScope().setDynamicValue(point.slotId, worldPosition(point));
                }
            }
            Vector2 position = worldPosition(binding.positionAttachment);
            instance.setPosition(position.x, position.y);
            instance.update(delta);
        }
    }

    private Vector2 worldPosition(AttachmentPoint point) {
        return skeleton.findBone(point.boneName).localToWorld(tmp.set(point.offsetX, point.offsetY));
    }

    public boolean isBehind() {
        return binding.isBehind;
    }

    public boolean isNested() {
        return binding.isNested;
    }

    public Array<ParticleEffectInstance> getParticleEffects() {
        return particleEffects;
    }

    public String getStartEvent() {
        return binding.startEvent;
    }

    public String getCompleteEvent() {
        return binding.completeEvent;
    }

    public void startInstance() {
        if (particleEffects.isEmpty()) {
            particleEffects.add(BattleCards.API().Resources().getEffectDescriptor(binding.effectName).createEffectInstance());
        }
        particleEffects.first().restart();
    }

    public void completeInstance() {
        for (ParticleEffectInstance instance : particleEffects) {
            instance.allowCompletion();
        }
    }

    public void clearInstances() {
        particleEffects.clear();
    }

    public AttachmentPoint getPositionAttachment() {
        return binding.positionAttachment;
    }
}
