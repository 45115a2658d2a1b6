/*
 * Shows two settings rows: the media type used for podcasts, and the notification count, whose row
 * opens the notification screen when tapped. Choosing a media type writes AUDIO, VIDEO or
 * AUDIO_VIDEO into the activity's appConfig, redraws the labels and asks the activity to refresh
 * the home screen. refresh runs from both onCreateView and onResume. It refreshes the top bar,
 * rewrites the labels from appConfig and starts NotifCountLoader, whose result is displayed and
 * stored back into appConfig.
 */
package app.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Langues;
import fun.fenralio.objet.NbNotif;

import java.util.ArrayList;
import java.util.List;

import data.NotifCountLoader;
import app.promo.ThemeUtils;
import widget.TopBarMenu;

public class SettingsFragment extends Fragment {

    View rootView;
    TopBarMenu topBar;
    RelativeLayout rlPodcast;
    TextView tvPodcast;
    RelativeLayout rlNotif;
    TextView tvNotification;
    NotifCountLoader notifLoader;
    ProgressBar progressBar;
    Langues language = null;

    private void showMediaTypeDialog() {
        List<String> mediaTypes = new ArrayList<>();
        mediaTypes.add(getString(R.string.audio_amp_video));
        mediaTypes.add(getString(R.string.audio));
        mediaTypes.add(getString(R.string.video));
        // The item order sets the index mapping below: 0 is audio and video, 1 is audio, 2 is
        // video.
        CharSequence[] items = mediaTypes.toArray(new CharSequence[mediaTypes.size()]);
        AlertDialog.Builder alert = new AlertDialog.Builder(getMainActivity());
        alert.setItems(items,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 1 and 2 pick a single type; 0, or any other index, falls through to
                // AUDIO_VIDEO.
                if( which == 1){
                    getMainActivity().appConfig.setMediaType("AUDIO");
                }else if (which == 2){
                    getMainActivity().appConfig.setMediaType("VIDEO");
                }else{
                    getMainActivity().appConfig.setMediaType("AUDIO_VIDEO");
                }
                updateLabels();
                // Asks the activity to refresh the home screen as soon as the setting changes.
                getMainActivity().refreshHomeFragment();
            }
        });
        alert.create().show();
    }

    private void updateLabels() {
        // Any stored value other than AUDIO or VIDEO, including AUDIO_VIDEO, shows the combined
        // label.
        String selectedMediaType = getMainActivity().appConfig.getMediaType();

        if (selectedMediaType.equals("AUDIO")) {
            tvPodcast.setText(getString(R.string.audio));
        } else if (selectedMediaType.equals("VIDEO")) {
            tvPodcast.setText(getString(R.string.video));
        } else {
            tvPodcast.setText(getString(R.string.audio_amp_video));
        }
        // The label below is set at once from the stored count. When the loader reports,
        // onCountLoaded overwrites the label and stores the new count; on error, the stored value
        // stays shown.
        notifLoader.refresh();

        tvNotification.setText(getMainActivity().appConfig.getNotifCount());
    }

    public GestionActivity getMainActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * Needs the views created in onCreateView. Because onCreateView and onResume both call it, a
     * normal show starts the count loader twice.
     */
    public void refresh() {
        topBar.refresh();
        updateLabels();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        // Built once; later calls reuse the cached view and its listeners.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_parametre, parentViewGroup, false);
            topBar = new TopBarMenu(rootView.findViewById(R.id.include_bar_menu_base), getMainActivity(), TopBarMenu.Mode.SETTING);
            rlPodcast = rootView.findViewById(R.id.rl_podcast);
            tvPodcast = rootView.findViewById(R.id.tv_podcast);
            rlNotif = rootView.findViewById(R.id.rl_notif);
            tvNotification = rootView.findViewById(R.id.tv_notification);
            progressBar = rootView.findViewById(R.id.progress_bar);
            ThemeUtils.apply(rootView, getMainActivity().getAppTheme());

            rlPodcast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMediaTypeDialog();
                }
            });
            rlNotif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().showNotifFragment();
                }
            });

            notifLoader = new NotifCountLoader(getMainActivity().dataManager);
            notifLoader.setCallback(new NotifCountLoader.NotifCountCallback() {
                @Override
                public void onCountLoaded(NbNotif result) {
                    tvNotification.setText(result.getNbNotif());
                    // Storing the count lets the next updateLabels show it before the loader
                    // answers again.
                    getMainActivity().appConfig.setNotifCount(result.nbNotif);
                }

                @Override
                public void onError(String message) {
                }
            });
        }
        refresh();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removing the cached view from its old parent allows it to be attached again on the next
        // onCreateView.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

}
