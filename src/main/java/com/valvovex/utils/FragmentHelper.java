/*
 * Static helpers that put a fragment into the fragment_frame container, optionally recording the
 * swap on the back stack, and that remove a fragment through the manager it belongs to.
 */
package com.valvovex.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valvovex.largelauncher.R;

public class FragmentHelper {

    public static void replaceFragment(FragmentManager fm, Fragment fragment,
                                       boolean backStack) {
        FragmentTransaction ft = fm.beginTransaction();
        // The class name serves as both the tag and the back-stack entry name, so two instances of
        // one fragment class share a tag.
        String name = fragment.getClass().getName();
        ft.replace(R.id.fragment_frame, fragment, name);

        if (backStack) {
            ft.addToBackStack(name);
        }
        // commit() schedules the transaction rather than running it now, and it throws if the
        // activity's state has already been saved.
        ft.commit();
    }

    public static void removeFragment(Fragment fragment) {
        // The fragment must be attached, since the call goes through its own manager.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }

}
