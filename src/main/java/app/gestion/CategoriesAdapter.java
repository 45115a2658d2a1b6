/*
 * Shows a single list of categories in a RecyclerView. The constructor makes the progress bar
 * visible, creates a CategoriesLoader on the activity's data manager and starts it. The loader's
 * success callback appends every loaded category and hides the bar, and its error callback only
 * hides the bar. Every row is inflated from one cell layout and themed once when its holder is
 * made. A tap forwards the row's Categorie to the listener given through setListener.
 */
package app.gestion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Categories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loader.CategoriesLoader;

import helper.AppTheme;
import app.promo.ThemeUtils;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface CategoryClickListener {
        void onCategoryClick(Categorie vCategory);
    }
    /**
     * Starts empty and is only appended to by addCategories, so it holds Categorie objects; the
     * cast in onBindViewHolder relies on that.
     */
    protected List<ObjRecyclerView> items;
    AppTheme appTheme;
    CategoryClickListener listener=null;
    GestionActivity activity;
    public CategoriesLoader categoriesLoader;

    public CategoriesAdapter(GestionActivity vActivity, final ProgressBar vProgressBar){
        appTheme = vActivity.getAppTheme();
        activity = vActivity;
        vProgressBar.setVisibility(View.VISIBLE);

        items = new ArrayList<ObjRecyclerView>(0);

        categoriesLoader = new CategoriesLoader(vActivity.dataManager);
        categoriesLoader.setListener(new CategoriesLoader.CategoriesListener() {
            @Override
            public void onError(String error)
            {
                vProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded(Categories categories)
            {
                try{
                    // An exception while adding is printed and swallowed, so the progress bar
                    // below is still hidden.
                    addCategories(Arrays.asList(categories.categories));
                }catch (Exception e){
                    e.printStackTrace();
                }
                vProgressBar.setVisibility(View.GONE);
            }
        });
        categoriesLoader.load();
    }

    /**
     * Appends rather than replaces, so a second load would add its categories after the first
     * ones; notifyDataSetChanged then redraws every row.
     */
    private void addCategories(List<Categorie> vItems){
        items.addAll(vItems);
        notifyDataSetChanged();
    }

    public void setListener(CategoryClickListener vListener){
        listener=vListener;
    }

    @Override public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(final int vPosition)
    {
        // Every row uses the same cell, so the single view type 0 is enough.
        return 0;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // A failed cast or bind is only printed, and the row keeps whatever its recycled views
        // last showed.
        try{
            Categorie category = (Categorie) items.get(position);
            ((CategoryViewHolder)holder).bind(category);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cell_categorie, parent, false);
        return new CategoryViewHolder(view);
    }


    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView;
        TextView countView;


        public CategoryViewHolder(View vItemView) {
            super(vItemView);
            itemView = vItemView;
            titleView = itemView.findViewById(R.id.tv_libelle);
            countView = itemView.findViewById(R.id.tv_nb);
            // Theming happens once per holder, when it is created; bind only sets the texts and
            // the click handler.
            ThemeUtils.apply(itemView, appTheme);
        }


        public void bind(final Categorie category){
            titleView.setText(category.libelle);
            countView.setText(category.ttPodcasts);

            // The handler is replaced on every bind, so a recycled row reports the category it
            // shows now, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    listener.onCategoryClick(category);
                }
            });
        }
    }
}
