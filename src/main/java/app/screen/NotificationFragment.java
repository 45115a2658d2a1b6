/*
 * Shows a themed podcast list with a settings-mode top bar and pull-to-refresh, building the view
 * once and reusing it afterwards. This adapter is built with its last flag set to true, where the
 * home list uses false. refresh updates the top bar and reloads the adapter. onCreateView and
 * onResume both call it, while the swipe gesture reloads only the adapter. Selecting a podcast
 * asks the hosting GestionActivity to show that podcast.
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
import widget.TopBarMenu;

public class NotificationFragment extends Fragment {

    /**
     * Kept across view recreations; it is null only before the first onCreateView.
     */
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TopBarMenu topBar;
    public PodcastListAdapter podcastAdapter;

    public GestionActivity getMainActivity() {
        return (GestionActivity) getActivity();
    }


    /**
     * onCreateView must have run first, because topBar and podcastAdapter are created there.
     */
    public void refresh() {
        topBar.refresh();
        podcastAdapter.refresh();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_notif, parentViewGroup, false);
            recyclerView = rootView.findViewById(R.id.rv_list);
            ThemeUtils.apply(rootView, getMainActivity().getAppTheme());
            topBar = new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getMainActivity(), TopBarMenu.Mode.SETTING);
            swipeRefresh = rootView.findViewById(R.id.swipe);

            podcastAdapter = new PodcastListAdapter(recyclerView, getMainActivity(), swipeRefresh, "", rootView.findViewById(R.id.tv_no_podcast), rootView.findViewById(R.id.progress_bar), true);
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
                    // A first visible row with its top at -12 disables the swipe. A top of 0, or
                    // an empty list, enables it again.
                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            podcastAdapter.setListener(new PodcastListAdapter.PodcastListener() {
                @Override
                public void onPodcastSelected(Podcast podcast) {
                    // Navigation is left to the activity; this fragment keeps no selection state.
                    getMainActivity().showPodcastFragment(podcast);
                }
            });
        }
        // Runs on every onCreateView, not only the first. onResume also calls refresh; the adapter
        // skips a refresh while a load (the first page included) is running.
        refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching lets the next onCreateView return and attach the same rootView again, since a
        // View cannot have two parents.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only when the view is rebuilt.
        refresh();
    }

}
