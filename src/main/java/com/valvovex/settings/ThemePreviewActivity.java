/*
 * Hosts ThemePreviewFragment in a single fragment frame. launch puts a title, preview drawable id,
 * theme resource name and sku into the intent, and onCreate copies them unchanged into the
 * fragment's arguments.
 */
package com.valvovex.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;

public class ThemePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Fragment fragment = new ThemePreviewFragment();
            Bundle args = new Bundle();
            args.putString("title", intent.getStringExtra("title"));
            args.putString("themeResName", intent.getStringExtra("themeResName"));
            // The fallback drawable is used only when the intent has no previewResId. Starting
            // through launch always supplies one.
            args.putInt("previewResId", intent.getIntExtra("previewResId", R.drawable.dark_gray_wallpaper_preview));
            args.putString("sku", intent.getStringExtra("sku"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        }
    }

    public static void launch(Activity activity, String title, int previewResId, String themeResName, String sku) {
        Intent intent = new Intent(activity, ThemePreviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("previewResId", previewResId);
        intent.putExtra("themeResName", themeResName);
        intent.putExtra("sku", sku);
        activity.startActivity(intent);
    }
}
