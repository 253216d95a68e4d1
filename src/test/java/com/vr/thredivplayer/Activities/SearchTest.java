/*
 * Robolectric tests of search over the scanned library. They cover suggestions read from the app's
 * suggestion provider, results shown in SelectedVideosActivity, and playback stepping within those
 * results. Setup scans four videos, three with "holiday" in their names, by launching the home
 * screen. search() sends an ACTION_SEARCH intent, and suggestions() queries the provider's
 * suggestion path with the typed text as the selection argument.
 */
package com.vr.thredivplayer.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vr.thredivplayer.Database.SuggestionProvider;
import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vr.thredivplayer.TestApp.column;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void scanLibrary() {
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, "/sdcard/Movies/holiday one.mp4", 30000, 1024);
        DeviceMediaStore.addVideo(2, "/sdcard/Camera/holiday two.mp4", 30000, 1024);
        DeviceMediaStore.addVideo(3, "/sdcard/Movies/work.mp4", 30000, 1024);
        DeviceMediaStore.addVideo(4, "/sdcard/Camera/holiday three.mp4", 30000, 1024);
        // Launching the home screen runs the scan that fills the video and suggestion tables the
        // tests read.
        TestApp.launch();
    }

    SelectedVideosActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(context, SelectedVideosActivity.class)
                .putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SelectedVideosActivity.class, intent).setup().get();
    }

    List<String> suggestions(String typed) {
        Uri uri = Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The typed text goes in as the only selection argument.
        Cursor cursor = context.getContentResolver().query(uri, null, " ?", new String[]{typed}, null);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return names;
    }

    @Test
    public void suggestsNamesAndRecentSearches() throws Exception {
        // Only names containing the typed text come back, in scan order: ids 1, 2 and 4.
        assertEquals(Arrays.asList("holiday one.mp4", "holiday two.mp4", "holiday three.mp4"), suggestions("holi"));
        search("work");
        // SearchRecentSuggestions saves on a background thread. Its private waitForSave is called
        // by reflection so the saved query is visible before the assertion.
        Method waitForSave = SearchRecentSuggestions.class.getDeclaredMethod("waitForSave");
        waitForSave.setAccessible(true);
        waitForSave.invoke(new SearchRecentSuggestions(context, SuggestionProvider.AUTHORITY, 1));
        // With nothing typed, only the recent query "work" is returned, not the video names.
        assertEquals(Arrays.asList("work"), suggestions(""));
    }

    @Test
    public void playsFromTheResultsAndStepsWithinThem() {
        SelectedVideosActivity results = search("holiday");
        // The results screen is titled with the query itself.
        assertEquals("holiday", results.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) results.findViewById(R.id.video_list);
        // Results keep scan order (one, two, three), unlike the name-sorted All Videos list, and
        // work.mp4 is left out.
        assertEquals(Arrays.asList("holiday one.mp4", "holiday two.mp4", "holiday three.mp4"), column(list, R.id.video_name));

        // Index 1 of the results is holiday two.mp4.
        VideoActivity player = TestApp.play(results, 1, R.id.simple, VideoActivity.class).get();
        TextView name = (TextView) player.findViewById(R.id.toolbarName);
        assertEquals("holiday two.mp4", name.getText().toString());
        // Next and previous step through the results rather than the folder: after two comes
        // three, although work.mp4 lies between them by id.
        player.findViewById(R.id.nextVideo).performClick();
        assertEquals("holiday three.mp4", name.getText().toString());
        player.findViewById(R.id.previousVideo).performClick();
        assertEquals("holiday two.mp4", name.getText().toString());
    }

    @Test
    public void showsNotFoundWhenNothingMatches() {
        // A query matching no video shows the not-found view.
        TextView notFound = (TextView) search("nothing like it").findViewById(R.id.notfound);
        assertEquals(android.view.View.VISIBLE, notFound.getVisibility());
    }
}
