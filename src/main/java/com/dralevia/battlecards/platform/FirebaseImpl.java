/*
 * Sends analytics events and the user ID to Firebase Analytics, and the user ID and non-fatal
 * exceptions to Crashlytics. inject must run first, because it creates the analytics instance and
 * the one Bundle that sendEvent refills through mapToBundle for every event.
 */
package com.dralevia.battlecards.platform;

import android.os.Bundle;

import com.badlogic.gdx.utils.ObjectMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralevia.battlecards.AndroidLauncher;

public class FirebaseImpl implements IFirebase<AndroidLauncher> {

	private FirebaseAnalytics analyticsInstance;
	private AndroidLauncher launcher;
	private Bundle bundle;

	@Override
	public void setUserID(String userID) {
		FirebaseCrashlytics.getInstance().setUserId(userID);
		analyticsInstance.setUserId(userID);
	}

	@Override
	public void sendEvent(String eventName, ObjectMap<String, Object> params) {
		mapToBundle(params, bundle);
		analyticsInstance.logEvent(eventName, bundle);
	}

	@Override
	public void recordNonFatal(Throwable exception) {
		FirebaseCrashlytics.getInstance().recordException(exception);
	}

	/**
	 * The bundle is cleared first, so keys from the previous event do not carry over. Only String,
	 * Float, Integer and Boolean values are copied; a Long or Double value, for example, is
	 * dropped without notice.
	 */
	private void mapToBundle(ObjectMap<String, Object> map, Bundle bundle) {
		bundle.clear();
		for (ObjectMap.Entry<String, Object> param: map) {
			if (param.value instanceof String) {
				bundle.putString(param.key, (String) param.value);
			} else if (param.value instanceof Float) {
				bundle.putFloat(param.key, (Float) param.value);
			} else if (param.value instanceof Integer) {
				bundle.putInt(param.key, (Integer) param.value);
			} else if (param.value instanceof Boolean) {
				bundle.putBoolean(param.key, (Boolean) param.value);
			}
		}
	}

	@Override
	public void inject(AndroidLauncher application) {
		bundle = new Bundle();
		launcher = application;
		analyticsInstance = FirebaseAnalytics.getInstance(launcher);
	}

	@Override
	public void dispose() {
	}
}
