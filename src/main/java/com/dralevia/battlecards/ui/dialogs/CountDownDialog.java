/*
 * Closes the current dialog about 1.5 seconds after each show, by counting the runs of a libGDX
 * timer task.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.systems.DialogSystem;

public class CountDownDialog extends BaseDialog {


	private CountDownTimer countDownTimer;

	public CountDownDialog() {
		initCountDown();
	}

	@Override
	public void show(DialogSystem dialogSystem) {
		super.show(dialogSystem);

		startCountDown();

	}

	private void initCountDown() {
		countDownTimer = new CountDownTimer();
	}

	public void startCountDown() {
		countDownTimer.index = 0;
		// A repeat count of 2 means three runs, at 0, 0.75 and 1.5 seconds; index reaches 3 on the
		// last run, which hides the dialog.
		Timer.schedule(countDownTimer, 0, 0.75f, 2);
	}

	@Override
	public boolean isDark() {
		return false;
	}

	private class CountDownTimer extends Timer.Task {
		/**
		 * index counts the runs of the current countdown and is reset each time it starts.
		 */
		private int index = 0;

		@Override
		public void run() {
			index++;
			if(index > 2) {
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
			}

		}
	}


}
