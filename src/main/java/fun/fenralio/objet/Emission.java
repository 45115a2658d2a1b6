package fun.fenralio.objet;

import android.content.Context;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import java.io.File;

/**
 * One emission of a podcast. Fields missing from the JSON keep these defaults.
 */
public class Emission extends ObjRecyclerView {
    // Decimal string, e.g. "42".
    public String id = "";
    public String title = "";
    public String description = "";
    // URL of the media file.
    public String link = "";
    // Publication date, "yyyy-MM-dd HH:mm:ss".
    public String date = "";
    public boolean isVideo = false;
    // Duration in seconds, 0 when unknown.
    public long duree = 0;
    public CountDown duree_countdown = new CountDown();
    // Name of the downloaded file in the app's files folder, "" when not downloaded.
    public String file_name_downloaded = "";
    public boolean isDownloaded = false;
    // Playback position to resume from, in milliseconds.
    public long resumePosition = 0;

    /**
     * The downloaded file inside the app's external files folder, or its internal files folder
     * when no external storage is available.
     */
    public String getFullPathFileNameDownloaded(Context context) {
        // getExternalFilesDir returns null when external storage is not available.
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        // With an empty file_name_downloaded this is the folder itself, so callers check the name
        // first, as dropFile does.
        return new File(folder, file_name_downloaded).getAbsolutePath();
    }
}
