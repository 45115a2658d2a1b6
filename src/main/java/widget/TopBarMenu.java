package widget;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;

/**
 * The menu bar at the top of each screen (layout include_bar_menu_base). Each entry opens its
 * screen through the activity; the entry of the screen's own section is shown as selected.
 */
public class TopBarMenu {

    /**
     * The section a screen belongs to: LIST (home, search, podcast and emission screens), SETTING
     * (settings and notifications), DOWNLOAD (downloaded emissions), AJOUT (add a feed).
     */
    public enum Mode {
        /**
         * Search has no mode. The search screen is under LIST, so home stays marked there.
         */
        LIST, SETTING, DOWNLOAD, AJOUT
    }

    View rootView;
    GestionActivity activity;
    Mode mode;
    TextView homeButton;
    TextView searchButton;
    TextView addButton;
    TextView downloadedButton;
    TextView settingsButton;

    public TopBarMenu(View rootView, final GestionActivity activity, Mode mode) {
        this.rootView = rootView;
        this.activity = activity;
        // The mode is fixed for the bar's life. refresh only re-applies it.
        this.mode = mode;

        homeButton = rootView.findViewById(R.id.tv_menu_home);
        searchButton = rootView.findViewById(R.id.tv_menu_search);
        addButton = rootView.findViewById(R.id.tv_menu_add);
        downloadedButton = rootView.findViewById(R.id.tv_menu_downloaded);
        settingsButton = rootView.findViewById(R.id.tv_menu_settings);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showHomeFragment();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showSearchFragment();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showAddFragment();
            }
        });
        downloadedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDownloadedFragment();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showParametreFragment();
            }
        });
        // Marks the selected entry right away, so the bar never shows all grey.
        refresh();
    }

    /**
     * Marks the entry of this bar's mode as selected (blue) and the others as not (grey).
     */
    public void refresh() {
        markButton(homeButton, mode == Mode.LIST);
        // No mode maps to search, so it is never marked.
        markButton(searchButton, false);
        markButton(addButton, mode == Mode.AJOUT);
        markButton(downloadedButton, mode == Mode.DOWNLOAD);
        markButton(settingsButton, mode == Mode.SETTING);
    }

    private void markButton(TextView button, boolean selected) {
        // The selected state is set with the color, so anything keyed on state_selected agrees
        // with the text.
        button.setSelected(selected);
        button.setTextColor(ContextCompat.getColor(activity, selected ? R.color.bleu : R.color.gris_list));
    }
}
