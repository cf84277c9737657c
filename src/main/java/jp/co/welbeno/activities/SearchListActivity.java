/*
 * Shows comic search results for the text from ShareUtils.getShareText() in a ComicsGridFragment.
 * onCreate builds the layout, a custom title bar and the fragment with its reload hook, then
 * starts the first load and reports a screen view. loadComics sends the search through ComicApi
 * and wraps a ResultCallback and an AdStatusListener with ConditionalRunner.executeWhen. The
 * callback writes results into the fragment's comics and response fields, and the listener's
 * hasData reads comics back. In onLoaded or onFailed the fragment is placed in container_main and
 * switched to view 0 or 2.
 */
package jp.co.welbeno.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;
import jp.co.welbeno.content.ShareUtils;
import jp.co.welbeno.fragments.ComicsGridFragment;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.ComicList;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class SearchListActivity extends AppCompatActivity
    implements UriCommandHandler.CommandListener {

  /**
   * Holds the retry flag of the latest loadComics call.
   */
  private boolean loading = false;

  private ComicsGridFragment comicsFragment;

  private UriCommandHandler linkHandler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BaseComicActivity.getObjectGraph().inject(this);

    // Initialize layout
    LayoutInflater layoutInflater =
        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View root =
        layoutInflater.inflate(R.layout.simple_one_container_with_list, null, false);
    setContentView(root);

    // Initialize UriCommandHandler
    linkHandler = new UriCommandHandler(this);
    // The handler is built with this activity, and onCommand passes every incoming URI to it.
    linkHandler.volumeListRequestCode = 1;

    // Initialize fragment
    comicsFragment = new ComicsGridFragment();
    comicsFragment.listener =
        new ComicsGridFragment.GridListener() {
          @Override
          public void onReload() {
            // A reload first shows view 1 and then loads with retry=true.
            comicsFragment.switchViews(1);
            loadComics(true);
          }
        };

    getDelegate().getSupportActionBar().hide();
    String title = getString(R.string.search);

    // Initialize action bar
    getDelegate().getSupportActionBar().hide();
    ViewGroup actionBarView =
        root.findViewById(R.id.container_action);
    TextView actionBarTitle = actionBarView.findViewById(R.id.action_bar_title);
    // The label and the search text are joined with no separator, so a label "Search" and the text
    // "cats" show as "Searchcats".
    actionBarTitle.setText(title + ShareUtils.getShareText());
    ImageView actionBarBack =
        actionBarView.findViewById(R.id.action_bar_back_btn);
    actionBarBack.setImageResource(R.drawable.view_back_btn);
    actionBarBack.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });

    // Also when restored from saved state: the restored fragment holds no results and no listener.
    loadComics(false);

    TrackingManager.INSTANCE.trackAction(
        GenreLabels.INSTANCE.activityName(this), TrackingManager.ActionType.SCREEN, "");
  }

  /**
   * Each call starts a new request with a fresh runner, callback and listener; both onCreate and a
   * grid reload come through here.
   */
  private void loadComics(boolean retry) {

    loading = retry;

    ConditionalRunner runner = new ConditionalRunner(this);
    ResultCallback callback =
        new ResultCallback() {
          @Override
          public void onSuccess(Object result) {
            // The cast expects a ComicList; any other result type throws ClassCastException here.
            ComicList response = (ComicList) result;
            comicsFragment.comics = response.comics;
            comicsFragment.response = response;
          }

          // Errors leave the fragment's comics and response as they were.
          @Override
          public void onError(Throwable t) {}
        };

    AdStatusListener listener =
        new AdStatusListener() {
          @Override
          public boolean hasData() {
            // The success callback stores the result list, so a non-null list means data arrived.
            return comicsFragment.comics != null;
          }

          @Override
          public void onLoaded() {
            // replace rather than add, so a second load keeps one grid in the container instead of
            // stacking another; the same fragment instance goes in on success and on failure.
            getSupportFragmentManager().beginTransaction().replace(R.id.container_main, comicsFragment).commit();
            comicsFragment.switchViews(0);
          }

          @Override
          public void onFailed() {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_main, comicsFragment).commit();
            comicsFragment.switchViews(2);
          }
        };

    // This is the same text that was appended to the title, so the title and the query match.
    String searchWord = ShareUtils.getShareText();
    ComicApi api = new ComicApi(this);
    api.searchComics(searchWord, runner.executeWhen(callback, listener));
  }

  @Override
  public boolean onCommand(Uri uri) {
    return linkHandler.handleCommand(uri);
  }

  // ============
  // Options Menu
  // ============

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle home as Up
    switch (item.getItemId()) {
      // Home closes the screen and the method returns true to mark the item handled; other items
      // go to the superclass.
      case android.R.id.home:
        finish();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }
}
