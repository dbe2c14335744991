/*
 * Shows several message bubbles at once, and keeps each one in liveMessages until its fade-out
 * finishes. Ordinary bubbles are MessageActor instances taken from messagePool and freed back to
 * it in onComplete. The tutorial duck is a single TutorialDuckMessageActor reused for every duck
 * message. Each message records when fadeIn was called and refuses an unforced hide until its
 * minimum show time has passed. The constructor installs a global touch-up callback that tries to
 * hide every touch-dismissible message, and remove() clears that callback.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.utils.SpineActor;

public class ConversationView2 extends Group {

    /**
     * Contract shared by both bubble kinds so hideMessage can treat them alike. fadeOut sets the
     * scheduled-for-hide flag and ends in onComplete, which takes the message out of liveMessages.
     */
    public interface Message {
        boolean canHide();

        boolean isTouchDismissible();

        boolean isScheduledForHide();

        void reset();

        void onComplete();

        void fadeOut();

        void fadeIn();
    }

    /**
     * Pooled bubble: init sets its content, fadeIn places and animates it, and fadeOut ends in
     * onComplete, which frees it to messagePool. A caller must not keep using a returned
     * MessageActor after it has been hidden.
     */
    public class MessageActor extends Table implements Pool.Poolable, Message {

        private IntLabel messageLabel;

        /**
         * Minimum time in ms before an unforced hide is accepted. showTimeMs is when fadeIn was
         * called, not when the delay ended.
         */
        private long minTimeToDismissMS;
        private long showTimeMs;
        private float delay;
        private boolean scheduledForHide;
        private float position;
        private boolean touchDismissible;
        private Runnable completionListener;

        MessageActor(Stage stage) {
            messageLabel = new IntLabel("test", BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
            messageLabel.setAlignment(Align.center);
            messageLabel.setWrap(true);

            setBackground(BattleCards.API().Resources().obtainDrawable("msg-buble-info"));
            getColor().a = 0f;

            add(messageLabel).maxWidth(stage.getWidth() - 350f).pad(30).expandY().growX().maxHeight(400f).minWidth(600f);

        }

        private void init(String text, float delay, float position, Runnable completionListener, long minTimeToDismissMS, boolean touchDismissible) {
            // The colour markup prefix tints the text, which only takes effect if the label's font
            // has markup enabled.
            messageLabel.setText("[#444350]" + text);
            this.delay = delay;
            this.position = position;
            this.completionListener = completionListener;
            this.minTimeToDismissMS = minTimeToDismissMS;
            this.touchDismissible = touchDismissible;
        }

        @Override
        public void fadeIn() {
            pack();
            layout();

            Stage stage = getStage();
            // The bubble's centre ends up at stage height / 2 + position. For example, on a
            // 1080-high stage with position -200, a 300-high bubble gets y = 540 - 200 - 150 =
            // 190.
            setPosition(stage.getWidth() / 2f - getWidth() / 2f, position + stage.getHeight() / 2f - getHeight() / 2f);

            // Taken at the call, so the delay counts toward the minimum time. With a 2 s delay and
            // a 1 s minimum, the bubble can already be hidden when it appears.
            showTimeMs = System.currentTimeMillis();
            setOrigin(Align.center);
            setTransform(true);
            // A recycled bubble still has scale 0 from its last fadeOut, so it grows back to 1. A
            // new one is already at scale 1 and only fades in from the alpha 0 set in its
            // constructor.
            addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(Actions.scaleTo(1f, 1f, 0.15f, Interpolation.swingOut), Actions.fadeIn(0.1f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setTransform(false);
                }
            })));
        }

        @Override
        public void fadeOut() {
            // Set before the animation, so hideMessage ignores a second hide request during the
            // fade.
            scheduledForHide = true;
            setTransform(true);
            addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, 0.15f), Actions.fadeOut(0.1f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    onComplete();
                }
            })));
        }

        @Override
        public void onComplete() {
            // The listener runs after the bubble leaves the stage but while it is still in
            // liveMessages. free() comes last because the pool calls reset, which clears
            // completionListener.
            remove();
            if (completionListener != null) {
                completionListener.run();
            }
            liveMessages.removeValue(this, true);
            messagePool.free(this);
        }

        @Override
        public void reset() {
            completionListener = null;
            scheduledForHide = false;
            delay = 0;
            showTimeMs = 0;
            minTimeToDismissMS = 0;
            position = 0;
        }

        /**
         * True once more than minTimeToDismissMS has passed since fadeIn. For example, shown at t
         * = 10000 with 1000 ms, it is false at 11000 and true at 11001.
         */
        @Override
        public boolean canHide() {
            return System.currentTimeMillis() - minTimeToDismissMS > showTimeMs;
        }

        @Override
        public boolean isTouchDismissible() {
            return this.touchDismissible;
        }

        @Override
        public boolean isScheduledForHide() {
            return scheduledForHide;
        }
    }

    /**
     * Full-screen layout with the duck animation at the bottom left and a bubble above it. The
     * single instance is reused and never pooled, so onComplete resets it directly.
     */
    public class TutorialDuckMessageActor extends Table implements Message{

        private long minTimeToDismissMS;
        private long showTimeMs;
        private float delay;
        private boolean scheduledForHide;
        private boolean touchDismissible;
        private Runnable completionListener;

        private final float defaultScaleX = 0.86f, defaultScaleY = 0.86f;

        public SpineActor getTutorialDuck() {
            return tutorialDuck;
        }

        private final SpineActor tutorialDuck;

        private final Label messageLabel;

        private final Table messageTable;

        public TutorialDuckMessageActor() {
            setFillParent(true);

            tutorialDuck = new SpineActor("tut-char");

            tutorialDuck.setOrigin(Align.left);
            tutorialDuck.setScale(defaultScaleX, defaultScaleY);
            messageLabel = new IntLabel("test", BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
            messageLabel.setAlignment(Align.center);
            messageLabel.setWrap(true);

            messageTable = new Table();
            messageTable.setBackground(BattleCards.API().Resources().obtainDrawable("msg-buble-info"));

            messageTable.add(messageLabel).pad(30).width(450).maxHeight(400f);
            // The duck cell sits at the bottom with 60 px left padding and a width of 100, and the
            // bubble cell is pushed 450 px up from the bottom.
            add(tutorialDuck).expand().padLeft(60).bottom().width(100);
            add(messageTable).expand().bottom().padBottom(450);
        }

        public void init(String text, float delay, Runnable completionListener, long minTimeToDismissMS, boolean touchDismissible) {
            messageLabel.setText("[#444350]" + text);
            this.delay = delay;
            this.completionListener = completionListener;
            this.minTimeToDismissMS = minTimeToDismissMS;
            this.touchDismissible = touchDismissible;
        }

        @Override
        public void fadeIn() {
            showTimeMs = System.currentTimeMillis();

            setTransform(true);

            // here scaling is different
            tutorialDuck.setScale(0f, 0f);
            tutorialDuck.setOrigin(Align.bottomLeft);
            // After the delay, the whole view fades in over 0.1 s while the duck grows from its
            // bottom-left corner, from 0 to 0.86 over 0.4 s.
            addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(
                    Actions.fadeIn(0.1f),
                    Actions.run(() -> {
                        tutorialDuck.addAction(Actions.scaleTo(defaultScaleX, defaultScaleY, 0.4f, Interpolation.swingOut));
                    })
            ), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setTransform(false);
                }
            })));

            // The bubble stays hidden during the duck's intro. These timers start at the call and
            // ignore delay: idle-with-rotation at 2.16 s, bubble visible at 3.56 s, and idle at
            // 5.76 s.
            messageTable.setVisible(false);

            tutorialDuck.playAnim("playing");

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    tutorialDuck.playAnim("idle-with-rotation");

                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            messageTable.setVisible(true);
                        }
                    }, 1.4f);

                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            tutorialDuck.playAnim("idle", true);
                        }
                    }, 3.6f);
                }
            }, 2.16f);
        }

        @Override
        public void fadeOut() {
            scheduledForHide = true;
            setTransform(true);
            // Unlike MessageActor, it only fades with no scaling, and it pauses the duck
            // animation.
            addAction(Actions.sequence(
                    Actions.fadeOut(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            onComplete();
                        }
                    })
            ));
            tutorialDuck.pauseAnim();
        }

        /**
         * Not pooled, so it resets itself here. The listener runs before reset clears it.
         */
        @Override
        public void onComplete() {
            remove();
            if (completionListener != null) {
                completionListener.run();
            }
            reset();
            liveMessages.removeValue(this, true);
        }

        @Override
        public void reset() {
            completionListener = null;
            scheduledForHide = false;
            minTimeToDismissMS = 0;
            showTimeMs = 0;
            delay = 0;
        }

        @Override
        public boolean canHide() {
            return System.currentTimeMillis() - minTimeToDismissMS > showTimeMs;
        }

        @Override
        public boolean isTouchDismissible() {
            return touchDismissible;
        }

        @Override
        public boolean isScheduledForHide() {
            return scheduledForHide;
        }
    }

    /**
     * Every message currently shown or still fading out; entries leave only through onComplete.
     */
    private Array<Message> liveMessages = new Array<Message>();

    private TutorialDuckMessageActor tutorialDuck;

    /**
     * Used by message(String, int), giving a 1000 ms minimum show time.
     */
    private static final float DEFAULT_SECONDS_TO_DISMISS = 1;

    private Pool<MessageActor> messagePool;

    public ConversationView2() {
        Stage stage = BattleCards.API().Game().getUIStage();

        setSize(stage.getWidth(), stage.getHeight());

        setTouchable(Touchable.disabled);

        // The pool builds bubbles sized against the UI stage captured in this constructor.
        messagePool = new Pool<MessageActor>() {
            @Override
            protected MessageActor newObject() {
                return new MessageActor(stage);
            }
        };

        // Replaces the game's global touch-up callback. Each touch tries to hide the
        // touch-dismissible messages whose minimum time has passed and leaves the rest on screen.
        BattleCards.API().Game().customTouchUpCallback = new Runnable() {
            @Override
            public void run() {
                hideAllMessages(true, false);
            }
        };

        tutorialDuck = new TutorialDuckMessageActor();
    }

    public MessageActor message(String text, int yPosition) {
        return showMessage(text, 0f, DEFAULT_SECONDS_TO_DISMISS, true, yPosition, null);
    }

    public MessageActor showMessage(I18NKeys keys, float delay, float showTimeSeconds, boolean touchDismissible, float y, Runnable listener) {
        return showMessage(BattleCards.API().Lang().get(keys), delay, showTimeSeconds, touchDismissible, y, listener);
    }

    /**
     * Posts the pop sound, then takes a bubble from the pool. The show time becomes whole
     * milliseconds, for example 1.5 s to 1500 ms and 0.0005 s to 0 ms.
     */
    public MessageActor showMessage(String text, float delay, float showTimeSeconds, boolean touchDismissible, float y, Runnable listener) {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.UI_MESSAGE_POP);
        MessageActor message = messagePool.obtain();
        // A recycled bubble may have been made invisible by dummyMessage, so visibility is
        // restored here.
        message.setVisible(true);
        // The delay argument is passed on, so these bubbles appear after the requested delay.
        message.init(text, delay, y, listener, (long) (showTimeSeconds * 1000), touchDismissible);

        addActor(message);

        message.fadeIn();
        liveMessages.add(message);
        return message;
    }

    public MessageActor showMessage(I18NKeys keys, float delay, float showTimeSeconds, boolean touchDismissible, float y) {
        return showMessage(BattleCards.API().Lang().get(keys), delay, showTimeSeconds, touchDismissible, y);
    }

    /**
     * Passes a do-nothing listener, so completion runs no extra code.
     */
    public MessageActor showMessage(String text, float delay, float showTimeSeconds, boolean touchDismissible, float y) {
        return showMessage(text, delay, showTimeSeconds, touchDismissible, y, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Same life cycle as showMessage, but the bubble stays invisible and no sound is posted. It
     * still sits in liveMessages, so hide calls and the touch callback complete it and run its
     * listener.
     */
    public MessageActor dummyMessage(String text, float delay, float showTimeSeconds, boolean touchDismissible, float y, Runnable listener) {
        MessageActor message = messagePool.obtain();
        message.init(text, delay, y, listener, (long) (showTimeSeconds * 1000), touchDismissible);
        addActor(message);
        message.setVisible(false);
        message.fadeIn();
        liveMessages.add(message);
        return message;
    }

    public void showMessageWithDuck(I18NKeys keys, float delay, float showTimeSeconds, boolean touchDismissible, Runnable listener) {
        showMessageWithDuck(BattleCards.API().Lang().get(keys), delay, showTimeSeconds, touchDismissible, listener);
    }

    /**
     * Re-adding the duck moves it to the top of this group's children, and init with fadeIn starts
     * its intro and timers again.
     */
    public void showMessageWithDuck(String text, float delay, float showTimeSeconds, boolean touchDismissible, Runnable listener) {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.UI_MESSAGE_POP);
        addActor(tutorialDuck);
        tutorialDuck.init(text, delay, listener, (long) (showTimeSeconds * 1000), touchDismissible);
        tutorialDuck.fadeIn();
        // The duck is added to liveMessages only if it is not already there, so calling this again
        // while it is shown keeps a single entry.
        if (!liveMessages.contains(tutorialDuck, true)) {
            liveMessages.add(tutorialDuck);
        }
    }

    /**
     * Ignores a message that is already fading out. Without force it also waits for the minimum
     * show time, and a refused hide leaves the message on screen until the next request.
     */
    public void hideMessage(Message message, boolean force) {
        if (message.isScheduledForHide()) {
            System.out.println("Already scheduled to hide this message");
            return;
        }

        if (!force && !message.canHide()) {
            System.out.println("Can't hide yet");
            return;
        }

        message.fadeOut();
    }

    /**
     * Forced hide of every live message, ignoring both touch dismissibility and minimum time.
     */
    public void forceHideAllMessages() {
        for (Message i : liveMessages) {
            hideMessage(i, true);
        }
    }


    /**
     * Entries are removed in onComplete when each fade finishes, not during this loop.
     */
    public void hideAllMessages(boolean onlyTouchDismissible, boolean force) {
        for (Message i : liveMessages) {
            if (onlyTouchDismissible && !i.isTouchDismissible()) continue;
            hideMessage(i, force);
        }
    }

    /**
     * Clears the global callback set in the constructor, so a removed view no longer hides
     * messages on touch.
     */
    @Override
    public boolean remove() {
        BattleCards.API().Game().customTouchUpCallback = null;
        return super.remove();
    }
}
