// Stand-in for ads.AdViewHolder of the maker's ad framework (not served by any registry): the
// holder of an ad row in an AdAwareAdapter list.
package ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AdViewHolder extends RecyclerView.ViewHolder {

    public AdViewHolder(View itemView) {
        super(itemView);
    }
}
