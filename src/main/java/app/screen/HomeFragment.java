/*
 * Builds the home screen once, then returns that same view on every later onCreateView. The screen
 * has a themed podcast list, a top bar, a player bar and pull-to-refresh. The list adapter does
 * the loading: the swipe gesture calls it, and a scroll listener turns the swipe on or off.
 * Choosing a podcast goes to the hosting GestionActivity, which opens that podcast's screen.
 * onDestroyView detaches the cached view so it can be attached again, and onResume refreshes both
 * bars.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Podcast;

import app.gestion.PodcastListAdapter;
import app.promo.ThemeUtils;
import widget.PlayerBottomBar;
import widget.TopBarMenu;

public class HomeFragment extends Fragment {

    /**
     * Inflated once and kept for the life of the fragment instance, so the views, the adapter and
     * the listeners survive each time the view is destroyed and created again.
     */
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TopBarMenu topBar;
    PlayerBottomBar playerBar;
    public PodcastListAdapter podcastAdapter;


    /**
     * The host is cast without a check, so this fragment must be attached to a GestionActivity.
     */
    public GestionActivity getMainActivity() {
        return (GestionActivity) getActivity();
    }

    public void refreshTopBar() {
        topBar.refresh();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_home, parentViewGroup, false);
            recyclerView = rootView.findViewById(R.id.rv_list);
            ThemeUtils.apply(rootView, getMainActivity().getAppTheme());
            topBar = new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getMainActivity(), TopBarMenu.Mode.LIST);
            swipeRefresh = rootView.findViewById(R.id.swipe);
            playerBar = new PlayerBottomBar(rootView.findViewById(R.id.player_bottom_bar), getMainActivity());

            //Configure listener
            podcastAdapter = new PodcastListAdapter(recyclerView, getMainActivity(), swipeRefresh, "", rootView.findViewById(R.id.tv_no_podcast), rootView.findViewById(R.id.progress_bar), false);
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    podcastAdapter.refresh();
                }
            });
            recyclerView.setAdapter(podcastAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getMainActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pull-to-refresh only when the list is scrolled to the top
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    // Example: if the first visible row is scrolled up by 30 pixels, its top is
                    // -30 and the swipe is disabled. With no rows the top counts as 0 and the
                    // swipe stays enabled.
                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            podcastAdapter.setListener(new PodcastListAdapter.PodcastListener() {
                @Override
                public void onPodcastSelected(Podcast podcast) {
                    getMainActivity().showPodcastFragment(podcast);
                }
            });

            // Here the top bar is refreshed only when the view is first built; onResume refreshes
            // it on every return.
            refreshTopBar();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A View may have only one parent, so the cached rootView is removed from its old
        // container before it can be attached to a new one.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        topBar.refresh();
        playerBar.refresh();
    }

}
