/*
 * Shows a screen whose text is the app name followed by "Version" and the installed package's
 * version name. If the package lookup throws NameNotFoundException, the stack trace is printed and
 * the version stays empty.
 */
package com.vr.thredivplayer.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.vr.thredivplayer.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView aboutText = (TextView) findViewById(R.id.about_text);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutText.setText(getString(R.string.app_name) + "\nVersion " + version);
    }
}
