/*
 * Base class for tutorial steps. Each step registers itself with the global EventManager as an
 * IObserver, so subclasses can declare @EventHandler methods, and it calls the subclass hooks in a
 * fixed order. initOnStart registers the step, then runs onPrepare, then onStart. start registers
 * the step and runs onStart without onPrepare. complete unregisters the step before onComplete,
 * and reportStepComplete runs complete first and only then tells the TutorialManager the step is
 * done.
 */
package com.dralevia.battlecards.systems.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.ui.ConversationView2;
import com.dralevia.battlecards.ui.DumbPlayerSuggestion;
import com.dralevia.battlecards.ui.TutorialConstraints;

public abstract class ATutorialStep implements IObserver {
	/**
	 * Scratch vectors that subclasses reuse for coordinate conversions instead of allocating new
	 * ones. Their contents only hold within the call that set them.
	 */
	protected Vector2 vec1 = new Vector2();
	protected Vector2 vec2 = new Vector2();
	/**
	 * Lets initOnStart and start both call registerObserver without registering twice. complete
	 * clears it so the same step can register again.
	 */
	private boolean registered = false;
	private String stepName;
	protected final TutorialManager tutorialManager;

	public ATutorialStep(String stepName, TutorialManager tutorialManager) {
		this.stepName = stepName;
		this.tutorialManager = tutorialManager;
	}

	private void registerObserver () {
		if (!registered) {
			EventManager.getInstance().registerObserver(this);
			registered = true;
		}
	}

	public void initOnStart () {
		registerObserver();
		prepare();
		start();
	}

	protected void prepare () {
		onPrepare();
	}

	public void start () {
		registerObserver();
		onStart();
	}

	public void complete () {
		EventManager.getInstance().unregisterObserver(this);
		registered = false;
		onComplete();
	}

	protected ConversationView2 Conversation () {
		return tutorialManager.getConversationView();
	}

	protected DumbPlayerSuggestion DumbPlayerSuggestion() {
		return tutorialManager.getDumbPlayerSuggestion();
	}

	protected TutorialConstraints Black () {
		return tutorialManager.getConstraints();
	}

	protected void reportStepComplete () {
		complete();
		tutorialManager.reportStepComplete();
	}


	/**
	 * Runs reportStepComplete on the render thread in a later postRunnable pass, not inside the
	 * current call.
	 */
	protected void completeThisStep () {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				reportStepComplete();
			}
		});
	}


	protected abstract void onStart ();

	protected abstract void onComplete ();

	protected abstract void onPrepare ();

	public String getStepName() {
		return stepName;
	}
}
