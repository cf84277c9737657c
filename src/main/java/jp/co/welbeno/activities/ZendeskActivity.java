/*
 * Hosts a SimpleBrowserFragment in the main container under a custom title bar that shows the
 * billing question title, with the system action bar hidden. The screen closes through the custom
 * back image or the home menu item. The hardware back key is swallowed, and a toast points the
 * user to the up button instead.
 */
package jp.co.welbeno.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.co.welbeno.R;
import jp.co.welbeno.fragments.SimpleBrowserFragment;

public class ZendeskActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.simple_one_container_with_list, null, false);
        setContentView(contentView);

        // ツールバー設定
        androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        // hide is called without a null check, so the theme must supply an action bar.
        actionBar.hide();

        ViewGroup viewTitle = contentView.findViewById(R.id.container_action);
        ((TextView)viewTitle.findViewById(R.id.action_bar_title)).setText(R.string.question_billing);
        ImageView btnBack = viewTitle.findViewById(R.id.action_bar_back_btn);
        btnBack.setImageResource(R.drawable.view_back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            // add fragment
            Bundle args = new Bundle();

            // args is empty, so the fragment gets no arguments from here.
            Fragment browserFragment = Fragment.instantiate(this, SimpleBrowserFragment.class.getName(), args);

            getSupportFragmentManager().beginTransaction().add(R.id.container_main, browserFragment).commit();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		//respond to menu item selection
		switch (id) {
			case android.R.id.home:
				finish();
				break;
		}

		// The home case finishes the activity but does not consume the event; the superclass still
		// receives it and its return value is passed back.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Returning here without calling super leaves the back key untracked, so the
				// default back action does not start from this press.
				Toast.makeText(this, "お問い合わせ画面を閉じる場合は、左上のアップボタンを押してください", Toast.LENGTH_LONG).show();
				return false;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
