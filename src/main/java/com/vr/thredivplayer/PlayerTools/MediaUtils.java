/*
 * Stateless helpers that load a video's MediaStore thumbnail and turn byte counts, timestamps and
 * millisecond durations into display strings.
 */
package com.vr.thredivplayer.PlayerTools;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MediaUtils {

    public static Bitmap getThumbnail(Context context,long id) {
        ContentResolver cr=context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
    }

    public static String formatFileSize(long bytes) {
        String retSize = "";
        if (bytes < 1024) {
            retSize = bytes + " bytes";
        } else {
            // pre is the whole power of 1024 the size reaches. For 1536 bytes, log ratio 1.06
            // gives pre 1, letter K, and the string "1.5 KB " with a trailing space.
            int pre = (int) (Math.log(bytes) / Math.log(1024));
            String h = "" + "KMGTPE".charAt(pre - 1);
            retSize = String.format("%.1f %sB ", bytes / Math.pow(1024, pre), h);
        }
        return retSize;
    }

    public static String formatDate(long longDate) {

        // Uses the device's default locale for month names and the default time zone through
        // Calendar.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longDate);

        return  formatter.format(calendar.getTime());

    }

    public static String formatDuration(long duration) {

        String durationString = "";
        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) ((duration / (1000 * 60)) % 60);
        // Hours wrap at 24, so whole days are dropped from the output.
        int hours = (int) ((duration / (1000 * 60 * 60)) % 24);

        // 3725000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05". 90000 ms has no hours and gives
        // "01:30".
        if (hours != 0) {
            durationString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } else {
            durationString = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }

        return durationString;
    }
}
