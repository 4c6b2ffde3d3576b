package com.valvovex.settings;

import android.os.Bundle;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.user.ShoppingMallFragment;
import com.valvovex.utils.FragmentHelper;

/**
 * The shop of paid features (the settings screen's remove-ad button opens it): hosts
 * ShoppingMallFragment.
 */
public class IabShopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentHelper.replaceFragment(getSupportFragmentManager(), new ShoppingMallFragment(), false);
        }
    }
}
