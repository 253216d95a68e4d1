/*
 * Shows the videos picked by the launching intent: all videos, long videos or a name search, each
 * read by a VideoDatabaseHelper query into a cursor that VideoListAdapter displays. onCreate opens
 * the database and builds the cursor and adapter, and onDestroy closes both, so those fields last
 * for the activity's whole life. A search intent also saves its query as a recent suggestion. When
 * a file picker returns, onActivityResult builds a .srt path beside the picked file and passes it
 * to the adapter if that file exists. The toolbar holds a search box, an upgrade dialog and an
 * about screen, and banner and interstitial ads load at start.
 */
package com.vr.thredivplayer.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.Database.SuggestionProvider;
import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.adapters.VideoListAdapter;

import java.io.File;
import java.lang.reflect.Field;

public class SelectedVideosActivity extends AppCompatActivity {
    /**
     * Set in onCreate and closed in onDestroy, together with cursor; adapter is the instance that
     * onActivityResult later gives a subtitle label.
     */
    VideoDatabaseHelper database;
    Cursor cursor;
    VideoListAdapter adapter;
    InterstitialAd interstitialAd;
    AdView adView;


    /**
     * Asks the content resolver for the "_data" column of the URI and uses the URI's own path when
     * there is no cursor, no row, no such column or an empty value.
     */
    public String getPathFromUri(Context context, Uri contentUri) {

        String[] proj = {"_data"};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String result =null;
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(proj[0]);
            // moveToFirst is false for an empty result, and getColumnIndex gives -1 when the
            // provider has no "_data" column; in both cases result stays null.
            if (cursor.moveToFirst() && column_index > -1) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        // An empty string is treated like null, so "" also falls back to contentUri.getPath().
        if (result != null && !result.isEmpty()) {
            return result;
        } else {
            return contentUri.getPath();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without returning an intent ends here, before anything uses the adapter.
        if (data == null)
            return;

        // This only logs; the method then stops at the getData() check below when there is no URI.
        if (data.getDataString() == null)
            Log.d("SubtitleFilePicker", "Subtitle selection dialog was cancelled");

        if (data.getData() == null)
            return;

        String subFile = data.getData().getPath();
        // The request code only changes the log line; any request that returns RESULT_OK goes
        // through the same subtitle handling.
        if (requestCode == 20) {
            Log.d("SubtitleFilePicker", "Generic subtitle file: " + subFile);
        }

        File f;
        // Only RESULT_OK is handled; any other result code leaves the adapter as it was.
        switch (resultCode) {

            case RESULT_OK:
                String path = getPathFromUri(this, data.getData());
                if (path != null) {
                    subFile = path;
                }
                // the subtitle is expected next to the picked file, with an .srt extension
                int dot = subFile.lastIndexOf(".");
                String str = null;
                // lastIndexOf finds the last dot anywhere in the path, e.g.
                // "/sdcard/Movies/clip.mp4" gives "/sdcard/Movies/clip.srt", but
                // "/sdcard/a.b/clip" gives "/sdcard/a.srt"; with no dot at all, str stays null.
                if (dot > -1) {
                    str = subFile.substring(0, dot) + ".srt";
                }
                System.out.println("SubPath subtitlePath" +subFile);
                System.out.println("SubPath subPath" +path);
                System.out.println("SubPath str" +str);

                try {
                    // A null str makes the File constructor throw NullPointerException, which the
                    // catch below turns into the "Error retrieving path" toast.
                    f = new File(str);
                    boolean exists = f.exists();
                    // The label is set only when the derived .srt file is on disk; otherwise the
                    // user is asked to pick an SRT file.
                    if (exists) {
                        adapter.setSubtitleLabel(str);
                        Toast.makeText(SelectedVideosActivity.this, "Subtitle Added", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(SelectedVideosActivity.this, "Choose SRT File only", Toast.LENGTH_SHORT).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SelectedVideosActivity.this, "Error retrieving path", Toast.LENGTH_SHORT).show();

                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(interstitialAd.a()) {
            interstitialAd.b();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);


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

        // onBackPressed reads interstitialAd, so it must be created here; loading starts now so
        // that an ad may be ready by the time the user leaves.
        interstitialAd = new InterstitialAd(this);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.setAdUnitId(getResources().getString(R.string.AdUnitSelection));
        interstitialAd.loadAd(adRequest1);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it follows the same path as the
        // hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        database = new VideoDatabaseHelper(this);
        RecyclerView videoList = (RecyclerView) findViewById(R.id.video_list);

        // The database is opened before any query below; onDestroy closes it again.
        database.open();
        Intent i = getIntent();
        String name = i.getStringExtra("name");
        // A missing "value" extra defaults to 5, which selects the all-videos query.
        int value = i.getIntExtra("value", 5);
        // A search intent replaces the title with the query text and forces value to 0, so the
        // searchVideos branch runs.
        if (Intent.ACTION_SEARCH.equals(i.getAction())) {
            name = i.getStringExtra(SearchManager.QUERY);
            value = 0;
            new SearchRecentSuggestions(this, SuggestionProvider.AUTHORITY, SuggestionProvider.DATABASE_MODE_QUERIES)
                    .saveRecentQuery(name, null);
        }
        getSupportActionBar().setTitle(name);
        // 5 selects all videos, 6 long videos; any other value, such as 0 from a search, runs
        // searchVideos with name.
        if (value == 5) {
            cursor = database.getAllVideos();
        } else if (value == 6) {
            cursor = database.getLongVideos();
        } else {
            cursor = database.searchVideos(name);
        }

        // With no rows the message is shown, but the list is still set up with the empty cursor.
        if (cursor.getCount() == 0) {
            TextView notFound = (TextView) findViewById(R.id.notfound);
            notFound.setVisibility(View.VISIBLE);
            notFound.setText("Sorry! You don't have any videos in this section.");
        }
        videoList.setHasFixedSize(true);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        videoList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        videoList.setItemAnimator(new DefaultItemAnimator());
        // value is passed on to the adapter as well, so the adapter receives the same mode that
        // chose the query.
        adapter = new VideoListAdapter(this, cursor, name, value);
        videoList.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it was read from.
        cursor.close();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Tying the SearchView to this activity's searchable configuration lets a submitted query
        // start a search intent, which onCreate handles.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete)
                searchView.findViewById(R.id.search_src_text);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setDropDownBackgroundDrawable(
                    this.getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        }
        // set the search field's cursor drawable through reflection
        Field cursorField = null;
        try {
            // Reflection on a private TextView field; any failure, including a null view, is
            // caught and printed, so the menu is still shown.
            cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(autoCompleteTextView, R.drawable.cursor);
        } catch (Exception e) {
            System.out.println("Exception Search " +e);
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Confirming opens a store page with ACTION_VIEW; "Later" has an empty handler and
            // only closes the dialog.
            case R.id.upgrade:
                AlertDialog.Builder alertbox = new AlertDialog.Builder(SelectedVideosActivity.this);
                alertbox.setTitle("Go Pro");
                alertbox.setMessage("Do you want to upgrade your player?");
                alertbox.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.vr.thredivplayer"));
                        startActivity(intent);
                    }
                });
                alertbox.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertbox.show();
                return true;
            // Opens AboutActivity on top of this list.
            case R.id.about:
                Intent aboutintent = new Intent(SelectedVideosActivity.this, AboutActivity.class);
                startActivity(aboutintent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
