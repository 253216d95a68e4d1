/*
 * Serves search suggestions to the app's search UI. A query whose first selection argument is
 * non-empty is answered from the app's own suggestions table through VideoDatabaseHelper. Any
 * other query falls back to the recent-queries store kept by the base class.
 */
package com.vr.thredivplayer.Database;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    /**
     * The authority is the class's fully qualified name, so the provider authority declared in the
     * manifest has to be exactly this string.
     */
    public final static String AUTHORITY = SuggestionProvider.class.getName();
    VideoDatabaseHelper databaseHelper;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, 1);
    }

    @Override
    public boolean onCreate() {
        databaseHelper=new VideoDatabaseHelper(getContext());
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The helper is opened on every query because onCreate only constructs it, and its
        // database handle stays unset until open() runs.
        databaseHelper.open();
        Cursor cursor = null;
        String[] columns = new String[]{
                "_id",
                "display1 AS suggest_text_1",
                "query AS suggest_intent_query"
        };
        if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0].length() > 0) {
            cursor = databaseHelper.searchSuggestions(selectionArgs);
        } else {
            cursor = super.query(uri, columns, selection, selectionArgs, sortOrder);
        }
        return cursor;
    }

}
