/*
 * Loads and shows rewarded video ads through Google Mobile Ads, keeping one loaded ad per
 * RequesterTicket. inject stores the launcher and starts SDK initialisation; when that completes,
 * test-device configuration is applied and the inherited initialize() runs. preLoadAd and showAd
 * do SDK work on the Android UI thread, while every callback into the requester, shop or network
 * is posted to the libGDX thread with Gdx.app.postRunnable. A ticket is reloaded after a reward is
 * earned, after the ad is dismissed and after a show failure, so a fresh ad is fetched for it each
 * time.
 */
package com.dralevia.battlecards.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.ads.CommonAds;
import com.dralevia.battlecards.ads.RequesterTicket;
import com.dralevia.battlecards.ads.RewardedAdRequester;
import com.dralevia.battlecards.lang.I18NKeys;

import java.util.Arrays;

public class AdsImpl extends CommonAds<AndroidLauncher> {

	private AndroidLauncher launcher;
	/**
	 * Holds the most recently loaded ad for each ticket; a later load for the same ticket replaces
	 * the entry. It is written on the libGDX thread and read in showAd.
	 */
	private ObjectMap<RequesterTicket, RewardedAd> adObjectMap = new ObjectMap<>();

	private void init() {
		MobileAds.initialize(launcher, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				// Test-device configuration is set before the inherited initialize() runs.
				addTestDevices();
				initialize();
			}
		});
	}

	private void addTestDevices() {
		RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
		// Ad requests from devices with these IDs are served test ads instead of live ones.
		RequestConfiguration configuration = builder.setTestDeviceIds(Arrays.asList("86C887DB44A8D09D42C7279B2EDEFAA6", "BBD4D2A402871524E42A5AFED34BC5D1", "84C3AD674C6098B9CCEBCC08C144933E")).build();
		MobileAds.setRequestConfiguration(configuration);
	}

	@Override
	public void preLoadAd(final RequesterTicket ticket) {
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String product = ticket.getProduct();
				final String adUnit = ticket.getAdUnit();
				final RewardedAdRequester requester = ticket.getRequester();

				AdRequest adRequest = new AdRequest.Builder().build();

				// The product is marked unavailable before the load starts, so it stays off until
				// onAdLoaded posts adReady.
				requester.adUnavailable(product);

				RewardedAd.load(launcher, adUnit,
						adRequest, new RewardedAdLoadCallback() {
							@Override
							public void onAdLoaded(RewardedAd ad) {
								super.onAdLoaded(ad);
								ad.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdShowedFullScreenContent() {
										super.onAdShowedFullScreenContent();
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										super.onAdDismissedFullScreenContent();
										// After dismissal, the requester is told the ad closed,
										// shop items are enabled again and a new load for the same
										// ticket starts.
										Gdx.app.postRunnable(new Runnable() {
											@Override
											public void run() {
												requester.rewardedAdClosed(product);
												BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();
												preLoadAd(ticket);
											}
										});
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										super.onAdFailedToShowFullScreenContent(adError);
										Gdx.app.postRunnable(new Runnable() {
											@Override
											public void run() {
												requester.failedToShow(product);
												BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();
												preLoadAd(ticket);
											}
										});
									}

									@Override
									public void onAdImpression() {
										super.onAdImpression();
									}

									@Override
									public void onAdClicked() {
										super.onAdClicked();
									}
								});

								// adReady and the map store happen together on the libGDX thread,
								// so the ad is in the map once the requester is told the product
								// is ready.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										requester.adReady(product);
										adObjectMap.put(ticket, ad);
									}
								});
							}

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);

								// If the libGDX application is not available, the failure is
								// dropped instead of being posted.
								if (Gdx.app == null) return;

								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										requester.adUnavailable(product);
									}
								});
							}
						});

			}
		});
	}

	@Override
	public void showAd(final RequesterTicket ticket) {
		// Calls are ignored until the inherited initialized flag is true; super.showAd runs before
		// any SDK work.
		if(!initialized) return;

		super.showAd(ticket);

		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The ticket's custom data and the player hash as user ID are attached to the ad
				// for server-side reward verification.
				ServerSideVerificationOptions serverSideVerificationOptions =
						new ServerSideVerificationOptions.Builder()
								.setCustomData(ticket.getCustomData())
								.setUserId(BattleCards.API().Network().getPlayerHash())
								.build();

				// Relies on preLoadAd having stored a loaded ad for this ticket.
				RewardedAd ad = adObjectMap.get(ticket);
				ad.setServerSideVerificationOptions(serverSideVerificationOptions);

				ad.show(launcher, new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(RewardItem rewardItem) {
						//proceed with granting reward
						preLoadAd(ticket);

						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								ticket.getRequester().rewardGranted(ticket.getProduct(), ticket);

								BattleCards.API().Network().collectAdProduct(ticket.getProduct(), new Network.ThreadSafeHttpRequestCallback() {
									@Override
									public void complete(JsonValue catalogJson) {
										BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OKAY, I18NKeys.PLACE_HOLDER, "Ad reward collected");
									}
								});
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void initAdUnits() {

	}

	@Override
	public void inject(AndroidLauncher application) {
		// The launcher is stored first because init passes it to MobileAds.initialize.
		this.launcher = application;
		init();
	}

	@Override
	public void dispose() {

	}
}
