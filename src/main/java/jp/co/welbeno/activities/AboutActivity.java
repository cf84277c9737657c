/*
 * Shows the about screen by placing an AboutAppFragment in the window's content area, under an
 * action bar titled with the about string.
 */
package jp.co.welbeno.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.co.welbeno.R;
import jp.co.welbeno.fragments.AboutAppFragment;

/**
 * アプリ情報のFragmentを表示するだけのActivity
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().getSupportActionBar().setTitle(R.string.about);

        // Only on first creation; after a restore the fragment manager re-adds the saved fragment
        // itself, so adding here too would stack a second copy.
        if (savedInstanceState == null) {
            String fragmentClassName = AboutAppFragment.class.getName();
            Fragment fragment = Fragment.instantiate(this, fragmentClassName);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
