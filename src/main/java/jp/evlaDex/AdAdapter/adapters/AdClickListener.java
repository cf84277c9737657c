/*
 * Opens the ad's action URL in whatever app handles ACTION_VIEW when the ad button is tapped.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AdClickListener implements View.OnClickListener {

    final AppLovinAdapter adapter;
    final AppLovinAdapter.AdData adData;

    AdClickListener(AppLovinAdapter adapter, AppLovinAdapter.AdData adData) {
        this.adapter = adapter;
        this.adData = adData;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.actionUrl));
        // The container was built with the adapter's Activity, so this context can start the
        // intent directly.
        Context context = adapter.container.getContext();
        context.startActivity(intent);
    }
}
