/*
 * Home screen of the player. It rebuilds a local video library from the device's MediaStore, shows
 * it as a folder list, and starts SelectedVideosActivity for two fixed video selections. The scan
 * runs from onCreate when storage reading is already granted, or from onRequestPermissionsResult
 * once it is granted; until then the folder list has no adapter. Each onResume reloads
 * PlayerPreferences. Once the resume entry is shown, it uses those same preferences to reopen the
 * last video in the flat or 360 player.
 */
package com.vr.thredivplayer.Activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.PlayerTools.PlayerPreferences;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.adapters.FolderAdapter;

public class MainActivity extends AppCompatActivity {
    /**
     * Opened in onCreate and closed in onDestroy. Every scan writes through it, so it must stay
     * open for the activity's lifetime.
     */
    VideoDatabaseHelper database;
    RecyclerView folderList;
    TextView resumeVideo;
    /**
     * Replaced on every onResume. resumeLastVideo reads from it, which works because the resume
     * entry only becomes clickable after onResume has set it.
     */
    PlayerPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        folderList = (RecyclerView) findViewById(R.id.folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        resumeVideo = (TextView) findViewById(R.id.resume_video);
        resumeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeLastVideo();
            }
        });
        // The numbers go unchanged into the "value" extra, and each entry's visible text becomes
        // the "name" extra of the screen it opens.
        setSelection((TextView) findViewById(R.id.all_videos), 5);
        setSelection((TextView) findViewById(R.id.long_videos), 6);

        database = new VideoDatabaseHelper(this);
        // Opened before the permission check because loadVideos may run straight away in the next
        // step.
        database.open();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            // Asks with request code 1. The answer arrives in onRequestPermissionsResult, which
            // starts the scan.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since the request from onCreate holds a single
        // permission. A denial leaves the folder list without an adapter, so it shows no rows.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt and reloaded each time the activity comes to the front, so a video watched in
        // the meantime shows up in the resume entry.
        prefs = new PlayerPreferences(this);
        prefs.loadPrefs();
        // The entry starts hidden and is shown only once a previous play has been saved.
        if (!prefs.isFirstTime()) {
            resumeVideo.setText("Resume: " + prefs.getVideoName());
            resumeVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with database.open() in onCreate.
        database.close();
    }

    /**
     * Both arguments are final because the click listener captures them and reads them later, when
     * the entry is tapped.
     */
    private void setSelection(final TextView entry, final int value) {
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SelectedVideosActivity.class);
                intent.putExtra("name", entry.getText().toString());
                intent.putExtra("value", value);
                startActivity(intent);
            }
        });
    }

    private void resumeLastVideo() {
        // The saved 360 flag picks which player class opens. The remaining extras carry the saved
        // folder, sort value, list position, mode, duration and subtitle path, and isResumeVideo
        // marks the start as a resume.
        Intent intent = new Intent(this, prefs.is360Video() ? Video3DActivity.class : VideoActivity.class);
        intent.putExtra("folder_name", prefs.getFolderName());
        intent.putExtra("sort_val", prefs.getSortValue());
        intent.putExtra("position", prefs.getPosition());
        intent.putExtra("isVRMode", prefs.getMode());
        intent.putExtra("isResumeVideo", true);
        intent.putExtra("resumeVideoDuration", prefs.getVideoDuration());
        intent.putExtra("addSubPath", prefs.getLastSubPath());
        startActivity(intent);
    }

    // Refreshes the video library and the search suggestions from the device's MediaStore
    private void loadVideos() {
        // Both tables are emptied first so each scan fully replaces the previous library. Videos
        // removed from the device drop out, and rescanned ones are not duplicated.
        database.deleteTable(database.VIDEO_TABLE);
        database.deleteTable(database.SUGGESTIONS_TABLE);
        // No projection, selection or sort order is given, so every column of every external video
        // row comes back in the provider's default order.
        Cursor videos = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // A null cursor skips the loop, but the adapter is still set below, over the now empty
        // tables.
        if (videos != null) {
            while (videos.moveToNext()) {
                String name = videos.getString(videos.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                // The MediaStore id is written both to the library row and as the suggestion's
                // extra data, so a suggestion carries the same id as its video row.
                long id = videos.getLong(videos.getColumnIndex(MediaStore.Video.Media._ID));
                ContentValues video = new ContentValues();
                video.put("name", name);
                video.put("path", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.DATA)));
                video.put("folder", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                video.put("folder_id", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)));
                video.put("video_id", id);
                video.put("length", videos.getLong(videos.getColumnIndex(MediaStore.Video.Media.DURATION)));
                video.put("resolution", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
                // DATE_MODIFIED is in seconds, so multiplying by 1000 stores milliseconds. The
                // product is computed in long: 1500000000 becomes 1500000000000 without overflow.
                video.put("date", videos.getLong(videos.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000);
                video.put("size", videos.getLong(videos.getColumnIndex(MediaStore.Video.Media.SIZE)));
                database.insertRow(database.VIDEO_TABLE, video);

                // One suggestion row per video, using the SearchManager column names. The display
                // name is both the shown text and the query sent when the suggestion is picked.
                ContentValues suggestion = new ContentValues();
                suggestion.put("suggest_text_1", name);
                suggestion.put("suggest_intent_query", name);
                suggestion.put("intent_extra_data_key", id);
                database.insertRow(database.SUGGESTIONS_TABLE, suggestion);
            }
            videos.close();
        }
        // Set only after the loop finishes, so a new adapter replaces any earlier one once the
        // tables are refilled.
        folderList.setAdapter(new FolderAdapter(this));
    }
}
