package unnamed;

import com.ixvoro.model.Ringtone;

import java.util.ArrayList;

/** The app's own ringtones, filled by StartupTasks' init task. */
public class RingtoneCache {
    public static ArrayList<Ringtone> items;
}
