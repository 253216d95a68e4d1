/*
 * Wraps one private SharedPreferences file that holds playback state: current video name, path,
 * folder, position, duration, mode and sort order, plus a 360 flag, the last subtitle path and an
 * advance lock count. Reads and writes use separate handles. loadPrefs must run before any getter
 * and startEdit before any setter, or the field they use is still null. Setters only stage values
 * on the editor, and nothing is stored until commit. Getters return fixed defaults for keys never
 * written.
 */
package com.vr.thredivplayer.PlayerTools;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPreferences {
    private static String PREFS_NAME = "my_prefs";

    private static String KEY_FIRST_TIME = "firsttime";
    private static String KEY_IS_360_VIDEO = "is360Video";
    private static String KEY_VIDEO_NAME = "name";
    private static String KEY_VIDEO_PATH = "vid_path";
    private static String KEY_FOLDER_NAME = "folder_name";
    private static String KEY_SORT_VALUE = "sort_value";
    private static String KEY_POSITION = "position";
    private static String KEY_VIDEO_DURATION = "video_duration";
    private static String KEY_MODE = "mode";

    private static String KEY_LAST_SUB_PATH="lastSubPath";
    private static String KEY_ADVANCE_LOCK_COUNT="advanceLockCount";
    private static String KEY_SUB_SETTINGS_ENABLED="subSettingsEnabled";
    private static String KEY_SUB_TEXT_SIZE = "subTextSize";
    private static String KEY_SUB_TEXT_POSITION = "subTextPosition";
    private static String KEY_SUB_TEXT_STYLE = "subTextStyle";

    /**
     * Read handle set by loadPrefs; getSharedPreferences returns one shared instance per file
     * name, so values applied later are readable through it without reloading.
     */
    private SharedPreferences prefs;
    /**
     * Pending edits; startEdit replaces it with a fresh editor, so any uncommitted setter calls
     * made before are discarded.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public PlayerPreferences(Context context) {
        this.context=context;
    }

    public void loadPrefs(){
        // Mode 0 is Context.MODE_PRIVATE.
        prefs=context.getSharedPreferences(PREFS_NAME,0);
    }

    public void setVideoDuration(int durationMillis) {
        editor.putInt(KEY_VIDEO_DURATION,durationMillis);
    }

    public void setVideoName(String name) {
        editor.putString(KEY_VIDEO_NAME,name);
    }

    public void setFirstTime(boolean firstTime) {
        editor.putBoolean(KEY_FIRST_TIME,firstTime);
    }

    public void startEdit() {
        editor=context.getSharedPreferences(PREFS_NAME,0).edit();
    }

    public void setSortValue(int value){
        editor.putInt(KEY_SORT_VALUE,value);
    }

    public void setFolderName(String name){
        editor.putString(KEY_FOLDER_NAME,name);
    }

    public void setMode(boolean mode) {
        editor.putBoolean(KEY_MODE,mode);
    }

    public void setPosition(int position){
        editor.putInt(KEY_POSITION,position);
    }

    public void setVideoPath(String path){
        editor.putString(KEY_VIDEO_PATH,path);
    }

    public void set360Video(boolean is360){
        editor.putBoolean(KEY_IS_360_VIDEO,is360);
    }

    public boolean isFirstTime(){
        // Defaults to true, so a new install reads as a first run until setFirstTime(false) is
        // committed.
        return prefs.getBoolean(KEY_FIRST_TIME, true);
    }

    public int getVideoDuration(){
        return prefs.getInt(KEY_VIDEO_DURATION,0);
    }

    public void setAdvanceLockCount(int value){
        editor.putInt(KEY_ADVANCE_LOCK_COUNT,value);
    }

    public void setLastSubPath(String path){
        editor.putString(KEY_LAST_SUB_PATH,path);
    }

    public String getVideoName(){
        return prefs.getString(KEY_VIDEO_NAME,"No Video Name Found");
    }

    public String getFolderName(){
        return prefs.getString(KEY_FOLDER_NAME,"No folder name found");
    }

    public String getVideoPath(){
        return prefs.getString(KEY_VIDEO_PATH,"No Video Path Found");
    }


    public int getSortValue() {
        // The sort value defaults to 1, not 0.
        return prefs.getInt(KEY_SORT_VALUE,1);
    }

    public int getPosition() {
        return prefs.getInt(KEY_POSITION,0);
    }

    public boolean getMode() {
        return prefs.getBoolean(KEY_MODE,false);
    }

    public int getAdvanceLockCount() {
        return prefs.getInt(KEY_ADVANCE_LOCK_COUNT,0);
    }

    public String getLastSubPath(){
        // Returns an empty string when no subtitle path was saved.
        return prefs.getString(KEY_LAST_SUB_PATH,"");
    }

    public boolean is360Video(){
        return prefs.getBoolean(KEY_IS_360_VIDEO,false);
    }

    public void commit(){
        // apply() updates the in-memory values at once and writes to disk in the background,
        // without reporting success.
        editor.apply();
    }
}
