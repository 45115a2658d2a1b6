// Stand-in for ads.AdAwareAdapter of the maker's ad framework (not served by any registry): a
// RecyclerView adapter whose rows (items) may be mixed with ad rows. This stand-in places no ad
// rows, so every row is an app row (view type 0) that the subclass creates and binds.
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AdAwareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<ObjRecyclerView> items = new ArrayList<>(0);
    protected RecyclerView recycler;

    public AdAwareAdapter(Context context, RecyclerView recycler) {
        this.recycler = recycler;
    }

    public abstract View createAdMobCell(ViewGroup parent);

    public abstract View createAdCell(ViewGroup parent);

    public abstract View createNativeAdCell(ViewGroup parent);

    public abstract AdViewHolder createAdMobHolder(View view, int viewType);

    public abstract AdViewHolder createNativeAdHolder(View view, int viewType);

    public abstract AdViewHolder createFallbackAdHolder(View view, int viewType);

    /**
     * Redraws the rows after items changed. Ads would be placed among them here; none are.
     */
    public void updateLayout(boolean reset) {
        notifyDataSetChanged();
    }

    /**
     * Called when the ad service has a new ad for the lists. No ad is ever loaded, so the rows
     * stay as they are.
     */
    public void updateAdapter(String adId, AdManager adManager) {
    }

    /**
     * Drops every ad row; the app rows stay.
     */
    public void removeAds() {
        boolean removed = false;
        Iterator<ObjRecyclerView> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isAd()) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
        }
    }

    /**
     * 0 is the app row type; there are no ad rows.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Binds ad rows; app rows are bound by the subclass, and there are no ad rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Creates the holders of ad rows; null for app rows, which the subclass creates.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
