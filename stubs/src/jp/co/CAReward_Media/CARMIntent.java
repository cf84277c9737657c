// Stand-in for the CAReward SDK's reward screen (a reward-ad service, not served by any registry):
// shows the screen's title; no offers are fetched.
package jp.co.CAReward_Media;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CARMIntent extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
    }
}
