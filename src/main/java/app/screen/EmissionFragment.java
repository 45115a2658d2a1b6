/*
 * Detail and player screen for one episode of a podcast, both read from JSON strings in the
 * fragment arguments. Playback goes through the shared PlayerManager. bindPlayerService fetches
 * it, stops any other episode it holds and installs a listener whose callbacks drive the seek bar,
 * the buffering and error views, and startPlayback. For a video, startPlayback also attaches the
 * ExoPlayer to the view and builds the fullscreen dialog. The same screen toggles following,
 * assigns a user category through a lazily loaded category list and starts downloads. updateUi
 * redraws everything from podcast, emission and player state and reads playerManager, so
 * bindPlayerService must run before it.
 */
package app.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ravencorp.ravenesslibrary.audio.MyReceiverAnswer;
import com.ravencorp.ravenesslibrary.audio.MyReceiverHeadset;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;

import loader.CategoriesLoader;
import app.gestion.CategoryUpdater;
import api.FavoriteUpdater;
import app.promo.ThemeUtils;
import helper.TimeFormatter;
import widget.FollowButton;
import app.widget.PlayerControls;
import app.widget.SinceDurationView;
import widget.TopBarMenu;
import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Categories;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.utils.DownloadServiceManager;
import fun.fenralio.utils.PlayerManager;
import json.JsonParser;

import java.util.ArrayList;

public class EmissionFragment extends Fragment {
    /**
     * Set by bindPlayerService and fetched again on every onResume.
     */
    public PlayerManager playerManager;
    DownloadServiceManager downloadServiceManager;
    public Podcast podcast;
    public Emission emission;
    CategoriesLoader categoriesLoader;
    CategoryUpdater categoryUpdater;
    /**
     * Null until the first category load succeeds; after that the picker reuses it without loading
     * again.
     */
    Categories allCategories = null;
    /**
     * True while the user drags the seek bar, so onProgress does not move the thumb under the
     * finger.
     */
    boolean seeking = false;
    View rootView;
    //Player
    PlayerControls playerControls;
    SinceDurationView sinceView;


    IndicatorSeekBar seekBar;
    View seekIndicatorView;
    TextView seekValueText;

    TextView titleText;
    ImageView videoIcon;
    TextView emissionTitleText;
    TextView descriptionText;
    RoundedImageView logoView;
    LinearLayout backLayout;
    TextView category1Text;
    TextView category2Text;
    TextView customCategoryText;
    TextView addCategoryText;
    //bandeaux
    TextView backText;
    //Followed button
    FollowButton followButton;

    ProgressBar progressBar;
    private MyReceiverHeadset headsetReceiver;
    /**
     * These flags let onPause unregister only what is registered and keep onResume from
     * registering twice.
     */
    private boolean headsetRegistered = false;
    private MyReceiverAnswer answerReceiver;
    private boolean answerRegistered = false;

    //Buffering
    View bufferingView;

    //Video
    StyledPlayerView playerView;
    LinearLayout playerLayout;
    FrameLayout mediaFrame;
    /**
     * Created only when a video starts playing; until then fullscreen requests do nothing.
     */
    private Dialog fullscreenDialog;
    /**
     * Stays true across onPause, which dismisses the dialog, so onResume can put the player view
     * back into it.
     */
    private boolean fullscreenActive = false;
    TopBarMenu topBar;
    TextView errorText;

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * A view can have only one parent, so playerView is detached before going into the dialog.
     * With no dialog created yet (no video started), the screen stays as it was; any failure is
     * printed.
     */
    private void enterFullscreen() {
        try {
            if (fullscreenDialog == null) return;
            ((ViewGroup)playerView.getParent()).removeView(playerView);
            fullscreenDialog.addContentView(playerView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            );
            this.fullscreenActive = true;
            this.fullscreenDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Moves the player view back into the inline media frame before dismissing, so it is not left
     * inside the dismissed dialog.
     */
    private void exitFullscreen() {
        ((ViewGroup)playerView.getParent()).removeView(playerView);
        mediaFrame.addView(playerView);
        fullscreenActive = false;
        fullscreenDialog.dismiss();
    }

    public void refreshTopBar()
    {
        topBar.refresh();
    }

    /**
     * Plays this fragment's podcast and emission; for a video, the ExoPlayer instance is attached
     * and a fresh fullscreen dialog is built on each call. Any failure, including a player service
     * that is not bound yet, ends in a toast with the exception message, and a failure while
     * showing that toast is only printed.
     */
    private void startPlayback() {
        try{
            playerManager.play(podcast,emission);

            if(emission.isVideo)
            {
                playerView.setPlayer(playerManager.service.player.exoPlayer);
                createFullscreenDialog();
                setupVideo();
            }
            updateUi();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast.makeText(getGestionActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void createFullscreenDialog() {
        fullscreenDialog = new Dialog(getGestionActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            // When fullscreen, the player view is first returned to the media frame, then the
            // default back handling closes the dialog.
            public void onBackPressed() {

                if (fullscreenActive) {
                    exitFullscreen();
                }
                super.onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_emission, container, false);

            topBar =new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), TopBarMenu.Mode.LIST);

            ThemeUtils.apply(rootView, getGestionActivity().getAppTheme());

            //Follow button
            followButton = new FollowButton(rootView.findViewById(R.id.bt_follow), getGestionActivity());

            seekBar = rootView.findViewById(R.id.isb_seek_player);
            titleText = rootView.findViewById(R.id.titre);
            videoIcon = rootView.findViewById(R.id.iv_is_video);
            emissionTitleText = rootView.findViewById(R.id.titre_emission);
            descriptionText = rootView.findViewById(R.id.tv_description);
            logoView = rootView.findViewById(R.id.logo);
            backLayout = rootView.findViewById(R.id.ll_back);
            category1Text = rootView.findViewById(R.id.tv_cat1);
            backText = rootView.findViewById(R.id.tv_back);
            category2Text = rootView.findViewById(R.id.tv_cat2);
            customCategoryText = rootView.findViewById(R.id.tv_cat_perso);
            addCategoryText = rootView.findViewById(R.id.tv_add_cat);
            progressBar=rootView.findViewById(R.id.progress_bar);
            bufferingView=rootView.findViewById(R.id.inc_buffering);
            errorText=rootView.findViewById(R.id.tv_error);

            //Video player
            playerView=rootView.findViewById(R.id.player_view);
            playerLayout=rootView.findViewById(R.id.ll_player);
            mediaFrame=rootView.findViewById(R.id.main_media_frame);

            // The seek indicator's layout is inflated with no parent, so it is outside rootView
            // and needs its own theme pass.
            seekIndicatorView = View.inflate(getGestionActivity(), R.layout.indicator_seeker_player, null);
            ThemeUtils.apply(seekIndicatorView, getGestionActivity().getAppTheme());
            titleText.setTypeface(getGestionActivity().getAppTheme().getTypeface());
            seekValueText = seekIndicatorView.findViewById(R.id.tv_value);

            //Configure players
            playerControls = new PlayerControls(rootView.findViewById(R.id.player));
            this.downloadServiceManager = DownloadServiceManager.getInstance(this.getGestionActivity());

            // The fragment must be created with arguments holding both JSON strings.
            podcast = new JsonParser().parse(getArguments().getString("OBJ_PODCAST"), Podcast.class);
            emission = new JsonParser().parse(getArguments().getString("OBJ_EMISSION"), Emission.class);

            sinceView = new SinceDurationView(rootView.findViewById(R.id.ligne_since_duree_view), getGestionActivity());

            seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
                    seeking = true;
                }

                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                    // progress is in seconds, matching the bar maximum taken from emission.duree,
                    // and is shown through TimeFormatter in the floating indicator.
                    seekValueText.setText(TimeFormatter.format(progress));
                    try {
                        // A failure here is ignored so the drag continues; only the indicator
                        // display is affected.
                        EmissionFragment.this.seekBar.getIndicator().setContentView(seekIndicatorView);
                    } catch (Exception e) {
                        // ignored
                    }
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    // Seeks only on release, with the bar value in seconds, then lets onProgress
                    // move the bar again.
                    playerManager.seekTo(seekBar.getProgress(), emission);
                    seeking = false;
                }

                @Override
                public void onSectionChanged(IndicatorSeekBar seekBar, int progress, String progressString, boolean fromUserTouch) {
                }
            });

            playerControls.setListener(new PlayerControls.PlayerControlsListener() {
                @Override
                public void onPlayPause() {

                    // While playing, a tap hides the buffering and error views and pauses.
                    // Otherwise it starts playback, which fails with a toast while the service
                    // is not bound yet. The button then mirrors the player's actual state.
                    if (playerManager.service != null && playerManager.service.player.playing)
                    try
                    {
                            bufferingView.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                        playerManager.pause();
                    } catch (Exception e) {

                        Toast.makeText(getGestionActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                    else

                        startPlayback();

                    if (playerManager.service != null) playerControls.setPlaying(playerManager.service.player.playing);
                }

                @Override
                public void onClose() {
                    // Stops playback for good and leaves the screen through the activity's back
                    // handling.
                    bufferingView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    playerManager.stop();
                    getGestionActivity().onBackPressed();
                }

                @Override
                public void onDownload() {
                    downloadServiceManager.download(podcast, emission);
                    // Disabled right after the request so the same episode is not requested twice
                    // from this screen.
                    playerControls.setDownloadEnabled(false);
                }

                @Override
                public void onFullscreen() {
                    enterFullscreen();
                }

                @Override
                public void onShare() {
                    getGestionActivity().shareEmission(podcast,emission);
                }

                @Override
                public void onRate() {
                    getGestionActivity().showRatingDialog();
                }
            });

            // Only when the download service is bound: enabled for an episode not yet downloaded.
            // With no service the button keeps its current state.
            if (downloadServiceManager.service != null)
                playerControls.setDownloadEnabled(!downloadServiceManager.service.isDownloaded(this.emission));

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getGestionActivity().showPodcastFragment(podcast);

                }
            });

            followButton.setOnFollowClickListener(new FollowButton.FollowClickListener() {
                @Override
                public void onClick() {
                    // Example: following a podcast with 12 followers sets isFavoris and shows 13;
                    // unfollowing goes back to 12. The local change comes first, then
                    // FavoriteUpdater sends it and updateUi redraws the button.
                    podcast.isFavoris = !podcast.isFavoris;
                    if (podcast.isFavoris) podcast.nbFavoris++;
                    else podcast.nbFavoris--;

                    FavoriteUpdater updater = new FavoriteUpdater(getGestionActivity().dataManager);
                    updater.updateFavorite(podcast.isFavoris, podcast);

                    updateUi();
                }
            });

            // Must run before the updateUi at the end of onCreateView, which reads playerManager.
            bindPlayerService();

            addCategoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap loads the categories and the picker opens from onLoaded; later
                    // taps open it straight from the cached list.
                    if (allCategories == null) {

                        progressBar.setVisibility(View.VISIBLE);
                        categoriesLoader.load();

                    } else showCategoryPicker();

                }
            });

            categoryUpdater = new CategoryUpdater(getGestionActivity().dataManager);

            categoryUpdater.setListener(new CategoryUpdater.CategoryUpdateListener() {
                @Override
                public void onUpdated(Podcast p) {
                    // The updater hands back the updated podcast, which replaces the local one
                    // before redrawing.
                    podcast = p;
                    updateUi();

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(String reason) {

                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getGestionActivity(), getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                }

            });

            categoriesLoader = new CategoriesLoader(getGestionActivity().dataManager);

            categoriesLoader.setListener(new CategoriesLoader.CategoriesListener() {
                @Override
                public void onLoaded(Categories categories) {
                    // onLoaded caches the list and opens the picker at once; an error leaves
                    // allCategories null, so the next tap loads again.
                    progressBar.setVisibility(View.GONE);
                    allCategories = categories;

                    showCategoryPicker();
                }

                @Override
                public void onError(String reason) {
                    progressBar.setVisibility(View.GONE);

                    Toast.makeText(getGestionActivity(), getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                }
            });

            // Unplugging a headset or answering a call stops playback. Both receivers are registered
            // here, dropped in onPause and registered again in onResume.
            headsetReceiver = new MyReceiverHeadset();

            headsetReceiver.setOnHeadsetListener(new MyReceiverHeadset.OnHeadsetListener() {
                @Override
                public void onHeadsetUnplugged() {
                    // Either event stops playback entirely rather than pausing it.
                    playerManager.stop();
                }
            });

            getGestionActivity().registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            headsetRegistered = true;

            answerReceiver = new MyReceiverAnswer();

            answerReceiver.setListener(new MyReceiverAnswer.AnswerListener() {
                @Override
                public void onAnswer() {

                    playerManager.stop();
                }
            });

            getGestionActivity().registerReceiver(answerReceiver, new IntentFilter("android.intent.action.ANSWER"));
            answerRegistered = true;

            // Both status views start hidden and appear only through the player callbacks.
            bufferingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
        }
        // Runs on every view creation, also when the cached view is reused, so the page shows the
        // current podcast and player state.
        updateUi();
        refreshTopBar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its old parent so the next onCreateView can attach it
        // again.
        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (headsetRegistered) {
            getGestionActivity().unregisterReceiver(headsetReceiver);
        }
        headsetRegistered = false;

        if (answerRegistered) {
            getGestionActivity().unregisterReceiver(answerReceiver);
        }
        answerRegistered = false;
        if (fullscreenDialog != null) fullscreenDialog.dismiss();

        super.onPause();

        if (playerView != null) {
            playerView.onPause();
        }
    }

    /**
     * Reads playerManager.service, so playerManager must already be set by bindPlayerService. The
     * play button follows the player only while the service is bound.
     */
    private void updateUi() {
        if(playerManager.service!=null)
        {
            playerControls.setPlaying(playerManager.service.player.playing);

        }
        sinceView.bind(emission);
        backText.setText(podcast.title);
        titleText.setText(podcast.title);
        emissionTitleText.setText(emission.title);
        descriptionText.setText(emission.description);

        // An empty logo loads the grey placeholder resource itself instead of a URL.
        if (!podcast.logo.equals("")) {
            Picasso.get()
                    .load(podcast.logo)
                    .placeholder(R.mipmap.note_carre_gris)
                    .fit()
                    .centerCrop()
                    .into(logoView);
        } else {
            Picasso.get()
                    .load(R.mipmap.note_carre_gris)
                    .fit()
                    .centerCrop()
                    .into(logoView);
        }
        // The video icon, the player view, the media frame and the controls' video mode all follow
        // emission.isVideo.
        videoIcon.setVisibility(emission.isVideo ? View.VISIBLE : View.GONE);
        playerView.setVisibility(emission.isVideo ? View.VISIBLE : View.GONE);
        mediaFrame.setVisibility(emission.isVideo ? View.VISIBLE : View.GONE);
        playerControls.setVideoMode(emission.isVideo);

        // With duree 0 the bar is hidden; onProgress sets duree once the player reports a length,
        // then redraws.
        if (emission.duree == 0) seekBar.setVisibility(View.GONE);
        else {
            seekBar.setMax(emission.duree);
            seekBar.setVisibility(View.VISIBLE);
        }

        // Up to two podcast categories are shown: with one, only the first label appears, and with
        // none both are hidden.
        if (podcast.categories.length >= 1) {
            category1Text.setText(podcast.categories[0].libelle);
            category1Text.setVisibility(View.VISIBLE);
        } else category1Text.setVisibility(View.GONE);
        if (podcast.categories.length >= 2) {
            category2Text.setText(podcast.categories[1].libelle);
            category2Text.setVisibility(View.VISIBLE);
        } else category2Text.setVisibility(View.GONE);
        // An empty user-category id shows the add link; any other id shows the chosen label in its
        // place.
        if (podcast.categorie_user.id.isEmpty()) {
            addCategoryText.setVisibility(View.VISIBLE);
            customCategoryText.setVisibility(View.GONE);
        } else {
            addCategoryText.setVisibility(View.GONE);
            customCategoryText.setVisibility(View.VISIBLE);
            customCategoryText.setText(podcast.categorie_user.libelle);
        }



        followButton.setFavorite(podcast.isFavoris);
    }

    /**
     * Labels are added in the order of allCategories.categories, so the picked index maps straight
     * back to that array.
     */
    private void showCategoryPicker() {
        ArrayList<CharSequence> list = new ArrayList<>();

        for (Categorie categorie : allCategories.categories) {
            list.add(categorie.libelle);
        }
        CharSequence[] categoryItems = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getGestionActivity());
        builder.setItems(categoryItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                categoryUpdater.updateCategory(podcast, allCategories.categories[which]);
                // The progress bar stays until CategoryUpdater reports onUpdated or onError.
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onResume() {
        super.onResume();
        Log.i("MY_DEBUG", "EmisisonFragment.onResume");
        //bind service
        bindPlayerService();
        topBar.refresh();
        if (!headsetRegistered) {
            getGestionActivity().registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            headsetRegistered = true;
        }

        if (!answerRegistered) {
            getGestionActivity().registerReceiver(answerReceiver, new IntentFilter("android.intent.action.ANSWER"));
            answerRegistered = true;
        }

        // onPause dismissed the dialog but left fullscreenActive set, so the player view goes back
        // into the dialog and it is shown again.
        if (fullscreenActive) {
            // replace media view to dialog
            ((ViewGroup)playerView.getParent()).removeView(playerView);
            fullscreenDialog.addContentView(playerView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            );
            fullscreenDialog.show();
        }
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playerView != null) {
            playerView.onPause();
        }
    }

    /**
     * Called from onCreateView and from every onResume. If the shared service still holds a
     * different episode, it is stopped before this fragment's listener is installed.
     */
    void bindPlayerService() {
        playerManager = PlayerManager.getInstance(getGestionActivity());

        if (playerManager.service != null && playerManager.service.player != null
                && !playerManager.service.player.emissionId.equals(emission.id)
        ) {
            playerManager.stop();
        }
        playerManager.setListener(new PlayerManager.PlayerListener() {
            @Override
            public void onPlay() {
                // The manager's play signal starts this fragment's own podcast and emission.
                startPlayback();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onProgress(long length, long position) {
                // Times arrive in milliseconds and are cut to whole seconds. Example: length
                // 183500 and position 61200 give 183 and 61. If duree was 0, it becomes 183, the
                // countdown is recomputed and updateUi shows the bar with max 183; then the thumb
                // moves to 61.
                length = length / 1000;
                position = position / 1000;
                // duree and its countdown are rewritten only when the length is positive and
                // changed, so updateUi does not run on every tick.
                if (length > 0) {
                    if (emission.duree != length) {
                        emission.duree = length;
                        emission.duree_countdown.calculateCountDownForNbSec(length);
                        updateUi();
                    }
                }

                // The bar moves only while the user is not dragging and the position fits within
                // the bar's maximum.
                if (!seeking) if (position <= seekBar.getMax()) seekBar.setProgress(position);
            }

            public void onVideoReady() {
                if(emission.isVideo)
                {
                    playerView.setPlayer(playerManager.service.player.exoPlayer);

                }
            }

            public void onBuffering(int percent) {
                Log.i("DEBUG","value_buffering="+percent);
                errorText.setVisibility(View.GONE);
                // Example: 30 shows the buffering view, while 50 or more hides it; the error text
                // is hidden in both cases.
                if(percent>=50)
                {
                    bufferingView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                }

                else { bufferingView.setVisibility(View.VISIBLE); }
            }

            @Override
            public void onError(String message) {
                // An error replaces the buffering view with the error text; a later buffering
                // report hides the text again.
                bufferingView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStateChanged(String state, boolean playing) {


            }

            @Override
            public void onEmissionChanged(Podcast podcast, Emission emission ) {
                // Inside this callback, emission and podcast are the parameters; the fragment's
                // own episode is EmissionFragment.this.emission.
                if (playerManager != null && playerManager.service!=null && playerManager.service.player!=null){
                        // Either a different id or a different downloaded file name counts as
                        // another episode, so the same episode id with another file is restarted
                        // too.
                        if (
                                 !emission.id.equals(EmissionFragment.this.emission.id)
                                        || !emission.file_name_downloaded.equals(EmissionFragment.this.emission.file_name_downloaded)
                        ) {
                            // another emission is loaded: stop it and play this one
                            playerManager.stop();
                            startPlayback();
                        } else if (emission.isVideo) {
                            //keep the UI updated with the player
                            playerView.setPlayer(playerManager.service.player.exoPlayer);
                        }
                        // After either branch, video mode follows the reported episode and the
                        // play button follows the player.
                        playerControls.setVideoMode(emission.isVideo);
                        playerControls.setPlaying(playerManager.service.player.playing);

                    }
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onServiceStopped() {
                Log.e("DEBUG","OnPlayerServiceStopListener");
                // For a video, playback is started again and paused at once, so the view gets the
                // player back while staying paused; audio episodes are left stopped.
                if(emission.isVideo){
                   startPlayback();
                    bufferingView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);

                    try
                    {

                        playerManager.pause();
                    } catch (Exception e) {

                        Toast.makeText(getGestionActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }

            }



        });

    }

    private void setupVideo() { }
}
