package unnamed;

import com.ixvoro.model.Wallpaper;

import java.util.ArrayList;

/** The app's own wallpapers, filled by StartupTasks' init task. */
public class WallpaperData {
    public static ArrayList<Wallpaper> wallpapers;
}
