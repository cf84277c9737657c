/*
 * Hosts a VolumeDownloadFragment2 for the "volume_id" long taken from the intent, and closes
 * without a message when that extra is missing. A recreated activity reuses the restored fragment
 * in container_main rather than adding a new one. On back, the volume's state is looked up by the
 * fragment's volumeId, and the download is cancelled when that state is nonzero and
 * Volume.isFlagSet(4, state) is false.
 */
package jp.co.welbeno.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welbeno.R;
import jp.co.welbeno.fragments.VolumeDownloadFragment2;
import jp.co.welbeno.model.Volume;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

public class VolumeDownloadOverlayActivity extends AppCompatActivity {

  // =================================================================================================
  //
  // Fields
  //
  // =================================================================================================

  private VolumeDownloadFragment2 volumeFragment;

  // =================================================================================================
  //
  // Methods - Activity Lifecycle
  //
  // =================================================================================================

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    setContentView(R.layout.simple_one_container);

    if (savedState == null) {
      Bundle bundle = getIntent().getExtras();

      if (bundle != null && bundle.containsKey("volume_id")) {
        long volumeId = bundle.getLong("volume_id");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        // Stored in the fragment arguments so the id survives recreation along with the fragment.
        args.putLong("volume_id", volumeId);

        volumeFragment =
            (VolumeDownloadFragment2)
                Fragment.instantiate(
                    this, VolumeDownloadFragment2.class.getName(), args);
        ft.add(R.id.container_main, volumeFragment);
        ft.commit();

      } else {
        // Without a volume id, the activity ends without adding a fragment.
        finish();
      }
    } else {
      volumeFragment =
          (VolumeDownloadFragment2) getSupportFragmentManager().findFragmentById(R.id.container_main);
    }
  }

  @Override
  public void onBackPressed() {
    // cancel download
    VolumeInfo.repository repository = VolumeInfo.repository;
    int comicState = repository.findByComicId(volumeFragment.volumeId).mComicState;
    // A state of 0, or one with flag 4 set, skips cancelDownload; back navigation goes ahead
    // either way.
    if (!Volume.isFlagSet(4, comicState) && comicState != 0) {
      volumeFragment.cancelDownload();
    }

    super.onBackPressed();
  }
}
