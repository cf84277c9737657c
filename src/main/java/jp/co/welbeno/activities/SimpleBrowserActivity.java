/*
 * Only titles the action bar from the "extra_title" intent extra; no content view is set here.
 */
package jp.co.welbeno.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SimpleBrowserActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getDelegate().getSupportActionBar().setTitle(getIntent().getStringExtra("extra_title"));
  }
}
