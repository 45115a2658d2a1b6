/*
 * Shows one podcast: a header with its details, a list of its emissions with sorting, following
 * and downloads, and a bar for whatever the shared player is playing. The podcast arrives as JSON
 * in the fragment arguments and is parsed once, when the view is first built. PodcastLoader then
 * fetches page 1 for the same id; its first result replaces the podcast field, is handed to
 * EmissionsAdapter and is drawn by showPodcast. The loader callback, the follow button and
 * emission clicks all read or replace that field. On every onCreateView, refreshAll rebinds the
 * player listener, refreshes the top bar, reloads the podcast and resets the adapter's podcast.
 */
package app.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.Podcasts;
import fun.fenralio.utils.PlayerManager;

import api.FavoriteUpdater;
import api.PodcastLoader;
import app.gestion.EmissionsAdapter;
import json.JsonParser;
import app.promo.ThemeUtils;
import widget.FollowButton;
import widget.TopBarMenu;

public class PodcastFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TopBarMenu topBar;
    /**
     * The podcast currently shown. The loader's first result replaces it, and the follow toggle
     * changes it in place.
     */
    public Podcast podcast;
    RoundedImageView logoView;
    ImageView videoIcon;
    TextView titleView;
    TextView favoritesView;
    TextView viewsView;
    TextView podcastsCountView;
    TextView newPodcastsView;
    TextView categoriesView;
    TextView languageView;
    TextView sortByTimeView;
    TextView sortByPopularityView;
    TextView descriptionView;
    TextView playingView;
    LinearLayout newPodcastsLayout;
    LinearLayout backLayout;
    LinearLayout playingLayout;
    FollowButton followButton;
    /**
     * The shared player, taken in bindPlayer; this screen reacts only to emission changes.
     */
    PlayerManager playerManager;
    public PodcastLoader podcastLoader;
    public EmissionsAdapter emissionAdapter;


    /**
     * Each call replaces the listeners of the shared PlayerManager instance by this screen's, and
     * refreshAll calls this on every onCreateView.
     */
    private void bindPlayer() {
        //Connect to player
        playerManager = PlayerManager.getInstance(getMainActivity());
        // Only onEmissionChanged does anything here. The other callbacks are empty, so play state,
        // progress and errors are not shown on this screen.
        playerManager.setListener(new PlayerManager.PlayerListener() {

            @Override
            public void onEmissionChanged(final Podcast podcast, final Emission emission) {
                // The podcast and emission here come from the player and may not be this screen's
                // podcast, so a tap opens the emission screen of whatever is playing.
                playingLayout.setVisibility(View.VISIBLE);
                playingView.setText(emission.title);
                playingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getMainActivity().showEmissionFragment(podcast, emission);
                    }
                });
            }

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
            public void onBuffering(int percent) {
            }

            @Override
            public void onProgress(long length, long position) {
            }

            @Override
            public void onVideoReady() {
            }

            @Override
            public void onStateChanged(String state, boolean playing) {
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onServiceStopped() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Redraws every header view from the podcast field. It runs after the first parse, after each
     * load and after each follow toggle, so each optional row is set to visible or gone every
     * time; otherwise a row hidden earlier would stay hidden after new data arrives.
     */
    private void showPodcast() {
        //Update user interface
        if (!podcast.logo.equals("")) {
            // An empty logo string loads the bundled grey square directly instead of a URL; a real
            // URL uses that square only as a placeholder.
            Picasso.get().load(podcast.logo).placeholder(R.mipmap.note_carre_gris).fit().centerCrop().into(logoView);
        } else {
            Picasso.get().load(R.mipmap.note_carre_gris).fit().centerCrop().into(logoView);
        }
        videoIcon.setVisibility(podcast.isVideo ? View.VISIBLE : View.GONE);
        titleView.setText(podcast.title);
        favoritesView.setText(String.valueOf(podcast.nbFavoris));
        viewsView.setText(String.valueOf(podcast.nbVisionnage));

        // Counts are turned into strings before formatting; for example, a ttEmissions of 12 is
        // passed as "12" into the nb_podcasts format.
        podcastsCountView.setText(getMainActivity().getString(R.string.nb_podcasts, String.valueOf(podcast.ttEmissions)));
        // The new-emissions row appears only for a positive count; zero or below hides it.
        if (podcast.ttNewEmissions > 0) {
            newPodcastsLayout.setVisibility(View.VISIBLE);
            newPodcastsView.setText(getMainActivity().getString(R.string.new_podcasts, String.valueOf(podcast.ttNewEmissions)));
        } else {
            newPodcastsLayout.setVisibility(View.GONE);
        }
        // An empty category list hides the row. Otherwise the entries are joined by their string
        // forms with ", ", so two categories give "A, B".
        if (podcast.getListCategorie().size() == 0) {
            categoriesView.setVisibility(View.GONE);
        } else {
            categoriesView.setVisibility(View.VISIBLE);
            categoriesView.setText(TextUtils.join(", ", podcast.getListCategorie()));
        }
        languageView.setText(podcast.langue.libelle);
        if (podcast.description.isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(podcast.description);
        }
        followButton.setFavorite(podcast.isFavoris);
    }

    public GestionActivity getMainActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * Passes the current podcast to the adapter at once, without waiting for page 1; when the page
     * arrives, the callback passes the fetched podcast again.
     */
    public void refreshAll() {
        bindPlayer();
        topBar.refresh();
        podcastLoader.loadPage(1);
        emissionAdapter.setPodcast(podcast);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_podcast, parentViewGroup, false);
            recyclerView = rootView.findViewById(R.id.rv_list);
            ThemeUtils.apply(rootView, getMainActivity().getAppTheme());
            topBar = new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getMainActivity(), TopBarMenu.Mode.LIST);

            //Load Podcast from argument
            podcast = new JsonParser().parse(getArguments().getString("OBJ_PODCAST"), Podcast.class);

            //Bind UI component
            followButton = new FollowButton(rootView.findViewById(R.id.bt_follow), getMainActivity());
            playingLayout = rootView.findViewById(R.id.ll_playing);
            playingView = rootView.findViewById(R.id.tv_playing);
            swipeRefresh = rootView.findViewById(R.id.swipe);
            logoView = rootView.findViewById(R.id.logo);
            videoIcon = rootView.findViewById(R.id.iv_is_video);
            sortByPopularityView = rootView.findViewById(R.id.tv_sort_by_popularity);
            titleView = rootView.findViewById(R.id.titre);
            favoritesView = rootView.findViewById(R.id.nb_favoris);
            sortByTimeView = rootView.findViewById(R.id.tv_sort_by_time);
            viewsView = rootView.findViewById(R.id.nb_visionnage);
            podcastsCountView = rootView.findViewById(R.id.nb_podcasts);
            newPodcastsLayout = rootView.findViewById(R.id.ll_podcasts_new);
            newPodcastsView = rootView.findViewById(R.id.nb_podcasts_new);
            categoriesView = rootView.findViewById(R.id.categories);
            languageView = rootView.findViewById(R.id.tv_langue);
            descriptionView = rootView.findViewById(R.id.tv_description);
            backLayout = rootView.findViewById(R.id.ll_back);

            titleView.setTypeface(getMainActivity().getAppTheme().getTypeface());
            favoritesView.setTypeface(getMainActivity().getAppTheme().getTypeface());
            viewsView.setTypeface(getMainActivity().getAppTheme().getTypeface());
            languageView.setTypeface(getMainActivity().getAppTheme().getTypeface());

            //Configure listener
            emissionAdapter = new EmissionsAdapter(recyclerView, getMainActivity(), swipeRefresh, podcast, rootView.findViewById(R.id.progress_bar));
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads only the emission list; the header changes only
                    // through podcastLoader or the follow button.
                    emissionAdapter.refresh();
                }
            });
            recyclerView.setAdapter(emissionAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getMainActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pull-to-refresh only when the list is scrolled to the top
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    // Example: a first visible row at top -50 disables the swipe until the list is
                    // back at the top.
                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            // Back always opens the home screen, whichever screen opened this one.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().showHomeFragment();
                }
            });

            // Draws the header from the argument data at once, before the loader has fetched
            // anything.
            showPodcast();
            // The loader is bound to this podcast's id, so later loads fetch the same podcast even
            // after the field has been replaced.
            podcastLoader = new PodcastLoader(getMainActivity().dataManager, getMainActivity().appConfig, getMainActivity().startDate, podcast.id);
            podcastLoader.setCallback(new PodcastLoader.PodcastLoadCallback() {
                @Override
                public void onPodcastsLoaded(Podcasts result) {
                    try {
                        // An empty result keeps the current podcast; with one or more results,
                        // only the first is used.
                        if (result.podcasts.size() >= 1) {
                            podcast = result.podcasts.get(0);
                        }
                        emissionAdapter.setPodcast(podcast);
                        showPodcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getMainActivity(), getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLoadError(String message) {
                    Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });

            followButton.setOnFollowClickListener(new FollowButton.FollowClickListener() {
                @Override
                public void onClick() {
                    // The toggle is applied locally before the server update, so the header
                    // changes at once. Example: with nbFavoris at 5 and the podcast not followed,
                    // a click makes it followed with 6, and a second click returns it to 5.
                    podcast.isFavoris = !podcast.isFavoris;
                    if (podcast.isFavoris) {
                        podcast.nbFavoris = podcast.nbFavoris + 1;
                    } else {
                        podcast.nbFavoris = podcast.nbFavoris - 1;
                    }
                    // A new updater is made for each click. No callback is passed, so the header
                    // shows only the local toggle.
                    FavoriteUpdater favoriteUpdater = new FavoriteUpdater(getMainActivity().dataManager);
                    favoriteUpdater.updateFavorite(podcast.isFavoris, podcast);
                    showPodcast();
                }
            });
            emissionAdapter.setListener(new EmissionsAdapter.EmissionListener() {
                @Override
                public void onDownloadRequested(Podcast podcast, Emission emission) {
                    // Downloads use the podcast that the adapter passes in, while emission clicks
                    // below use this fragment's current podcast field.
                    getMainActivity().downloadServiceManager.download(podcast, emission);
                }

                @Override
                public void onEmissionClicked(Emission emission) {
                    getMainActivity().showEmissionFragment(podcast, emission);
                }
            });
            sortByPopularityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sort flag lives on the adapter's loader, so it is set before refresh so
                    // that the reload uses the new order. The selected label turns blue and the
                    // other turns grey.
                    emissionAdapter.emissionsLoader.byPopularity = true;
                    emissionAdapter.refresh();
                    sortByPopularityView.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.bleu));
                    sortByTimeView.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.gris_sort_emissions_unselected));
                }
            });
            sortByTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the popularity handler: clearing the flag sorts by time.
                    emissionAdapter.emissionsLoader.byPopularity = false;
                    emissionAdapter.refresh();
                    sortByTimeView.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.bleu));
                    sortByPopularityView.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.gris_sort_emissions_unselected));
                }
            });
            // Hidden until the player reports an emission change.
            playingLayout.setVisibility(View.GONE);
        }

        // Runs on every onCreateView, including when the cached view is reused, so each return
        // reloads page 1 and rebinds the player.
        refreshAll();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached view from its old parent so the next onCreateView can return it
        // again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the top bar is refreshed on resume; data reloads come from refreshAll in
        // onCreateView.
        topBar.refresh();
    }

}
