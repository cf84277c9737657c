/*
 * Shows a full-screen maintenance notice with a close button and no action bar; the text comes
 * from the "extra_message" Intent extra. A static flag records whether an instance is between
 * onResume and onPause.
 */
package jp.co.welbeno.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;

public class MaintenanceActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by all instances; true from onResume until onPause and written only
     * in this class.
     */
    private static boolean inForeground;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maintenance);
        getDelegate().getSupportActionBar().hide();

        Button closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Null when the extra is missing, which leaves the description empty.
        String message = intent.getStringExtra("extra_message");

        TextView descriptionText = (TextView) findViewById(R.id.text_mentenance_description);
        descriptionText.setText(message);

    }

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        inForeground = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up/home item closes the screen, like the close button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
