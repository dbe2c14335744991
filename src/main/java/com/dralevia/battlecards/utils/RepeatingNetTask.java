/*
 * Retries an HTTP request after a delay when it fails. The constructor replaces the request's
 * success, not-ok and failure callbacks with ones that route here. Success goes straight to the
 * caller's success callback. Both kinds of failure either schedule another dispatch or, once the
 * retry limit is reached, hand the last result to the caller's failure callback. start sends the
 * first attempt.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.Network;

public class RepeatingNetTask {

	private final Network.ThreadSafeHttpRequest taskToRepeat;
	private int maxRetryAmount;
	private float delaySeconds;
	private int currentRetryCount;

	private Network.ThreadSafeHttpRequestCallback success;
	private Network.ThreadSafeHttpRequestCallback failure;

	public RepeatingNetTask (Network.ThreadSafeHttpRequest taskToRepeat, Network.ThreadSafeHttpRequestCallback success, Network.ThreadSafeHttpRequestCallback failure,
							 int maxRetryAmount, float delaySeconds) {
		this.taskToRepeat = taskToRepeat;
		this.success = success;
		this.failure = failure;
		this.maxRetryAmount = maxRetryAmount;
		this.delaySeconds = delaySeconds;

		taskToRepeat.setSuccessCallback(new Network.ThreadSafeHttpRequestCallback() {
			@Override
			public void complete (JsonValue result) {
				RepeatingNetTask.this.success(result);
			}
		});

		taskToRepeat.setNokCallback(new Network.ThreadSafeHttpRequestCallback() {
			@Override
			public void complete (JsonValue result) {
				RepeatingNetTask.this.failure(result);
			}
		});

		taskToRepeat.setFailureCallback(new Network.ThreadSafeHttpRequestCallback() {
			@Override
			public void complete (JsonValue result) {
				RepeatingNetTask.this.failure(result);
			}
		});
	}

	public void start () {
		taskToRepeat.dispatch();
	}

	void success (JsonValue value) {
		success.checkAndComplete(value);
	}

	void failure (JsonValue value) {
		// With maxRetryAmount 2, attempts go out at start, after one delay and after a second
		// delay, and the third failure reaches the failure callback.
		if (currentRetryCount >= maxRetryAmount) {
			System.out.println("Failed");
			failure.checkAndComplete(value);
		} else {
			currentRetryCount++;

			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					System.out.println("Sending packet " + currentRetryCount);
					taskToRepeat.dispatch();
				}
			}, delaySeconds);
		}
	}
}
