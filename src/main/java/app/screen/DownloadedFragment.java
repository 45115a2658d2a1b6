/*
 * Screen listing downloaded episodes: a DownloadsAdapter fills the RecyclerView and is reloaded on
 * every onCreateView and on each pull-to-refresh. Picking an episode asks the hosting
 * GestionActivity to open it, and any change in downloads refreshes the top bar. The view tree and
 * adapter are created once and kept across view recreation, and onDestroyView only detaches the
 * cached root from its parent.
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

import app.gestion.DownloadsAdapter;
import app.promo.ThemeUtils;
import widget.TopBarMenu;
import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

public class DownloadedFragment extends Fragment{

    /**
     * Null until the first onCreateView builds it.
     */
    public DownloadsAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;

    View rootView;
    TopBarMenu topBar;
    public GestionActivity getGestionActivity()
    {
        return (GestionActivity) getActivity();
    }

    /**
     * Needs onCreateView to have run first, since topBar and adapter are both created there.
     */
    public void refreshAll() {
        topBar.refresh();
        adapter.reload();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);

            recyclerView= rootView.findViewById(R.id.rv_list);
            ThemeUtils.apply(rootView, getGestionActivity().getAppTheme());

            topBar =new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), TopBarMenu.Mode.DOWNLOAD);

            swipeLayout = rootView.findViewById(R.id.swipe);

            adapter=new DownloadsAdapter(getGestionActivity(), swipeLayout,rootView.findViewById(R.id.tv_no_podcast), recyclerView);

            swipeLayout.setColorSchemeResources(
                    android.R.color.holo_blue_dark,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light);

            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    adapter.reload();
                }
            });

            recyclerView.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getGestionActivity());
            recyclerView.setLayoutManager(layoutManager);

            // only allow pull-to-refresh while the list is scrolled to its top
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView,dx, dy);
                    // Example: a first row whose top is at -40 px means the list is scrolled down,
                    // so refresh is disabled. A top of 0, or an empty list, counts as 0 and
                    // enables it.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    swipeLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            // Selection is routed to the activity, while onDownloadsChanged only refreshes the top
            // bar and leaves the list as it is.
            adapter.setListener(new DownloadsAdapter.DownloadListener() {
                @Override
                public void onEmissionSelected(Podcast podcast, Emission emission) {
                    getGestionActivity().showEmissionFragment(podcast,emission);
                }
                @Override
                public void onDownloadsChanged() {
                    topBar.refresh();
                }
            });
        }
        // Runs on every view creation, so returning to this screen reloads the list even when the
        // cached view is reused.
        refreshAll();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The cached root keeps its old parent after the fragment's view is torn down; removing it
        // lets the next onCreateView hand the same view to a new container without an
        // IllegalStateException.
        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        topBar.refresh();
    }
}
