/*
 * Lists the videos in one folder, named by the launching intent, and lets the user re-sort them by
 * name, size, date or length from the menu. onCreate opens VideoDatabaseHelper and queries the
 * folder by name; each sort choice then closes the current cursor, queries again with a new order
 * and swaps in a new VideoListAdapter. A file picker result is turned into a .srt path beside the
 * picked file and handed to the adapter if it exists. Banner and interstitial ads load at start,
 * and onDestroy closes the cursor and database.
 */
package com.vr.thredivplayer.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.adapters.VideoListAdapter;

import java.io.File;
import java.lang.reflect.Field;

public class VideoList_Activity extends AppCompatActivity {
    VideoDatabaseHelper database;
    /**
     * Read once from the intent in onCreate and reused by every re-sort in loadVideos.
     */
    String folder;
    Cursor cursor;
    RecyclerView videoList;
    VideoListAdapter adapter;
    InterstitialAd interstitialAd;
    AdView adView;

    /**
     * Swaps the list to a new ordering: sortMode goes to the adapter and orderBy to the query, as
     * in onOptionsItemSelected where 2 pairs with "size".
     */
    private void loadVideos(int sortMode, String orderBy) {
        // The old cursor is closed before the field is replaced, so onDestroy later closes only
        // the latest one; this needs onCreate to have set cursor first.
        cursor.close();
        cursor = database.getVideosInFolder(folder, orderBy);
        // A new adapter is built rather than given a new cursor, so the adapter that
        // onActivityResult labels is always the latest one.
        adapter = new VideoListAdapter(this, cursor, folder, sortMode);
        videoList.setAdapter(adapter);
    }

    /**
     * Same lookup as in the selected-videos list: "_data" column first, then the URI's path when
     * there is no cursor, no row or an empty value.
     */
    public String getPathFromUri(Context context, Uri contentUri) {

        String[] proj = {"_data"};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String result = null;
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(proj[0]);
            if (cursor.moveToFirst() && column_index > -1) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (result != null && !result.isEmpty()) {
            return result;
        } else {
            return contentUri.getPath();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;

        if (data.getDataString() == null)
            Log.d("SubtitleFilePicker", "Subtitle selection dialog was cancelled");

        if (data.getData() == null)
            return;

        String subFile = data.getData().getPath();
        // Only the log depends on the request code; every RESULT_OK result is handled as a
        // subtitle pick.
        if (requestCode == 20) {
            Log.d("SubtitleFilePicker", "Generic subtitle file: " + subFile);
        }

        File f;
        switch (resultCode) {

            // Result codes other than RESULT_OK do nothing.
            case RESULT_OK:
                String path = getPathFromUri(this, data.getData());
                if (path != null) {
                    subFile = path;
                }
                // the subtitle is expected next to the picked file, with an .srt extension
                int dot = subFile.lastIndexOf(".");
                String str = null;
                // E.g. "/storage/v/film.mkv" becomes "/storage/v/film.srt"; a path without a dot
                // leaves str null.
                if (dot > -1) {
                    str = subFile.substring(0, dot) + ".srt";
                }
                System.out.println("SubPath subtitlePath" + subFile);
                System.out.println("SubPath subPath" + path);
                System.out.println("SubPath str" + str);

                try {
                    // A null str throws here and lands in the catch, which shows "Error retrieving
                    // path".
                    f = new File(str);
                    boolean exists = f.exists();
                    if (exists) {
                        adapter.setSubtitleLabel(str);
                        Toast.makeText(VideoList_Activity.this, "Subtitle Added", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(VideoList_Activity.this, "Choose SRT File only", Toast.LENGTH_SHORT).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VideoList_Activity.this, "Error retrieving path", Toast.LENGTH_SHORT).show();

                }

                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoList = (RecyclerView) findViewById(R.id.video_list);
        database = new VideoDatabaseHelper(this);
        database.open();
        Intent i = getIntent();
        // A missing extra gives null, which is then used both as the title and as the folder
        // passed to the query.
        folder = i.getStringExtra("folder");
        getSupportActionBar().setTitle(folder);

        // The first load orders by "name" and gives the adapter mode 1, the same pair the name
        // menu item uses in loadVideos.
        cursor = database.getVideosInFolder(folder, "name");
        videoList.setHasFixedSize(true);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        videoList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new VideoListAdapter(this, cursor, folder, 1);
        videoList.setAdapter(adapter);

        // The ads are set up after the list, so the videos are shown whether or not an ad request
        // succeeds.
        adView = (AdView) findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                // reveal the banner when the listener fires
                adView.setVisibility(View.VISIBLE);
            }
        });

        interstitialAd = new InterstitialAd(this);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        // This screen reads its own ad unit string resource.
        interstitialAd.setAdUnitId(getResources().getString(R.string.AdUnitVideol));
        interstitialAd.loadAd(adRequest1);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy closes the cursor that loadVideos put in place last, then the database.
        cursor.close();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.videolist_menu, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete)
                searchView.findViewById(R.id.search_src_text);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setDropDownBackgroundDrawable(
                    this.getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        }
        // This looks up the same search text view again, now as an AutoCompleteTextView, for the
        // reflection call below.
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // set the search field's cursor drawable through reflection
        Field fCursor = null;
        try {

            // Any reflection failure is printed and ignored, so the menu still shows.
            fCursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursor.setAccessible(true);
            fCursor.set(searchText, R.drawable.cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each sort item passes a mode number with the column name: name 1, size 2, date 3, length
        // 4.
        switch (id) {
            case R.id.size:
                loadVideos(2, "size");
                return true;
            case R.id.name:
                loadVideos(1, "name");

                return true;
            case R.id.date:
                loadVideos(3, "date");
                return true;
            case R.id.length:
                loadVideos(4, "length");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
