/*
 * Lists podcasts in a RecyclerView with endless scrolling, pulling pages from a PodcastLoader and
 * mixing in ad cells through the AdAwareAdapter base. The constructor requests page 1. After that,
 * binding the last row requests the next page, while refresh and search restart from page 1 and
 * scroll to the top. Every request is sent with the loading flag set and the page counter
 * advanced. The loader callback clears items when a first page arrives, appends later pages and
 * marks the end when a page comes back empty. Cells show counts, categories and a logo, and let
 * the user toggle favorite or notification state or open a podcast through the PodcastListener.
 */
package app.gestion;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.Podcasts;

import java.util.ArrayList;
import java.util.List;

import api.PodcastLoader;
import api.FavoriteUpdater;
import api.NotifSaver;

import helper.AppTheme;
import app.promo.ThemeUtils;
import util.AdLinkProvider;

import ads.AdAwareAdapter;
import ads.AdMobViewHolder;
import ads.AdViewHolder;
import ads.NativeAdViewHolder;

public class PodcastListAdapter extends AdAwareAdapter {

    /**
     * Holds the search query and category used for every page request.
     */
    public PodcastLoader loader;
    GestionActivity activity;
    /**
     * When true, the loader is put in compact mode and cells show the notification button instead
     * of the favorite and view counters.
     */
    boolean compact;
    RecyclerView recyclerView;
    AppTheme appTheme;
    /**
     * Number of the next page to request. It is incremented right after each loadPage call, so
     * while a request for page n is in flight it holds n + 1.
     */
    int page = 1;
    /**
     * Set once a page comes back empty; it stops scroll-triggered loading until refresh resets it.
     */
    boolean noMoreItems = false;
    /**
     * Allows only one request at a time. It is set when the first page, a scroll or a refresh
     * request is sent and cleared by either callback.
     */
    boolean loading = false;
    SwipeRefreshLayout refreshLayout;
    /**
     * Used without a null check when a cell is tapped, so it must be set before the list can be
     * clicked.
     */
    PodcastListener listener = null;
    /**
     * Shown only for scroll-triggered page loads; both callbacks hide it.
     */
    ProgressBar loadingBar;

    public PodcastListAdapter(RecyclerView recyclerView, final GestionActivity activity, SwipeRefreshLayout refreshLayout, String query, final TextView emptyView, final ProgressBar loadingBar, boolean compact) {
        super(activity.appConfig.getContext(), recyclerView);
        this.compact = compact;
        this.recyclerView = recyclerView;
        this.loadingBar = loadingBar;
        // The empty view stays hidden until the first answer or error arrives.
        emptyView.setVisibility(View.GONE);

        this.appTheme = activity.getAppTheme();
        this.activity = activity;
        this.refreshLayout = refreshLayout;

        this.items = new ArrayList<>(0);

        loadingBar.setVisibility(View.GONE);

        // The loader gets the data manager, config, start date and initial query from the
        // activity; the callback below is where its results and errors reach the list.
        loader = new PodcastLoader(activity.dataManager, activity.appConfig, activity.startDate, query);
        loader.setCallback(new PodcastLoader.PodcastLoadCallback() {
            @Override
            public void onPodcastsLoaded(Podcasts podcasts) {
                try {
                    Log.i("DEBUG", String.valueOf(podcasts.podcasts.size()) + " podcast reçus");
                    loading = false;
                    // page is 2 only when the answer is for page 1, since it was incremented after
                    // loadPage(1), so a first load or a refresh replaces the list instead of
                    // extending it. Example: refresh requests page 1 and sets page to 2, and that
                    // answer clears items; a scroll then requests page 2 and sets page to 3, and
                    // that answer is appended.
                    if (page == 2) {
                        items.clear();
                    }
                    appendPodcasts(podcasts.podcasts);

                    refreshLayout.setRefreshing(false);

                    if (podcasts.podcasts.isEmpty()) {
                        noMoreItems = true;
                    }

                    // updateLayout is called only after a first page, not after later ones.
                    if (page == 2) {
                        updateLayout(true);
                    }

                    // Checked after appending, so an empty first page shows the empty view while
                    // an empty later page leaves the filled list visible.
                    if (items.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                }
                // Outside the try, so the bottom bar hides even when handling the result throws.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadError(String errorMessage) {
                // Shown only over an empty list.
                if (items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Clearing the flag lets a later scroll or refresh send the failed page again.
                loading = false;
                // Steps the counter back to the page that failed. Example: a scroll requests page
                // 3 and sets page to 4; on error page returns to 3, so the next attempt asks for
                // page 3 again.
                page--;
                refreshLayout.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);

                Log.e("DEBUG", "WrapperPodcast.OnEvent:" + errorMessage);
                Toast.makeText(activity, activity.getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
            }
        });

        // Compact mode is passed to the loader only when requested; otherwise the loader's own
        // default stands.
        if (compact) {
            loader.setCompact(true);
        }
        // The first request is sent at construction, with the refresh spinner showing; page
        // becomes 2.
        loading = true;
        loader.loadPage(page++);
        this.refreshLayout.setRefreshing(true);
    }

    /**
     * An empty page marks the end of the data; the list is redrawn whether or not anything was
     * added.
     */
    private void appendPodcasts(List<Podcast> podcasts) {
        if (podcasts.isEmpty()) {
            noMoreItems = true;
        } else {
            items.addAll(podcasts);
        }
        notifyDataSetChanged();
    }

    @Override
    public View createAdMobCell(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads_admob, parent, false);
    }

    @Override
    public View createAdCell(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads, parent, false);
    }

    @Override
    public View createNativeAdCell(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads, parent, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Podcast entries get type 0, built and bound as PodcastHolder; ad entries keep the base class
     * type.
     */
    @Override
    public int getItemViewType(int position)
    {
        int type = super.getItemViewType(position);
        if(!items.get(position).isAd())
        {
            type = 0;
        }
        return type;
    }

    @Override
    public AdViewHolder createAdMobHolder(View view, int i) {
        return new PodcastAdMobHolder(view, i);
    }

    @Override
    public AdViewHolder createNativeAdHolder(View view, int i) {
        return new PodcastNativeAdHolder(view, i);
    }

    /**
     * A fallback ad uses the same holder as a native ad.
     */
    @Override
    public AdViewHolder createFallbackAdHolder(View view, int i) {
        return new PodcastNativeAdHolder(view, i);
    }

    /**
     * Binding the last row triggers the next page load. The guard lets only one request run at a
     * time and sends none after an empty page. The base binding runs first for every holder, and
     * exceptions are printed rather than rethrown.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {

            if (position == getItemCount() - 1) { //chargement de la page suivante
                // Example: with 20 rows and page at 2, binding row 19 requests page 2, sets page
                // to 3 and shows both spinners; later binds of row 19 do nothing until a callback
                // clears loading.
                if (!loading && !noMoreItems) {
                    loading = true;
                    loader.loadPage(page++);
                    refreshLayout.setRefreshing(true);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
            if (holder.getItemViewType() == 0) {
                PodcastHolder podcastHolder = (PodcastHolder) holder;
                Podcast podcast = (Podcast)  items.get(position);
                podcastHolder.bind(podcast);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad types keep the base holder; type 0 replaces it with a row inflated from cell_podcast.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if(viewType == 0)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_podcast, parent, false);
            holder = new PodcastHolder(view);
        }
        return holder;
    }

    /**
     * Ignored while any request is in flight. Items are not cleared here: the old rows stay until
     * the page 1 answer arrives and replaces them.
     */
    public void refresh() {
        if (!loading) {
            refreshLayout.setRefreshing(true);
            page = 1;
            noMoreItems = false;
            loading = true;
            loader.loadPage(page++);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The query is stored on the loader first, so the page 1 request made by refresh uses it; if a
     * request is already running, refresh sends nothing and the new query applies from the next
     * request.
     */
    public void search(String query) {
        loader.setSearchQuery(query);
        refresh();
    }

    /**
     * Only stores the category on the loader; no request is sent, so the list changes on the next
     * refresh or page load.
     */
    public void filterByCategory(Categorie categorie) {
        loader.setCategory(categorie);
    }

    public void setListener(PodcastListener listener) {
        this.listener = listener;
    }

    /**
     * Native ad row from the cell_ads layout; load runs in the constructor, and a failure is shown
     * in a toast instead of being thrown.
     */
    public class PodcastNativeAdHolder extends NativeAdViewHolder {
        public PodcastNativeAdHolder(View cellView, int position) {
            super(activity, cellView, new AdLinkProvider(activity, activity.appConfig.getUserId(activity), activity.getString(R.string.link_api_gestion_app)),
                    cellView.findViewById(R.id.native_icon_image),
                    null,
                    cellView.findViewById(R.id.tv_titre),
                    cellView.findViewById(R.id.tv_description),
                    cellView.findViewById(R.id.tv_sponsored),
                    cellView.findViewById(R.id.native_ad_call_to_action),
                    cellView.findViewById(R.id.rl_view),
                    cellView.findViewById(R.id.rl_image)

            );

            try {
                load(position, activity.getAppTheme());
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * Supplies the app's name and launcher icon to the native ad holder.
         */
        @Override
        public String getAppName() {
            return activity.getString(R.string.app_name);
        }

        @Override
        public int getIconResId() {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * AdMob row from the cell_ads_admob layout; load runs in the constructor, and a failure is
     * shown in a toast instead of being thrown.
     */
    public class PodcastAdMobHolder extends AdMobViewHolder {
        public PodcastAdMobHolder(View cellView, int position) {
            super(activity, cellView,
                    cellView.findViewById(R.id.native_icon_image),
                    cellView.findViewById(R.id.tv_titre),
                    cellView.findViewById(R.id.tv_description),
                    cellView.findViewById(R.id.tv_sponsored),
                    cellView.findViewById(R.id.native_ad_call_to_action),
                    null,
                    cellView.findViewById(R.id.una)
            );

            try {
                load(position, activity.getAppTheme());
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host screen to open a tapped podcast.
     */
    public interface PodcastListener {
        void onPodcastSelected(Podcast podcast);
    }

    /**
     * One podcast row. The controls it shows are fixed at construction by compact: compact rows
     * show the notification button and hide the favorite and views block, full rows do the
     * reverse.
     */
    private class PodcastHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout newPodcastsLayout;
        LinearLayout favoriteReadLayout;
        LinearLayout favoritesLayout;
        TextView titleView;
        TextView podcastsCountView;
        TextView newPodcastsCountView;
        TextView categoriesView;
        TextView viewsCountView;
        ImageView favoriteIcon;
        RoundedImageView logoView;
        TextView favoritesCountView;
        TextView notifView;

        public PodcastHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.favoritesLayout = itemView.findViewById(R.id.ll_favoris);
            this.newPodcastsLayout = itemView.findViewById(R.id.ll_podcasts_new);
            this.logoView = itemView.findViewById(R.id.logo);
            this.favoriteIcon = itemView.findViewById(R.id.img_favoris);
            this.titleView = itemView.findViewById(R.id.titre);
            this.categoriesView = itemView.findViewById(R.id.categories);
            this.favoritesCountView = itemView.findViewById(R.id.nb_favoris);
            this.viewsCountView = itemView.findViewById(R.id.nb_visionnage);
            this.newPodcastsCountView = itemView.findViewById(R.id.nb_podcasts_new);
            this.podcastsCountView = itemView.findViewById(R.id.nb_podcasts);
            this.favoriteReadLayout = itemView.findViewById(R.id.ll_fav_read);
            this.notifView = itemView.findViewById(R.id.tv_notif);

            // The theme is applied to the whole cell, then its typeface is set again on the title
            // and both counters.
            ThemeUtils.apply(itemView, appTheme);

            this.titleView.setTypeface(appTheme.getTypeface());
            this.favoritesCountView.setTypeface(appTheme.getTypeface());
            this.viewsCountView.setTypeface(appTheme.getTypeface());

            if(compact)
            {
                this.favoriteReadLayout.setVisibility(View.GONE);
            }
            else
            {
                this.notifView.setVisibility(View.GONE);
            }
        }

        /**
         * Fills every view from the podcast and sets new click listeners on each call, since a
         * recycled holder may still carry listeners for an earlier podcast. An exception is
         * printed and skips the remaining binding steps.
         */
        public void bind(final Podcast podcast) {
            try {
                titleView.setText(podcast.title);

                List<Categorie> categories = podcast.getListCategorie();
                if (categories.isEmpty()) {
                    categoriesView.setVisibility(View.GONE);
                } else {
                    categoriesView.setVisibility(View.VISIBLE);
                    // TextUtils.join uses each category's toString, so two categories print as
                    // their two strings separated by a comma and a space.
                    categoriesView.setText(TextUtils.join(", ", categories));
                }

                podcastsCountView.setText(activity.getString(R.string.nb_podcasts, String.valueOf(podcast.ttEmissions)));
                // The count text is always set but shown only when the total is above zero.
                podcastsCountView.setVisibility(podcast.ttEmissions > 0 ? View.VISIBLE : View.GONE);

                if (podcast.ttNewEmissions > 0) {
                    newPodcastsLayout.setVisibility(View.VISIBLE);
                    newPodcastsCountView.setText(activity.getString(R.string.new_podcasts, String.valueOf(podcast.ttNewEmissions)));
                } else {
                    newPodcastsLayout.setVisibility(View.GONE);
                }

                viewsCountView.setText(String.valueOf(podcast.nbVisionnage));
                favoritesCountView.setText(String.valueOf(podcast.nbFavoris));

                // A favorite gets a blue heart and blue count; any other podcast gets grey ones.
                if (podcast.isFavoris) {
                    favoriteIcon.setImageResource(R.mipmap.coeur_list_bleu);
                    favoritesCountView.setTextColor(ContextCompat.getColor(activity, R.color.bleu));
                } else {
                    favoriteIcon.setImageResource(R.mipmap.coeur_list_gris);
                    favoritesCountView.setTextColor(ContextCompat.getColor(activity, R.color.gris_list));
                }

                // An empty logo string loads the grey placeholder image directly; a non-empty one
                // shows that placeholder while the logo loads.
                if (!podcast.logo.equals("")) {
                    Picasso.get().load(podcast.logo).placeholder(R.mipmap.note_carre_gris).fit().centerCrop().into(logoView);
                } else {
                    Picasso.get().load(R.mipmap.note_carre_gris).fit().centerCrop().into(logoView);
                }

                favoritesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The podcast object is changed in place and its favorite count adjusted
                        // by one before updateFavorite is called. Example: with 12 favorites and
                        // not a favorite, a tap makes it a favorite with 13, and a second tap
                        // returns it to 12. notifyDataSetChanged then redraws the row from the
                        // changed object.
                        podcast.isFavoris = !podcast.isFavoris;
                        if (podcast.isFavoris) {
                            podcast.nbFavoris++;
                        } else {
                            podcast.nbFavoris--;
                        }
                        FavoriteUpdater favoriteUpdater = new FavoriteUpdater(activity.dataManager);
                        favoriteUpdater.updateFavorite(podcast.isFavoris, podcast);
                        notifyDataSetChanged();
                    }
                });

                notifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The notification flag follows the same steps: it is flipped locally,
                        // saved through NotifSaver, and the list is redrawn so the button takes
                        // its new colours.
                        podcast.withNotif = !podcast.withNotif;
                        NotifSaver notifSaver = new NotifSaver(activity.dataManager);
                        notifSaver.saveNotif(podcast.withNotif, podcast);
                        notifyDataSetChanged();
                    }
                });

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The interstitial is requested before the listener opens the podcast.
                        activity.adManager.showInterstitial();
                        listener.onPodcastSelected(podcast);
                    }
                });

                // The notification button is styled only in compact mode, since full rows hide it.
                if (compact) {
                    if (podcast.withNotif) {
                        notifView.setTextColor(ContextCompat.getColor(activity, R.color.bleu));
                        notifView.setBackgroundResource(R.drawable.bt_follow_bleu);
                    } else {
                        notifView.setBackgroundResource(R.drawable.bt_follow_gris);
                        notifView.setTextColor(ContextCompat.getColor(activity, R.color.gris_list));
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
