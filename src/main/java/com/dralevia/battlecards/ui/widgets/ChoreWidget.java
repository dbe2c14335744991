/*
 * Shows a banner for the current chore, animated by a Spine actor. Each frame, the positions and
 * scales of two bones drive the background image and the text label, and a slot's alpha drives the
 * label's opacity. The widget listens for chore events only while it is attached to a stage. Each
 * event becomes a SequenceAction placed in a queue, and the queued actions run on the container
 * one at a time.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.ChoreActivatedEvent;
import com.dralevia.battlecards.events.ChoreCompleteEvent;
import com.dralevia.battlecards.events.ChoreUpdatedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.systems.chores.AChore;
import com.dralevia.battlecards.systems.chores.ChoreManager;
import com.dralevia.battlecards.utils.SpineActor;

public class ChoreWidget extends Table implements IObserver {
    private SpineActor spineActor;
    private Table container;
    /**
     * act divides bone scales by the actor's scale. This cancels this base scale, so only the
     * bone's animated scale reaches the background and label.
     */
    private float spineScale = 0.436f;

    private Vector2 tmp = new Vector2();
    private Image background;

    private IntLabel textLabel;
    private boolean active = false;
    private Table labelContainer;

    /**
     * The head of this queue is the action currently running on the container. The rest are
     * waiting.
     */
    private Array<Action> actionQue = new Array<>();

    public ChoreWidget() {
        build();
    }

    private void build() {
        container = new Table();
        spineActor = new SpineActor("chore-widget");
        spineActor.setScale(spineScale);

        labelContainer = new Table();
        textLabel = new IntLabel("Chore Text", BattleCards.API().Resources().getLabelStyle("selawk60"));
        textLabel.setAlignment(Align.center);

        labelContainer.add(textLabel).grow();

        background = new Image(BattleCards.API().Resources().obtainDrawable("tutorial-bg-panel"));

        container.addActor(background);
        container.addActor(spineActor);
        container.addActor(labelContainer);

        add(container).growX();

        spineActor.getSkeleton().setToSetupPose();

        // The banner stays hidden until a chore is activated. The label starts fully transparent
        // until act copies the text slot's alpha onto it.
        container.setVisible(false);

        labelContainer.getColor().a = 0f;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // The active flag makes registration happen once when the widget joins a stage and once
        // when it leaves. Moving straight to another stage changes nothing.
        if (!active && stage != null) { active = true; activate(); return;}
        if (active && stage == null) { active = false; deactivate(); return;}
    }

    private void activate() {
        EventManager.getInstance().registerObserver(this);

    }

    private void deactivate() {
        EventManager.getInstance().unregisterObserver(this);
    }

    private void updateChoreText(IntLabel label) {
        AChore currentChore = ChoreManager.getCurrentChore();
        if (currentChore != null) {
            currentChore.updateText(label);
        }
    }

    @EventHandler
    public void onChoreActivated(ChoreActivatedEvent event) {
        // The 1.5-second delay holds the queue, so the next animation cannot start over this one.
        queAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                container.setVisible(true);
                updateChoreText(textLabel);
                spineActor.playAnim("chore-started");

                BattleCards.API().Audio().postGlobalEvent(1370833595);
            }
        }), Actions.delay(1.5f)));
    }

    @EventHandler
    public void onChoreUpdated(ChoreUpdatedEvent event) {
        // The last update only refreshes the text, at once and without animation. It does not wait
        // in the queue.
        if (event.isLast) {
            updateChoreText(textLabel);
        } else {
            queAction(Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    spineActor.playAnim("chore-updated");

                    BattleCards.API().Audio().postGlobalEvent(1697699699);
                }
            }), Actions.delay(0.2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    updateChoreText(textLabel);
                }
            }), Actions.delay(0.7f)));
        }
    }

    @EventHandler
    public void onChoreComplete(ChoreCompleteEvent event) {
        queAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                spineActor.playAnim("chore-complete");

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TUTORIAL_CHORE_COMPLETE);
            }
        }), Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                container.setVisible(false);
            }
        })));
    }

    /**
     * The dequeue step is appended first. The action is started only if nothing is running, then
     * it is added to the queue. Example: A is queued into an empty queue and starts, giving [A]. B
     * is queued next, giving [A, B] without starting. A's final step removes A and starts B.
     */
    private void queAction(SequenceAction action) {
        prepAction(action);
        if (actionQue.isEmpty()) {
            container.addAction(action);
        }
        actionQue.add(action);
    }

    // appends a step that dequeues the finished action and starts the next one
    private void prepAction(SequenceAction action) {
        // The first entry is removed before the next one starts, so the head always matches the
        // running action.
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                actionQue.removeIndex(0);
                if (!actionQue.isEmpty()) {
                    container.addAction(actionQue.first());
                }
            }
        }));
    }

    @Override
    public void act(float delta) {
        spineActor.setPosition(getWidth() / 2f, 0);

        background.setSize(900, 162);
        // calculate bone position
        super.act(delta);
        // Bone tracking is skipped while the banner is hidden.
        if (!container.isVisible()) return;
        background.setOrigin(Align.center);
        spineActor.getBonePosition("background-bone", tmp);
        // Bone positions are converted from stage coordinates into the container's space. The
        // background is centred on the bone and then shifted 65 units right.
        container.stageToLocalCoordinates(tmp);
        background.setPosition(tmp.x - background.getWidth() / 2f + 65, tmp.y - background.getHeight() / 2f);
        spineActor.getBoneScale("background-bone", tmp);
        background.setScale(tmp.x/spineActor.getScaleX(), tmp.y/spineActor.getScaleX());

        labelContainer.setOrigin(Align.center);
        spineActor.getBonePosition("label-bone", tmp);
        container.stageToLocalCoordinates(tmp);
        // The label is raised by half its height, scaled by the actor's Y scale.
        labelContainer.setPosition(tmp.x, tmp.y + (textLabel.getHeight() / 2f) * spineActor.getScaleY());
        spineActor.getBoneScale("label-bone", tmp);
        labelContainer.setScale(tmp.x/spineActor.getScaleX(), tmp.y/spineActor.getScaleX());

        if (tmp.x == 1 && tmp.y == 1) {
            labelContainer.setTransform(true);
        } else {
            labelContainer.setTransform(true);
        }

        // The label's opacity follows the "text" slot's alpha, so the animation can fade the text
        // in and out.
        labelContainer.getColor().a = spineActor.getSkeleton().findSlot("text").getColor().a;
    }
}
