/*
 * Shows one speech bubble at a time from a queue of messages, and moves on when the game's global
 * touch-up callback fires. The message(...) and unskipableMessage(...) helpers reset the queue,
 * add a single Message and call showNext. showNext pops the head, places and animates the shared
 * bubble table, and installs a callback that calls showNext again if that message may be skipped.
 * When the queue is empty, showNext fades the bubble out and runs the complete listener.
 * MessageTimer is the one shared task that later marks an unskippable message as skippable.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;

public class ConversationView extends Group {

	/**
	 * Queued entry. After the message(...) helpers add half the stage height, position is the
	 * stage y of the bubble's centre. canSkip decides whether a touch moves past it, and a hidden
	 * entry shows no bubble but still waits for a touch.
	 */
	private class Message {
		private String text;

        private float position = 0;

        private Runnable listener;

        private boolean canSkip = true;

        public boolean hidden = false;

        public Message(String text, float position){
            this.text = text;
            this.position = position;
        }

		public Message(String text, float position, Runnable listener){
			this.text = text;
			this.position = position;
			this.listener = listener;
		}

        public Message(String text, float position, Runnable listener, boolean canSkip){
            this.text = text;
            this.position = position;
            this.listener = listener;
            this.canSkip = canSkip;
        }

        public Message(String text, float position, boolean canSkip){
            this.text = text;
            this.position = position;
            this.canSkip = canSkip;
        }
	}

	/**
	 * Shared task that sets the current message's canSkip to true when it fires, so the next touch
	 * advances.
	 */
	class MessageTimer extends Timer.Task{

        private Message message;

        public void setMessage(Message message){
            this.message = message;
        }

        @Override
        public void run() {
            if(message != null) {
                message.canSkip = true;
            }
        }

        /**
         * Cancelling also runs the task, so the message it was guarding becomes skippable rather
         * than staying unskippable when the timer is reused.
         */
        @Override
        public void cancel() {
            super.cancel();
            run();
        }
    }

	/**
	 * Runs once, after the bubble has faded out at the end of the queue; beginConversation clears
	 * it.
	 */
	private Runnable completeListener;

    private Array<Message> messages = new Array<Message>();

    private MessageTimer messageTimer = new MessageTimer();

	private final Label messageLabel;

	private final Table messageTable;

	private Cell msgCell;

    private boolean lockingTouch = false;

	public ConversationView(){
		Stage stage = BattleCards.API().Game().getUIStage();
		
		setSize(stage.getWidth(), stage.getHeight());
		
        // The group itself ignores input, and advancing goes through the game's
        // customTouchUpCallback instead.
        setTouchable(Touchable.disabled);
		
		messageLabel = new IntLabel("test", BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
		messageLabel.setColor(Color.valueOf("444350"));
		messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
		
		messageTable = new Table();
		messageTable.setBackground(BattleCards.API().Resources().obtainDrawable("msg-buble-info"));
		// Starts fully transparent so the first fade-in in animateMsgTable runs from alpha 0.
		messageTable.getColor().a = 0f;

		// Label width is held between 600 and the stage width minus 350 (1570 on a 1920-wide
		// stage), and height is capped at 400, so long text wraps inside the bubble.
		msgCell = messageTable.add(messageLabel).maxWidth(stage.getWidth() - 350f).pad(30).expandY().growX().maxHeight(400f).minWidth(600f);;
		
		addActor(messageTable);

		messageTable.setVisible(false);
	}

    /**
     * Empties the queue and drops the complete listener, so callers must set a new listener after
     * this call, not before it.
     */
    public void beginConversation(){
        messages.clear();
        completeListener = null;
    }

    public void addMessage(Message message){
        messages.add(message);
    }

    public void setCompleteListener(Runnable completeListener){
        this.completeListener = completeListener;
    }

    /**
     * Pops the head of the queue and shows it, or ends the conversation when the queue is empty.
     * The installed callback captures this particular message, so a touch only advances while its
     * canSkip is true; MessageTimer or showForceNext can set that later.
     */
    public void showNext(){
        if(messages.size == 0){
            // finished conversation
            hide(new Runnable() {
                @Override
                public void run() {
                    if(completeListener != null){
                        completeListener.run();
                    }
                }
            });
            return;
        }

        final Message message = messages.first();
        messages.removeIndex(0);
        if (!message.hidden) {

            show(message);

            // show() has already set the new text and position, so this plays the hide animation
            // and then animateMsgTable's scale-in.
            if (messageTable.isVisible()) {
                hide(new Runnable() {
                    @Override
                    public void run() {
                        animateMsgTable();
                    }
                });
            } else {
                messageTable.setVisible(true);
                messageTable.clearActions();
                animateMsgTable();
            }
        }

        // Installed even for a hidden message, so such a message still ends on the next touch once
        // it may be skipped.
        BattleCards.API().Game().customTouchUpCallback = new Runnable() {
            @Override
            public void run() {
                if(message.canSkip) {
                    showNext();
                }
            }
        };
    }

    /**
     * Makes the message about to be shown skippable, so the following touch moves past it even if
     * it was queued as unskippable.
     */
    public void showForceNext(){
        if(messages.size != 0) {
            Message first = messages.first();
            first.canSkip = true;
            showNext();
        } else {
            showNext();
        }
    }

    /**
     * Grows the bubble from its centre with a swing-out over 0.15 s while it fades in over 0.1 s.
     * Transform is only needed while scaling, so it is switched off again at the end.
     */
    private void animateMsgTable() {
        messageTable.setOrigin(Align.center);
        messageTable.setTransform(true);
        messageTable.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, 0.15f, Interpolation.swingOut), Actions.fadeIn(0.1f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                messageTable.setTransform(false);
            }
        })));
    }

    /**
     * Needs the view to be on a stage, since it centres on getStage(). Packing first gives the
     * table its real size. For example, a 700x200 bubble with position 640 on a 1920-wide stage
     * lands at (610, 540), centred on that point.
     */
    public void show(Message message) {
		messageTable.setVisible(true);
		messageLabel.setText(message.text);
        messageTable.pack();
        messageTable.layout();
		messageTable.setPosition(getStage().getWidth()/2f - messageTable.getWidth()/2f, message.position - messageTable.getHeight()/2f);
	}

    /**
     * Only advances when the bubble is not visible; a visible bubble is left as it is.
     */
    public void hide(){
        if(!messageTable.isVisible()){
            showNext();
        }
    }

    /**
     * Hides at once with no animation, and leaves the complete listener and touch callback in
     * place.
     */
    public void hideAll(){
        messageTable.setVisible(false);
        messages.clear();
    }
	
	/**
	 * Clears the touch callback first, so touches during the fade cannot advance again. With a
	 * runnable, the table stays visible but scaled to zero and transparent; only a null runnable
	 * makes it invisible.
	 */
	public void hide(final Runnable runnable){
        BattleCards.API().Game().customTouchUpCallback = null;
		messageTable.setTransform(true);
		messageTable.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, 0.15f), Actions.fadeOut(0.1f)), Actions.run(new Runnable() {
			@Override
			public void run() {
				if(runnable != null){
					runnable.run();
				} else {
					messageTable.setVisible(false);
				}
			}
		})));
	}

	public void message(String message){
	    message(message, 0);
    }

    public void message(String text, float position) {
        message(text, position, null);
    }

    public void message(String message,  Runnable listener) {
        message(message, 0, listener);
    }

    /**
     * Message with no bubble. With seconds <= 0 the next touch completes it; otherwise touches are
     * ignored until the timer fires. For example, with seconds 3, canSkip starts false, and the
     * first touch after 3 s ends the queue and runs the listener after the hide animation.
     */
    public void message(int seconds, Runnable listener){
        beginConversation();
        setCompleteListener(listener);
        boolean canSkip = seconds <= 0;
        Message message = new Message("", 0, listener, canSkip);
        message.hidden = true;
        addMessage(message);
        // Releases any message the shared timer was still guarding before the timer is reassigned.
        messageTimer.cancel();
        showNext();
        if(!canSkip) {
            messageTimer.setMessage(message);
            Timer.schedule(messageTimer, seconds);
        }
    }

	public void message(String message, float position, final Runnable listener){
		// Position is an offset from the stage's vertical centre: 0 centres the bubble, and 100 on
		// a 1080-high stage gives 640.
		position += getStage().getHeight()/2f;

        beginConversation();
        setCompleteListener(listener);
        addMessage(new Message(message, position, listener));
        showNext();
	}

    public void unskipableMessage(String message, float position, float seconds, final Runnable listener) {
        position += getStage().getHeight() / 2f;

        beginConversation();
        setCompleteListener(listener);
        Message unskipableMessage = new Message(message, position, listener, false);
        addMessage(unskipableMessage);
        messageTimer.cancel();
        showNext();
        messageTimer.setMessage(unskipableMessage);
        Timer.schedule(messageTimer, seconds);
    }

    /**
     * No timer is set, so touches never move past this message; only showForceNext or starting
     * another conversation does.
     */
    public void unskipableMessage(String message, float position, final Runnable listener) {
        position += getStage().getHeight() / 2f;

        beginConversation();
        setCompleteListener(listener);
        addMessage(new Message(message, position, listener, false));
        showNext();
    }

    public void unskipableMessage(String message, float position) {
        position += getStage().getHeight() / 2f;

        beginConversation();
        addMessage(new Message(message, position, false));
        showNext();
    }
	
	/**
	 * After delay seconds it advances if this message is still showing, which ends a one-message
	 * conversation.
	 */
	public void message(String message, float position, final float delay, final Runnable listener){
		message(message, position, listener);
		// Captures the callback that showNext just installed. If a touch or a later message has
		// replaced it when the task runs, the task does nothing.
		final Runnable callback = BattleCards.API().Game().customTouchUpCallback;
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
                if (BattleCards.API().Game().customTouchUpCallback == callback) {
                    showNext();
                }
			}
		}, delay);
	}

    /**
     * Clears the global callback so a removed view stops reacting to touches.
     */
    @Override
    public boolean remove() {
        BattleCards.API().Game().customTouchUpCallback = null;
        return super.remove();
    }
}
