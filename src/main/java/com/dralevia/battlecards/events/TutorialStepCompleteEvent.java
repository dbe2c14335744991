package com.dralevia.battlecards.events;

/**
 * Reports step and stepName under the keys step and stepName on every fire.
 */
public class TutorialStepCompleteEvent extends FireBaseEvent {

	/**
	 * fieldName is the key the value is sent under, so renaming the Java field leaves the key
	 * unchanged.
	 */
	@FirebaseField(fieldName = "step")
	private int step;

	@FirebaseField(fieldName = "stepName")
	private String stepName;

	public void setStep(int step) {
		this.step = step;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	@Override
	public boolean shouldSendToFireBase() {
		return true;
	}
}
