/*
 * Hosts the app's screens as fragments swapped into one container and exposes shared services to
 * them through public fields. onCreate builds the config, then the data API and podcast adder,
 * pushes the home screen, handles the launch intent, and finally sets up ads, billing and
 * messaging. Each show method looks up its fragment by tag and creates it if absent. It then
 * either pushes the fragment onto the back stack or refreshes it when it is already visible, and
 * backStackCount tracks those pushes for onBackPressed. Launch and new intents can add a podcast
 * from a link, open downloads, load and open an emission, or follow the player.
 */
package fun.fenralio.bih;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import locale.LocaleHelper;
import json.JsonParser;
import fun.fenralio.gcm.GcmInstanceIDListenerService;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastEmission;
import fun.fenralio.utils.DownloadServiceManager;
import fun.fenralio.utils.PlayerManager;

import app.screen.AddFeedFragment;
import app.screen.DownloadedFragment;
import app.screen.EmissionFragment;
import app.screen.HomeFragment;
import app.screen.NotificationFragment;
import app.screen.PodcastFragment;
import fragment.SearchFragment;
import app.screen.SettingsFragment;

import core.AppConfig;
import core.AppConfigBuilder;
import app.promo.PodcastApi;
import app.promo.PodcastAppManager;
import app.promo.ThemeUtils;

import notification.NotificationHelper;
import loader.EmissionLoader;
import app.gestion.PodcastAdder;
import helper.AppTheme;
import helper.FlurryHelper;
import helper.InAppBilling;
import helper.TimeFormatter;
import ads.AdManager;

public class GestionActivity extends AppCompatActivity {
	/**
	 * Built by initDataService from the configured country; podcastAdder and EmissionLoader both
	 * receive it, so it must exist before handleIntent runs.
	 */
	public PodcastApi dataManager;
	/**
	 * Set once in onCreate from appConfig.getStartDate, which is given the current time formatted
	 * as yyyy-MM-dd HH:mm:ss.
	 */
	public String startDate;
	public AppConfig appConfig;
	public DownloadServiceManager downloadServiceManager;

	/**
	 * Spinner for a podcast being added from a link; hidden at start and hidden again by both
	 * adder callbacks.
	 */
	ProgressBar progressBar;

	public AdManager adManager;
	/**
	 * Counts transactions pushed by the show methods; onBackPressed decrements it to decide how
	 * many back steps to take.
	 */
	int backStackCount = 0;
	/**
	 * Set when the ad manager asks for the pay popup before billing has a listener; onBillingReady
	 * shows the popup then and clears the flag.
	 */
	boolean pendingPayPopup = false;

	public InAppBilling inAppBilling = null;
	/**
	 * Only assigned when an intent of TYPE PLAYING arrives; onDestroy unbinds it when non-null.
	 */
	public PlayerManager playbackManager = null;
	PodcastAdder podcastAdder;
	AppTheme appTheme;
	/**
	 * Fragment manager tags; each show method finds its screen again by one of these instead of
	 * always building a new one.
	 */
	String tagHome = "TAG_FRAGMENT_HOME";
	String tagNotif = "TAG_FRAGMENT_NOTIF";
	String tagPodcast = "TAG_FRAGMENT_PODCAST";
	String tagEmission = "TAG_FRAGMENT_EMISSION";
	String tagParametre = "TAG_FRAGMENT_PARAMETRE";
	String tagSearch = "TAG_FRAGMENT_SEARCH";
	String tagAdd = "TAG_FRAGMENT_ADD";
	String tagDownloaded = "TAG_FRAGMENT_DOWNLOADED";

	/**
	 * Attaches the listener service to this activity, registers notifications, then asks for the
	 * messaging token and hands it to the listener's onSuccess.
	 */
	private void initMessaging() {
		try {
			GcmInstanceIDListenerService gcmInstanceIDListenerService = new GcmInstanceIDListenerService();
			gcmInstanceIDListenerService.attach(this);

			NotificationHelper.register(this);

			// The token arrives asynchronously and only success is handled, so a failed fetch
			// passes nothing on.
			FirebaseMessaging
					.getInstance()
					.getToken()
					.addOnSuccessListener(gcmInstanceIDListenerService::onSuccess);

		} catch (Exception e) {
			// A thrown exception is printed and swallowed, so messaging setup cannot abort
			// onCreate.
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as the other show methods: an absent or hidden fragment is pushed into the
	 * container with a back-stack entry, while a visible one is only refreshed.
	 */
	public void showNotifFragment() {
		try {
			NotificationFragment notifFragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag(tagNotif);
			if (notifFragment == null) {
				notifFragment = new NotificationFragment();
			}
			if (!notifFragment.isVisible()) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, notifFragment, tagNotif);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				// Kept in step with each addToBackStack so onBackPressed can tell when the stack
				// is down to its last entry.
				backStackCount++;
			} else {
				// Refreshing in place avoids pushing a duplicate entry when the screen is already
				// showing.
				notifFragment.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showParametreFragment() {
		try {
			SettingsFragment parametreFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(tagParametre);
			if (parametreFragment == null) {
				parametreFragment = new SettingsFragment();
			}
			if (!parametreFragment.isVisible()) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, parametreFragment, tagParametre);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				backStackCount++;
			} else {
				parametreFragment.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPodcastFragment(Podcast podcast) {
		try {
			PodcastFragment podcastFragment = (PodcastFragment) getSupportFragmentManager().findFragmentByTag(tagPodcast);
			// Reuse the existing fragment unless it already shows another podcast
			if (podcastFragment == null || (podcastFragment.podcast != null && !podcastFragment.podcast.id.equals(podcast.id))) {
				// Example: if the tagged fragment shows podcast id 7 and id 9 is requested, a
				// fresh fragment is made; a fragment whose podcast is still null is reused.
				podcastFragment = new PodcastFragment();
			}
			if (!podcastFragment.isVisible()) {
				Bundle args = new Bundle();
				// The podcast reaches the fragment only as JSON under the key OBJ_PODCAST.
				args.putString("OBJ_PODCAST", new JsonParser().toJson(podcast));
				podcastFragment.setArguments(args);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, podcastFragment, tagPodcast);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				backStackCount++;
			} else {
				// An already visible fragment for the same podcast gets refreshAll instead of new
				// arguments.
				podcastFragment.refreshAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSearchFragment() {
		try {
			SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(tagSearch);
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
			}
			if (!searchFragment.isVisible()) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, searchFragment, tagSearch);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				backStackCount++;
			} else {
				searchFragment.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a link to add a podcast first, then dispatches on the TYPE extra; both launch and
	 * onNewIntent route here.
	 */
	boolean handleIntent(Intent intent) {
		try {
			// A data URI with no host throws inside this try and is swallowed, so extras handling
			// below still runs.
			if (intent.getData() != null && intent.getData().getHost().equals("itunes.apple.com")) {
				Log.e("DEBUG2", "intent.getData().getPath()=" + intent.getData().getPath());
				// The progress bar is hidden again by the podcastAdder callbacks set in onCreate,
				// on error or once the podcast is added.
				progressBar.setVisibility(View.VISIBLE);
				podcastAdder.addPodcast(intent.getData().getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Extras are read whether or not a link was handled, so one intent can trigger both.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Log.i("MY_DEBUG", "bundle != null");
			// Bundle.getInt returns 0 when NOTIF is absent, so this log never fails on a missing
			// key.
			Log.i("MY_DEBUG", "bundle.getInt(\"NOTIF\")=" + bundle.getInt("NOTIF"));
			Log.i("MY_DEBUG", "bundle.getInt(\"TYPE\")=" + bundle.getString("TYPE", ""));

			if (!bundle.isEmpty()) {
				// TYPE defaults to an empty string, so a missing TYPE matches no branch and
				// nothing opens.
				if (bundle.getString("TYPE", "").equals("OPEN_PAGE_DOWNLOADED")) {
					showDownloadedFragment();
				} else if (bundle.getString("TYPE", "").equals("NEW_EMISSION")) {
					// Missing ids default to empty strings; the loader is given them as they are.
					EmissionLoader emissionLoader = new EmissionLoader(this.dataManager, bundle.getString("ID_PODCAST", ""), bundle.getString("ID_EMISSION", ""));
					emissionLoader.setListener(new EmissionLoader.Callback() {
						@Override
						public void onEmissionLoaded(PodcastEmission podcastEmission) {
							// Opens the emission only when both podcast and emission loaded;
							// errors are ignored and no screen opens.
							if (podcastEmission.podcast != null && podcastEmission.emission != null)
								showEmissionFragment(podcastEmission.podcast, podcastEmission.emission);
						}

						@Override
						public void onError(String e) {

						}
					});
					emissionLoader.load();
				} else if (bundle.getString("TYPE", "").equals("PLAYING")) {
					// Only onEmissionChanged reacts. It opens the emission screen for whatever the
					// player starts playing.
					playbackManager = PlayerManager.getInstance(this);
					playbackManager.setListener(new PlayerManager.PlayerListener() {
						@Override
						public void onPlay() {

						}

						@Override
						public void onPause() {

						}

						@Override
						public void onStop() {

						}

						@Override
						public void onVideoReady() {

						}

						@Override
						public void onServiceStopped() {

						}

						@Override
						public void onPrepared() {

						}

						@Override
						public void onProgress(long length, long position) {

						}

						@Override
						public void onStateChanged(String state, boolean playing) {

						}

						@Override
						public void onError(String message) {

						}

						@Override
						public void onBuffering(int percent) {

						}

						@Override
						public void onEmissionChanged(Podcast podcast, Emission emission) {
							showEmissionFragment(podcast, emission);
						}
					});
				}
			}
		} else {
			Log.i("MY_DEBUG", "bundle == null");
		}
		// Always returns false; both callers ignore the result.
		return false;
	}

	/**
	 * Built lazily from the assets, so onCreate can apply it before appConfig exists.
	 */
	public AppTheme getAppTheme() {
		if (this.appTheme == null) {
			this.appTheme = new AppTheme(getAssets());
		}
		return this.appTheme;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// The locale is attached after super so the base context is already set.
		LocaleHelper.attach(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("MY_DEBUG", "requestCode : " + requestCode);
		// Results go only to a visible home fragment; any other screen showing means the result is
		// dropped.
		HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tagHome);
		if (homeFragment != null && homeFragment.isVisible()) {
			homeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void initFlurry() {
		FlurryHelper.init(this, getString(R.string.flurry));
	}

	public void initDataService() {
		// Reads the country from appConfig, so appConfig must be created first.
		this.dataManager = new PodcastApi(this, this.appConfig.getCountry(this));
	}

	@Override
	public void onBackPressed() {
		// From home the activity finishes. Otherwise the counter drops by one, and at zero or
		// below the system back action runs twice instead of once. Example: home then podcast
		// gives count 2; back from podcast makes it 1, and one pop returns to home.
		HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tagHome);
		if (homeFragment != null && homeFragment.isVisible()) {
			finish();
			return;
		}
		backStackCount--;
		if (backStackCount <= 0) super.onBackPressed();
		super.onBackPressed();

	}

	public boolean checkStoragePermission() {
		// Before Android M, permissions are granted at install, so this returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				// Request code 1 is what onRequestPermissionsResult checks before retrying pending
				// downloads.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
						1);

				// Returns false even if the user grants moments later; the retry then comes from
				// onRequestPermissionsResult.
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Offers the ad-free purchase in a dialog built from the rating layout, logging open, yes and
	 * no as analytics events.
	 */
	public void showPayPopup() {
		try {
			FlurryAgent.logEvent("popup_pay_open");
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Reuses the rating layout; the title and first text are replaced and the second text
			// is hidden.
			dialog.setContentView(R.layout.layer_rating);
			try {
				// A transparent window background, so only the layout's own background shows.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			} catch (Exception e) {
				e.printStackTrace();
			}

			TextView tvTitle = dialog.findViewById(R.id.title);
			tvTitle.setText(R.string.remove_all_ads);

			TextView tvtext1 = dialog.findViewById(R.id.tv_text1);
			tvtext1.setText(R.string.update_to_full_version_without_ads);

			TextView tvtext2 = dialog.findViewById(R.id.tv_text2);
			tvtext2.setVisibility(View.GONE);

			Button ratingBtnYes = dialog.findViewById(R.id.rating_button_yes);
			ratingBtnYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlurryAgent.logEvent("popup_pay_yes");
					// Depends on inAppBilling being set; the ad manager callback opens this popup
					// only after that.
					inAppBilling.launchPurchase();
					dialog.dismiss();
				}
			});
			Button ratingBtnNo = dialog.findViewById(R.id.rating_button_no);
			ratingBtnNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlurryAgent.logEvent("popup_pay_no");
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here: config before the data API, the data API before the adder, and both
	 * before handleIntent; billing comes after the ad manager, which is why pay requests can be
	 * deferred.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestion);
		// Request code 0 is not handled in onRequestPermissionsResult, so this grant starts no
		// download retry.
		if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(GestionActivity.this, READ_PHONE_STATE)) {
			ActivityCompat.requestPermissions(GestionActivity.this, new String[]{READ_PHONE_STATE}, 0);
		}

		this.progressBar = findViewById(R.id.progress_bar);
		this.progressBar.setVisibility(View.GONE);
		FlurryHelper.init(this, getString(R.string.flurry));
		this.downloadServiceManager = DownloadServiceManager.getInstance(this);
		// The theme is applied to the whole decor view before any fragment is added.
		ThemeUtils.apply(getWindow().getDecorView(), this.getAppTheme());

		// Config is built and initialised before anything reads its country, start date or billing
		// key.
		this.appConfig = AppConfig.create(new AppConfigBuilder(this).build());
		this.appConfig.init();

		// startDate and the last-update stamp use the same time format.
		this.startDate = this.appConfig.getStartDate(TimeFormatter.format("yyyy-MM-dd HH:mm:ss"));
		this.appConfig.setLastUpdate(TimeFormatter.format("yyyy-MM-dd HH:mm:ss"));

		initDataService();

		// The adder shares dataManager; its callbacks toast the outcome and always hide the
		// progress bar.
		this.podcastAdder = new PodcastAdder(this.dataManager);
		this.podcastAdder.setListener(new PodcastAdder.AddListener() {
			@Override
			public void onError(String e) {
				Toast.makeText(GestionActivity.this, getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onAdded(Podcast podcast) {
				Toast.makeText(GestionActivity.this, getString(R.string.podcast_added), Toast.LENGTH_SHORT).show();
				// After a successful add, the new podcast's screen is pushed on top.
				showPodcastFragment(podcast);
				progressBar.setVisibility(View.GONE);
			}

		});
		// The home screen is pushed before handleIntent, so any screen the intent opens comes
		// on top of it.
		showHomeFragment();
		// Runs only after dataManager and podcastAdder exist, because a link intent uses both.
		handleIntent(getIntent());

		// Config loading, analytics and ads start only after the first screen and intent are
		// handled.
		this.appConfig.load();
		initFlurry();
		// Most ad callbacks are left empty; only ad refresh, pay popup and rating requests act.
		this.adManager = new PodcastAppManager
				(getApplication(),
						this,
						this.appConfig.getCountry(this),
						false,
						getString(R.string.link_api_gestion_app),
						appConfig, this.getAppTheme(), new AdManager.Listener() {

					@Override
					public void onAppSettings(ParamGestionApp param) {

					}

					@Override
					public void onCampaign(Campagne campagne) {

					}

					@Override
					public void onConsent(boolean isNeeded) {

					}

					@Override
					public void onAdRefreshed(ObjRecyclerViewAbstract obj) {
						// A refreshed ad is pushed into the home list's adapter with the current
						// ad id.
						HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tagHome);
						if (homeFragment != null) {
							homeFragment.podcastAdapter.updateAdapter(adManager.getAdId(), adManager);
						}
					}

					@Override
					public void onAdFailed(ObjRecyclerViewAbstract adRecyclerView) {

					}

					@Override
					public void onAdClosed() {

					}

					@Override
					public void onAdShown() {

					}

					@Override
					public void onPayPopupRequested() {
						// Billing is ready once inAppBilling exists and has its listener;
						// otherwise the request is remembered in pendingPayPopup.
						if (inAppBilling != null && inAppBilling.listener != null) {
							showPayPopup();
						} else {
							pendingPayPopup = true;
						}
					}

					@Override
					public void onRatingRequested() {
						showRatingDialog();
					}

					@Override
					public void onClickNative() {

					}

				}, null);
		this.adManager.init();

		// Created after the ad manager, so ad callbacks arriving before this depend on
		// pendingPayPopup.
		this.inAppBilling = new InAppBilling(this, new InAppBilling.Listener() {

			@Override
			public void onBillingReady() {
				if (pendingPayPopup) {
					showPayPopup();
				}
				// Cleared whether or not a popup was shown, so a deferred request is shown at most
				// once.
				pendingPayPopup = false;

			}

			@Override
			public void onAdsRemoved() {
				Log.i("DEBUG_MY_INAPP", "myInApp.setOnEventListenerInApp.hasAdsRemoved");

				// Marks ads as removed in the config, reloads the ad manager and strips ads
				// already placed in the home list.
				appConfig.setAdsRemoved(true);
				if (GestionActivity.this.adManager != null)
					GestionActivity.this.adManager.reload();
				HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tagHome);
				if (homeFragment != null) {
					homeFragment.podcastAdapter.removeAds();
				}
			}
		}, appConfig.getBillingKey());

		// Messaging starts last, after the data API and notifications it may rely on exist.
		initMessaging();
	}

	@Override
	public void onDestroy() {
		// Forwards destroy to the home fragment, unbinds the shared download service, and unbinds
		// the player only if a PLAYING intent created it.
		HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tagHome);
		if (homeFragment != null) {
			homeFragment.onDestroy();
		}
		DownloadServiceManager.getInstance(this).unbind();
		if (playbackManager != null) playbackManager.unbind();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is handled before setIntent, so a later getIntent returns this intent
		// rather than the launch one.
		super.onNewIntent(intent);
		Log.i("MY_DEBUG", "onNewIntent");
		handleIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 counts, and only the first result, the write-storage grant, is
		// checked before pending downloads retry.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
			downloadServiceManager.retryPending();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens the add-feed screen with the same push-or-refresh pattern.
	 */
	public void showAddFragment() {
		try {
			AddFeedFragment addFeedFragment = (AddFeedFragment) getSupportFragmentManager().findFragmentByTag(tagAdd);
			if (addFeedFragment == null) {
				addFeedFragment = new AddFeedFragment();
			}
			if (!addFeedFragment.isVisible()) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, addFeedFragment, tagAdd);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				backStackCount++;
			} else {
				addFeedFragment.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also reached from an intent whose TYPE is OPEN_PAGE_DOWNLOADED.
	 */
	public void showDownloadedFragment() {
		try {
			DownloadedFragment downloadedFragment = (DownloadedFragment) getSupportFragmentManager().findFragmentByTag(tagDownloaded);
			if (downloadedFragment == null) {
				downloadedFragment = new DownloadedFragment();
			}
			if (!downloadedFragment.isVisible()) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, downloadedFragment, tagDownloaded);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				backStackCount++;
			} else {
				downloadedFragment.refreshAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showEmissionFragment(Podcast podcast, Emission emission) {
		try {
			EmissionFragment emissionFragment = (EmissionFragment) getSupportFragmentManager().findFragmentByTag(tagEmission);
			// Reuse the existing fragment unless it already shows another emission or file
			if (emissionFragment == null || (emissionFragment.emission != null && !(emissionFragment.emission.id.equals(emission.id) && emissionFragment.emission.file_name_downloaded.equals(emission.file_name_downloaded)))) {
				// Example: same emission id but a different file_name_downloaded still makes a new
				// fragment; a fragment whose emission is null is reused.
				emissionFragment = new EmissionFragment();
			}
			if (!emissionFragment.isVisible()) {
				Bundle args = new Bundle();
				// The podcast and emission are passed as JSON under OBJ_PODCAST and OBJ_EMISSION.
				args.putString("OBJ_PODCAST", new JsonParser().toJson(podcast));
				args.putString("OBJ_EMISSION", new JsonParser().toJson(emission));
				emissionFragment.setArguments(args);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, emissionFragment, tagEmission);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				backStackCount++;
			} else {
				// A visible fragment for the same emission only refreshes its top bar; its
				// arguments are left as they were.
				emissionFragment.refreshTopBar();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Home has no refresh branch, and its push also counts, so backStackCount is 1 after onCreate.
	 */
	public void showHomeFragment() {
		try {
			HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tagHome);
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			if (!homeFragment.isVisible()) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.include_fragment_main, homeFragment, tagHome);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				backStackCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only the home top bar, and does nothing when no home fragment is present.
	 */
	public void refreshHomeFragment() {
		HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tagHome);
		if (homeFragment != null) {
			homeFragment.refreshTopBar();

		}
	}

	public void shareEmission(Podcast podcast, Emission emission) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		// NEW_TASK lets the chooser run in its own task.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType("text/plain");
		// The share text formats "podcast title - emission title" with the app name, then appends
		// a space and the app URL.
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.text_share_application, podcast.title + " - " + emission.title, getString(R.string.app_name)) + " " + this.getString(R.string.url_app));
		startActivity(shareIntent);
	}

	/**
	 * Builds the rating dialog, putting an icon before each button label; yes records the rating
	 * and opens the app's store page.
	 */
	public void showRatingDialog() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layer_rating);
			try {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			} catch (Exception e) {
				e.printStackTrace();
			}

			Button ratingBtnYes1 = dialog.findViewById(R.id.rating_button_yes);
			// Two leading spaces: the span covers index 0 to 1, so the first space becomes the
			// icon and the second separates it from the label.
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder("  " + ratingBtnYes1.getText());
			Drawable d = ContextCompat.getDrawable(this, R.mipmap.happy);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			// Example: a label "Yes" becomes "  Yes", then shows as icon, space, "Yes".
			stringBuilder.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ratingBtnYes1.setText(stringBuilder, TextView.BufferType.SPANNABLE);
			ratingBtnYes1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {
						// rate() runs inside the try, so a failure there also shows the toast; the
						// dialog is dismissed in both cases.
						appConfig.rate();
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					} catch (Exception e) {
						Toast.makeText(GestionActivity.this, "Could not open google play, please install the market app.", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			});
			Button ratingBtnNo1 = dialog.findViewById(R.id.rating_button_no);
			SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder("  " + ratingBtnNo1.getText());
			Drawable d1 = ContextCompat.getDrawable(this, R.mipmap.sad);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);
			stringBuilder1.setSpan(span1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ratingBtnNo1.setText(stringBuilder1, TextView.BufferType.SPANNABLE);
			ratingBtnNo1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
