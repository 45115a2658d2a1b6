package fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcast;

import app.gestion.CategoriesAdapter;
import app.gestion.PodcastListAdapter;
import app.promo.ThemeUtils;
import widget.TopBarMenu;

/**
 * Search screen: a text field and a row of categories above a podcast list. Typed text and a
 * tapped category narrow the list. Like HomeFragment, the view tree is built once and kept in
 * rootView.
 */
public class SearchFragment extends Fragment {

    View rootView;
    EditText searchInput;
    RecyclerView categoriesView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TopBarMenu topBar;
    public CategoriesAdapter categoriesAdapter;
    public PodcastListAdapter podcastAdapter;

    public GestionActivity getMainActivity() {
        // Null while the fragment is detached. The cast assumes GestionActivity is the host.
        return (GestionActivity) getActivity();
    }

    /**
     * Called by GestionActivity when the screen is asked for while already shown: the bar is
     * marked again and the list reloads from page 1 with the current text and category.
     */
    public void refresh() {
        // topBar and podcastAdapter exist only after the first onCreateView; a call before that
        // throws.
        topBar.refresh();
        podcastAdapter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        // The tree, its adapters and its listeners are built only on the first call. Later calls
        // hand back the same tree, so the list, the typed text and the chosen category survive.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_search, parentViewGroup, false);
            // Runs before any list cell exists; the adapters theme their own cells.
            ThemeUtils.apply(rootView, getMainActivity().getAppTheme());
            topBar = new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getMainActivity(), TopBarMenu.Mode.LIST);
            searchInput = rootView.findViewById(R.id.et_search);
            categoriesView = rootView.findViewById(R.id.rv_categories);
            recyclerView = rootView.findViewById(R.id.rv_list);
            swipeRefresh = rootView.findViewById(R.id.swipe);

            //Categories: a short vertical list above the podcasts
            categoriesAdapter = new CategoriesAdapter(getMainActivity(), rootView.findViewById(R.id.pb_categories));
            categoriesView.setAdapter(categoriesAdapter);
            categoriesView.setLayoutManager(new LinearLayoutManager(getMainActivity()));
            categoriesAdapter.setListener(new CategoriesAdapter.CategoryClickListener() {
                @Override
                public void onCategoryClick(Categorie category) {
                    // The filter is only stored by the adapter; refresh reloads with it.
                    podcastAdapter.filterByCategory(category);
                    podcastAdapter.refresh();
                }
            });

            //Podcasts
            podcastAdapter = new PodcastListAdapter(recyclerView, getMainActivity(), swipeRefresh, "", rootView.findViewById(R.id.tv_no_podcast), rootView.findViewById(R.id.progress_bar), false);
            // The last color is given twice; the spinner cycles through all four entries.
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    podcastAdapter.refresh();
                }
            });
            recyclerView.setAdapter(podcastAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getMainActivity()));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pull-to-refresh only when the list is scrolled to the top
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    // A first row with a negative top is partly scrolled off, and a pull there
                    // would refresh mid-list. An empty list counts as being at the top.
                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                }
            });
            podcastAdapter.setListener(new PodcastListAdapter.PodcastListener() {
                @Override
                public void onPodcastSelected(Podcast podcast) {
                    getMainActivity().showPodcastFragment(podcast);
                }
            });

            // Each change of the text searches again with the whole text.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Also fires when the text is set by code, not only when typed.
                    podcastAdapter.search(s.toString());
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The kept rootView must leave its old parent before onCreateView hands it back.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marked again on every return to the screen, since onCreateView may hand back the kept
        // tree without building a new bar.
        topBar.refresh();
    }
}
