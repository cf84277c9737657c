/*
 * Opens the item settings screen by placing a platform SettingsFragment in the content area with 0
 * under key_use_xml; the app and notification settings screens build the same fragment with 1 and
 * 2.
 */
package jp.co.welbeno.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;
import jp.co.welbeno.fragments.SettingsFragment;

public class ItemSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().getSupportActionBar().setTitle(R.string.item_settings);

        // On recreation the framework FragmentManager restores the fragment, so none is created
        // here.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("key_use_xml", 0);
            String fragmentClassName = SettingsFragment.class.getName();
            Fragment fragment = Fragment.instantiate(this, fragmentClassName, arguments);
            // Framework FragmentManager, because SettingsFragment is handled here as an
            // android.app.Fragment.
            FragmentTransaction tx = getFragmentManager().beginTransaction();
            tx.replace(android.R.id.content, fragment);
            tx.commit();
        }
    }
}
