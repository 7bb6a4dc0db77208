package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class RingtoneSetter {

    /**
     * Adds the file to the media store as a ringtone, notification or alarm sound (option is the
     * RingtoneManager type) and makes it the default sound of that type. An older row for the
     * same file is removed first, since the store keeps one row per file.
     */
    public static void setRingtone(Context context, String path, String title, int option) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        // The bundled sounds are WAV files.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, option == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, option == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, option == RingtoneManager.TYPE_ALARM);

        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
        Uri uri = resolver.insert(table, values);
        RingtoneManager.setActualDefaultRingtoneUri(context, option, uri);
    }
}
