package com.dralevia.battlecards;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.dralevia.battlecards.auth.AndroidAccountManager;
import com.dralevia.battlecards.platform.NotificationTypes;
import com.dralevia.battlecards.platform.PlatformUtils;
import com.dralevia.battlecards.platform.Service;
import com.dralevia.battlecards.platform.WebViewImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.jalrivik.jwise.JWise;

/**
 * The Android activity. It starts the game through AppBoostrap, owns the account manager and the
 * platform services, and forwards the activity callbacks they need.
 */
public class AndroidLauncher extends AndroidApplication implements Service {

	private AndroidAccountManager accountManager;
	private PlatformUtils<AndroidLauncher> platformUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sound engine needs the Android context before WwiseController starts it.
		JWise.Instance().preInitAndroid(this);

		// BattleCards passes this to its API, so it must exist before the game is built.
		accountManager = new AndroidAccountManager(this);
		BattleCards battleCards = new BattleCards(accountManager);
		initialize(new AppBoostrap(battleCards));

		// Injected once the game view is in place, since the keyboard and web view attach to it.
		platformUtils = new PlatformUtils<>();
		platformUtils.inject(this);
		// BattleCards.API() is set by the BattleCards constructor, so the platform services can be
		// stored on it here.
		BattleCards.API().setPlatformUtils(platformUtils);
	}

	@Override
	protected void onStart() {
		super.onStart();
		accountManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard resumes after super.onResume and pauses before super.onPause, the reverse
		// order on the way down.
		platformUtils.Keyboard().onResume();
		platformUtils.NotificationHandler().didBecomeActive(this);
	}

	@Override
	protected void onPause() {
		platformUtils.Keyboard().onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the account manager and the web view with its request code.
		// The cast requires the platform web view to be a WebViewImpl.
		accountManager.onActivityResult(requestCode, resultCode, data);
		((WebViewImpl) platformUtils.WebView()).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		((WebViewImpl) platformUtils.WebView()).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public FirebaseAuth getFirebaseAuth() {
		return FirebaseAuth.getInstance();
	}

	/**
	 * The id of the local notification that opened the game (AlarmReceiver passes its extras on),
	 * or null.
	 */
	public String getNotificationId() {
		// Only the first type found in the launch intent counts.
		for (NotificationTypes type : NotificationTypes.values()) {
			if (getIntent().hasExtra(type.name())) {
				// Gives "0" when the extra is not an int.
				return String.valueOf(getIntent().getIntExtra(type.name(), 0));
			}
		}
		return null;
	}

	@Override
	public void keepScreenOn(boolean isOn) {
		if (isOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
