/*
 * Shows a podcast's emissions page by page in a RecyclerView, with ad cells mixed in through the
 * AdAwareAdapter base. The constructor requests page 1 from an EmissionsLoader. Binding the last
 * row requests the next page while no load runs and the end is not reached, and refresh starts
 * again from page 1. The loader callback clears the list when the answer is for page 1, appends
 * the new rows and stops the spinners, while an error steps the page counter back. Each emission
 * row shows its title, a SinceDurationView and a download icon whose state comes from the
 * activity's download service, and it forwards clicks and download requests to the
 * EmissionListener.
 */
package app.gestion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Emissions;
import fun.fenralio.objet.Podcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loader.EmissionsLoader;

import helper.AppTheme;
import app.promo.ThemeUtils;
import util.AdLinkProvider;

import app.widget.SinceDurationView;

import ads.AdAwareAdapter;
import ads.AdViewHolder;

public class EmissionsAdapter extends AdAwareAdapter
{
    RecyclerView recyclerView;
    Podcast podcast;
    AppTheme appTheme;
    ProgressBar progressBar;
    /**
     * Number of the next page to request. Each load call passes page++, so after requesting page n
     * it holds n+1: at start it is 1, and the constructor requests 1 and leaves 2.
     */
    int page=1;
    /**
     * Set once a page comes back empty; it stops further paging until refresh clears it.
     */
    boolean endReached = false;
    /**
     * True from a load call until that load's success or error callback, so a second request never
     * goes out while one is running.
     */
    boolean loading = false;
    EmissionListener listener=null;
    SwipeRefreshLayout swipeRefresh;
    GestionActivity activity;
    public EmissionsLoader emissionsLoader;

    public interface EmissionListener {
        void onDownloadRequested(Podcast vPodcast, Emission vEmission);
        void onEmissionClicked(Emission vEmission);
    }

    public EmissionsAdapter(RecyclerView vRecyclerView, GestionActivity vActivity, SwipeRefreshLayout vSwipeRefresh, Podcast vPodcast, final ProgressBar vProgressBar){
        super(vActivity.appConfig.getContext(), vRecyclerView);
        podcast = vPodcast;
        recyclerView=vRecyclerView;
        progressBar = vProgressBar;
        appTheme = vActivity.getAppTheme();
        activity = vActivity;
        swipeRefresh=vSwipeRefresh;

        items = new ArrayList<>(0);
        emissionsLoader = new EmissionsLoader(vActivity.dataManager, vActivity.appConfig, vPodcast.id, vActivity.startDate);
        emissionsLoader.setListener(new EmissionsLoader.EmissionsListener() {
            @Override
            public void onError(String error)
            {
                loading = false;
                // The failed page is asked for again by the next load.
                page--;
                swipeRefresh.setRefreshing(false);
                vProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded(Emissions emissions)
            {
                try{
                    loading = false;
                    // page is 2 only when the answer is for page 1, from the first load or a
                    // refresh. Old rows are dropped before the fresh first page is appended, and
                    // later pages go after the existing rows.
                    if (page == 2){
                        items.clear();
                        notifyDataSetChanged();
                    }
                    appendEmissions(Arrays.asList(emissions.emissions));
                    swipeRefresh.setRefreshing(false);
                    // Repeats the empty check in appendEmissions; either one marks the end of the
                    // list.
                    if (emissions.emissions.length==0){
                        endReached=true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                vProgressBar.setVisibility(View.GONE);
            }
        });
        // Requests page 1 and leaves page at 2. It counts as a running load.
        loading = true;
        emissionsLoader.load(page++);
        swipeRefresh.setRefreshing(true);

    }


    /**
     * An empty page only marks the end. A non-empty one is appended, the layout is updated, and
     * the recycled view pool is emptied before the redraw, so cached holders are thrown away
     * rather than rebound.
     */
    private void appendEmissions(List<Emission> vItems){
        if (vItems.isEmpty()){
            endReached = true;
        } else {
            items.addAll(vItems);
            updateLayout(false);
            recycler.getRecycledViewPool().clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public View createAdMobCell(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.cell_ads_admob, parent, false);
    }

    @Override
    public View createNativeAdCell(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.cell_ads, parent, false);
    }

    @Override
    public View createAdCell(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.cell_ads, parent, false);
    }

    @Override public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(final int vPosition)
    {
        // The base class picks the ad type. A row that is not an ad is forced to type 0, which
        // onCreateViewHolder and onBindViewHolder treat as an emission row.
        int lItemViewType = super.getItemViewType(vPosition);
        if (items.get(vPosition).isAd()){
            return  lItemViewType;
        }
        return 0;
    }

    @Override
    public AdViewHolder createAdMobHolder(View vItemView, int vItemViewType)
    {
        return new EmissionAdMobViewHolder(vItemView, vItemViewType);
    }

    @Override
    public AdViewHolder createNativeAdHolder(View vItemView, int vItemViewType)
    {
        return new EmissionNativeAdViewHolder(vItemView, vItemViewType);
    }

    @Override
    public AdViewHolder createFallbackAdHolder(View vItemView, int vItemViewType)
    {
        // Fallback ads reuse the native ad holder.
        return new EmissionNativeAdViewHolder(vItemView, vItemViewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        super.onBindViewHolder(holder, position);
        try{
            // Binding the last row triggers the next page. Example: with 20 rows, binding position
            // 19 while loading and endReached are both false requests the current page number and
            // increments the counter.
            if (position == getItemCount() - 1)
            {
                if (!loading && !endReached)
                {
                    loading = true;
                    emissionsLoader.load(page++);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            // Ad rows are handled by the base call above; only type 0 rows are cast to Emission
            // and bound here.
            final int vItemViewType = holder.getItemViewType();
            if (vItemViewType == 0){
                Emission emission = (Emission)items.get(position);
                ((EmissionViewHolder)holder).bind(emission);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // super runs for every type. For type 0 its result is dropped, and an emission cell is
        // inflated instead.
        RecyclerView.ViewHolder vHolder = super.onCreateViewHolder(parent, viewType);

        if (viewType != 0){
            return vHolder;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View lView = inflater.inflate(R.layout.cell_emission, parent, false);
        return new EmissionViewHolder(lView);
    }




    /**
     * Does nothing while a load runs. Otherwise it resets paging to page 1, clears the end flag
     * and scrolls to the top. The old rows stay until page 1 arrives and the page == 2 check in
     * the callback clears them.
     */
    public void refresh()
    {
        if (!loading)
        {
            swipeRefresh.setRefreshing(true);
            page = 1;
            endReached = false;
            loading = true;
            emissionsLoader.load(page++);
            recyclerView.scrollToPosition(0);
        }
    }



    /**
     * Holder for AdMob cells: it finds the ad views by id and loads the ad as soon as it is built.
     * A load failure shows its message as a toast and leaves the list running.
     */
    public class EmissionAdMobViewHolder extends ads.AdMobViewHolder{
        public EmissionAdMobViewHolder(View vItemView, int vItemViewType)
        {
            super(activity, vItemView,
                    vItemView.findViewById(R.id.native_icon_image),
                    vItemView.findViewById(R.id.tv_titre),
                    vItemView.findViewById(R.id.tv_description),
                    vItemView.findViewById(R.id.tv_sponsored),
                    vItemView.findViewById(R.id.native_ad_call_to_action),
                    null,
                    vItemView.findViewById(R.id.una));

             try {
                load(vItemViewType, activity.getAppTheme());
             }catch (Exception e)
             {
                 Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                 e.printStackTrace();
             }
        }
    }

    public class EmissionNativeAdViewHolder extends ads.NativeAdViewHolder{
        public EmissionNativeAdViewHolder(View vItemView, int vItemViewType)
        {
            // The AdLinkProvider is built from the user id and the link string resource; the
            // second view slot is passed as null.
            super(activity,
                    vItemView, new AdLinkProvider(activity, activity.appConfig.getUserId(activity), activity.getString(R.string.link_api_gestion_app)),
                    vItemView.findViewById(R.id.native_icon_image),
                    null,
                    vItemView.findViewById(R.id.tv_titre),
                    vItemView.findViewById(R.id.tv_description),
                    vItemView.findViewById(R.id.tv_sponsored),
                    vItemView.findViewById(R.id.native_ad_call_to_action),
                    vItemView.findViewById(R.id.rl_view),
                    vItemView.findViewById(R.id.rl_image));
             try {
                 load(vItemViewType, activity.getAppTheme());
             }catch (Exception e)
             {
                 Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                 e.printStackTrace();
             }
        }

        /**
         * Supplies the launcher icon and the app name to the base holder.
         */
        @Override
        public int getIconResId()
        {
            return R.mipmap.ic_launcher;
        }
        @Override
        public String getAppName()
        {
            return activity.getString(R.string.app_name);
        }
    }


    private class EmissionViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView;
        ImageView downloadIcon;
        ProgressBar downloadProgress;
        SinceDurationView infoView;


        public EmissionViewHolder(View vItemView) {
            super(vItemView);
            itemView = vItemView;
            downloadIcon = itemView.findViewById(R.id.iv_download);
            downloadProgress = itemView.findViewById(R.id.pb_download);
            titleView = itemView.findViewById(R.id.titre);


            // Theme and typeface are applied once per holder, at creation, not on each bind.
            ThemeUtils.apply(itemView, appTheme);
            titleView.setTypeface(appTheme.getTypeface());

            infoView = new SinceDurationView(itemView.findViewById(R.id.ligne_since_duree_view), activity);
        }


        public void bind(final Emission emission){
            titleView.setText(emission.title);
            infoView.bind(emission);

            // A tap shows the spinner in place of the icon, tells the ad manager about the click,
            // then passes the emission to the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                    activity.adManager.onItemClicked();
                    listener.onEmissionClicked(emission);
                }
            });

            // Three states: while the service is downloading the emission, the spinner shows;
            // otherwise the icon is the grey download icon or, for a downloaded file, the blue
            // cloud.
            if (activity.downloadServiceManager.service.isDownloading(emission)){
                downloadProgress.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            }else {
                // A stored true is kept without asking the service again. false is checked on each
                // bind, so a finished download shows as downloaded once its row is rebound.
                if (emission.isDownloaded == false){
                    emission.isDownloaded =  activity.downloadServiceManager.service.isDownloaded(emission);
                }

                if (emission.isDownloaded == false){
                    downloadIcon.setImageResource(R.mipmap.download_gris);
                    downloadProgress.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                    // Tapping the icon swaps it for the spinner at once, then sends the podcast
                    // and emission to the listener.
                    downloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            listener.onDownloadRequested(podcast, emission);
                        }
                    });
                }else {
                    downloadIcon.setImageResource(R.mipmap.nuage_bleu);
                    downloadProgress.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);

                    // Overwrites the download handler that a recycled view may still carry, so
                    // tapping a downloaded emission's icon does nothing.
                    downloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        }
    }

    public void setListener(EmissionListener vListener){
        listener=vListener;
    }

    /**
     * Changes the podcast sent with later download requests. Rows are redrawn, but the loader
     * keeps the podcast id it was built with.
     */
    public void setPodcast(Podcast vPodcast){
        podcast=vPodcast;
        notifyDataSetChanged();
    }
}
