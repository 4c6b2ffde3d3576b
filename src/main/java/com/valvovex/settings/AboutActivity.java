/*
 * Shows the about screen and fills its version label with the installed package's versionName,
 * formatted through the about_version string.
 */
package com.valvovex.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;

/**
 * The app's name and version, and the row of accounts to follow.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // On NameNotFoundException the trace is printed, and the version view keeps whatever text
        // the layout gives it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
