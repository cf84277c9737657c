/*
 * Hosts a VolumeDownloadFragment for the "volume_id" long from the intent, and logs an error and
 * closes at once when that extra is absent. After recreation, the existing fragment is looked up
 * instead of a new one being created. Pressing back asks the fragment to cancel its download when
 * the volume's stored state is nonzero and Volume.isFlagSet(4, state) is false, then leaves as
 * usual.
 */
package jp.co.welbeno.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welbeno.R;
import jp.co.welbeno.fragments.VolumeDownloadFragment;
import jp.co.welbeno.model.Volume;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

public class VolumeDownloadAnticipateActivity extends AppCompatActivity {

  // =================================================================================================
  //
  // Fields
  //
  // =================================================================================================

  private VolumeDownloadFragment volumeFragment;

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
        // The id goes into the fragment arguments, which the fragment manager keeps across
        // recreation.
        args.putLong("volume_id", volumeId);

        volumeFragment =
            (VolumeDownloadFragment)
                Fragment.instantiate(this, VolumeDownloadFragment.class.getName(), args);
        ft.add(R.id.container_main, volumeFragment);
        ft.commit();

      } else {
        Logger.logErrorMessage("  param is empty");
        finish();
      }
    } else {
      // On recreation the system restores the fragment, so this field is filled from
      // container_main instead of instantiating again.
      volumeFragment =
          (VolumeDownloadFragment) getSupportFragmentManager().findFragmentById(R.id.container_main);
    }
  }

  @Override
  public void onBackPressed() {
    // cancel download
    VolumeInfo.repository repository = VolumeInfo.repository;
    // The state is read from VolumeInfo.repository, using the fragment's volumeId, at the moment
    // back is pressed.
    int comicState = repository.findByComicId(volumeFragment.volumeId).mComicState;
    if (!Volume.isFlagSet(4, comicState) && comicState != 0) {
      volumeFragment.cancelDownload();
    }

    // Cancellation happens first; then the default back handling finishes the activity.
    super.onBackPressed();
  }
}
