/*
 * Screen for adding a podcast by its feed link. A tap on the add button checks the typed text as a
 * URL and marks the field red or grey. On success it shows a progress bar while a PodcastAdder
 * submits the link. The adder's listener hides the progress bar in both outcomes: on error it
 * shows a generic toast plus the reason, and on success it clears the field and asks the hosting
 * GestionActivity to open the new podcast. The inflated view is built once and kept, so later
 * onCreateView calls only refresh the top bar.
 */
package app.screen;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.gestion.PodcastAdder;
import app.promo.ThemeUtils;
import widget.TopBarMenu;
import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Podcast;

public class AddFeedFragment extends Fragment {

    TopBarMenu topBar;
    View rootView;
    Button addButton;
    TextView linkInput;
    PodcastAdder feedAdder;
    ProgressBar progressBar;

    /**
     * Any host other than a GestionActivity makes this cast throw a ClassCastException.
     */
    public GestionActivity getGestionActivity()
    {
        return (GestionActivity) getActivity();
    }


    /** Private methods */
    private boolean validateLink() {
        boolean is_valid = true;
        if (linkInput.getText().toString().equals("") || !URLUtil.isValidUrl(linkInput.getText().toString())) {
            // setBackground exists only from API 16, so older devices get just the text colour
            // change.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) linkInput.setBackground(ContextCompat.getDrawable(getGestionActivity(), R.drawable.et_pa_rouge));

            linkInput.setTextColor(ContextCompat.getColor(getGestionActivity(), R.color.inputRouge));
            is_valid=false;
        }
        else
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) linkInput.setBackground(ContextCompat.getDrawable(getGestionActivity(), R.drawable.et_pa_normal));
            linkInput.setTextColor(ContextCompat.getColor(getGestionActivity(), R.color.inputGris));
        }
        return is_valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; onDestroyView detaches it from
        // its parent so this same view can be returned again.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_add_feed, container, false);

            topBar =new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), TopBarMenu.Mode.AJOUT);

            linkInput=rootView.findViewById(R.id.et_link);
            addButton=rootView.findViewById(R.id.bt_add);
            progressBar=rootView.findViewById(R.id.progress_bar);

            ThemeUtils.apply(rootView, getGestionActivity().getAppTheme());

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateLink())
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        // feedAdder is assigned further down in this block, before any click can
                        // reach this listener.
                        feedAdder.addPodcast(linkInput.getText().toString());
                    }
                }
            });

            feedAdder=new PodcastAdder(getGestionActivity().dataManager);
            feedAdder.setListener(new PodcastAdder.AddListener() {
                @Override
                public void onError(String reason) {
                    Toast.makeText(getGestionActivity(), getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                    Toast.makeText(getGestionActivity(), reason, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAdded(Podcast newPodcast) {
                    linkInput.setText("");
                    Toast.makeText(getGestionActivity(), getString(R.string.podcast_added), Toast.LENGTH_SHORT).show();
                    getGestionActivity().showPodcastFragment(newPodcast);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The progress bar stays hidden until a valid link is submitted.
            progressBar.setVisibility(View.GONE);
        }
        refresh();
        return rootView;
    }

    public void refresh()
    {
        onSetup();
        topBar.refresh();
    }

    private void onSetup()
    {
    }

    @Override
    public void onDestroyView() {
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
