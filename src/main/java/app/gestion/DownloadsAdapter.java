/*
 * Shows the downloaded episodes kept in the app configuration in a RecyclerView, with ad cells
 * mixed in by the AdAwareAdapter base. reload drops entries whose file is gone, rebuilds items
 * from the stored downloads, toggles the empty view and stops the refresh spinner, then tells the
 * DownloadListener. Each download cell either opens its episode through the listener after an
 * interstitial, or removes the download and reloads. View type 0 marks a download cell. Any other
 * type gets its holder from the base class, and the create methods here supply the ad cells and ad
 * holders.
 */
package app.gestion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;

import app.widget.SinceDurationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helper.AppTheme;
import app.promo.ThemeUtils;
import util.AdLinkProvider;

import ads.AdAwareAdapter;
import ads.AdMobViewHolder;
import ads.AdViewHolder;
import ads.NativeAdViewHolder;

public class DownloadsAdapter extends AdAwareAdapter {
    GestionActivity activity;
    /**
     * Used without a null check in reload and in cell clicks, so setListener must be called before
     * either runs.
     */
    DownloadListener listener = null;
    SwipeRefreshLayout refreshLayout;
    AppTheme appTheme;
    /**
     * Made visible by reload when no downloads remain, hidden otherwise.
     */
    TextView emptyView;

    /**
     * Lists no downloads by itself; reload fills items from the stored downloads.
     */
    public DownloadsAdapter(GestionActivity activity, SwipeRefreshLayout refreshLayout, TextView emptyView, RecyclerView recyclerView) {
        super(activity.appConfig.getContext(), recyclerView);
        this.emptyView = emptyView;
        this.appTheme = activity.getAppTheme();
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    /**
     * Removes from the stored downloads every entry whose episode file no longer exists at its
     * download path. The loop runs over a copy of the stored array in a new list, so removals made
     * by removeDownload while looping don't change what is being iterated.
     */
    private void removeMissingDownloads()
    {
        List<PodcastDownloaded> podcastDownloadedsList = new ArrayList<>(0);
        podcastDownloadedsList.addAll(Arrays.asList(activity.appConfig.getDownloads().podcastDownloadeds));

        for(PodcastDownloaded podcastDownloaded : podcastDownloadedsList)
        {
            File file = new File(podcastDownloaded.emission.getFullPathFileNameDownloaded(activity));
            if(!file.exists())
            {
                activity.appConfig.removeDownload(podcastDownloaded, activity);
            }
        }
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
     * Download entries get type 0, which onCreateViewHolder and onBindViewHolder treat as a
     * DownloadHolder; ad entries keep the type chosen by the base class.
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
        return new DownloadAdMobHolder(view, i);
    }

    @Override
    public AdViewHolder createNativeAdHolder(View view, int i) {
        return new DownloadNativeAdHolder(view, i);
    }

    /**
     * A fallback ad uses the same holder as a native ad.
     */
    @Override
    public AdViewHolder createFallbackAdHolder(View view, int i) {
        return new DownloadNativeAdHolder(view, i);
    }

    /**
     * The base binding runs first for every holder; only type 0 holders are then bound to their
     * download. Any exception, such as a failed cast, is printed and not rethrown, so one bad row
     * does not stop the list from drawing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {

            if (holder.getItemViewType() == 0) {
                DownloadHolder downloadHolder = (DownloadHolder) holder;
                PodcastDownloaded podcastDownloaded = (PodcastDownloaded)  items.get(position);
                downloadHolder.bind(podcastDownloaded);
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
        // The base class builds the holder for ad types; for type 0 its result is replaced by a
        // download cell inflated from cell_emission.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if(viewType == 0)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_emission, parent, false);
            holder = new DownloadHolder(view);
        }
        return holder;
    }

    /**
     * Pruning runs first so entries whose files were deleted are never listed. Example: with three
     * stored downloads and one file missing, removeMissingDownloads removes it, items gets two
     * entries and the empty view is hidden; with none left it becomes visible.
     */
    public void reload()
    {
        removeMissingDownloads();
        items = new ArrayList<>(0);
        items.addAll(Arrays.asList(activity.appConfig.getDownloads().podcastDownloadeds));
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE: View.GONE);
        refreshLayout.setRefreshing(false);
        notifyDataSetChanged();
        // Called at the end of every reload, including the one that follows a remove click.
        listener.onDownloadsChanged();
    }

    public void setListener(DownloadListener listener)
    {
        this.listener = listener;
    }

    /**
     * One downloaded episode with its title and since/duration line, where the remove icon is the
     * only action.
     */
    private class DownloadHolder extends RecyclerView.ViewHolder {
        View rootView;
        SinceDurationView durationView;
        TextView titleView;
        ImageView downloadIcon;
        ImageView removeIcon;
        ProgressBar progressBar;

        public DownloadHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.downloadIcon = itemView.findViewById(R.id.iv_download);
            this.progressBar = itemView.findViewById(R.id.pb_download);
            this.removeIcon = itemView.findViewById(R.id.iv_croix);
            this.titleView = itemView.findViewById(R.id.titre);

            ThemeUtils.apply(itemView, appTheme);

            this.durationView = new SinceDurationView(itemView.findViewById(R.id.ligne_since_duree_view), activity);

            // The progress bar and download icon stay hidden and the remove icon shown for the
            // holder's whole life, since every row here is already downloaded.
            progressBar.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            removeIcon.setVisibility(View.VISIBLE);
        }

        public void bind(final PodcastDownloaded podcastDownloaded) {
            titleView.setText(podcastDownloaded.emission.title);

            durationView.bind(podcastDownloaded.emission);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The interstitial is requested before the listener opens the episode.
                    activity.adManager.showInterstitial();
                    listener.onEmissionSelected(podcastDownloaded.podcast, podcastDownloaded.emission);
                }
            });

            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store is changed first, then reload rebuilds the list from it and
                    // notifies the listener.
                    activity.appConfig.removeDownload(podcastDownloaded, activity);
                    reload();
                }
            });
        }
    }

    public class DownloadAdMobHolder extends AdMobViewHolder {
        public DownloadAdMobHolder(View cellView, int position)
        {
            super(activity, cellView,
                    cellView.findViewById(R.id.native_icon_image),
                    cellView.findViewById(R.id.tv_titre),
                    cellView.findViewById(R.id.tv_description),
                    cellView.findViewById(R.id.tv_sponsored),
                    cellView.findViewById(R.id.native_ad_call_to_action),
                    null,
                    cellView.findViewById(R.id.una)
            );

            // A failed ad load shows its message in a toast and is not rethrown, so the cell is
            // still created.
            try {
                load(position, activity.getAppTheme());
            }
            catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    public class DownloadNativeAdHolder extends NativeAdViewHolder {
        public DownloadNativeAdHolder(View cellView, int position)
        {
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
            }
            catch (Exception e) {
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
     * Implemented by the host screen: onEmissionSelected gets the podcast and episode of a tapped
     * download, and onDownloadsChanged is called at the end of every reload.
     */
    public interface DownloadListener {
        void onEmissionSelected(Podcast podcast, Emission emission);
        void onDownloadsChanged();
    }
}
