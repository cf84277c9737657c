/*
 * Shows the comics of one genre in a grid. onCreate restores the genre id and title saved in
 * Preferences, fills a custom title bar, fetches the genre list to find a title when none was
 * saved, starts the first comic load and logs a screen view. loadComics fetches comics for
 * categoryId through a ConditionalRunner: the success callback stores the list in gridFragment,
 * and the AdStatusListener attaches the fragment and picks view state 0 on load or 2 on failure.
 * The fragment's reload callback shows state 1 and calls loadComics again with isRetry true.
 */
package jp.co.welbeno.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.welbeno.R;
import jp.co.welbeno.fragments.ComicsCategoryGridFragment;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.ComicList;
import jp.evlaDex.Api.JsonUtil.GenreItem;
import jp.evlaDex.Api.JsonUtil.GenreList;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class GenreComicsActivity extends AppCompatActivity implements UriCommandHandler.CommandListener {

    /**
     * Handles the URIs forwarded through onCommand.
     */
    private UriCommandHandler uriHandler;

    /**
     * Genre id read from Preferences, or -1 when none was saved; it drives the comic fetch, the
     * title lookup and the tracking label.
     */
    int categoryId;

    private boolean refreshing = false;

    /**
     * Created once in onCreate and reused by every load; it is put into container_main only when a
     * load ends, in onLoaded or onFailed.
     */
    ComicsCategoryGridFragment gridFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseComicActivity.getObjectGraph().inject(this);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.simple_one_container_with_list, null, false);
        setContentView(rootView);

        uriHandler = new UriCommandHandler(this);
        uriHandler.volumeListRequestCode = 1;

        gridFragment = new ComicsCategoryGridFragment();
        // Retry shows view state 1 and reloads with isRetry true.
        gridFragment.listener = new ComicsCategoryGridFragment.CategoryListener() {
            @Override
            public void onReload() {
                gridFragment.switchViews(1);
                loadComics(true);
            }
        };

        // カテゴリの情報を復元する
        Preferences saveData = Preferences.getInstance();
        String categoryTitle = saveData.readString("category_title", "");
        // -1 is the fallback when no genre id was stored.
        categoryId = saveData.readInt("category_id", -1);

        // アクションバーを設定する
        getDelegate().getSupportActionBar().hide();

        // メニューのタイトルを設定する
        ViewGroup containerAction = (ViewGroup) rootView.findViewById(R.id.container_action);
        final TextView titleText = (TextView) containerAction.findViewById(R.id.action_bar_title);
        titleText.setText(categoryTitle);

        final ImageView backButton = (ImageView) containerAction.findViewById(R.id.action_bar_back_btn);
        backButton.setImageResource(R.drawable.view_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty saved title, including the "" default, triggers the lookup below; the bar shows
        // "..." until a genre with a matching id is found.
        if (categoryTitle.length() <= 0) {

            // タイトルが取れなかった場合にタイトルを取得する
            titleText.setText("...");

            // A single background worker waits on the latch, which both fetch callbacks count
            // down, so the worker ends once the genre request succeeds or fails.
            final ExecutorService service = Executors.newSingleThreadExecutor();
            final CountDownLatch latch = new CountDownLatch(1);
            service.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Logger.logErrorMessage(e.toString());
                        return;
                    }
                }
            });
            service.shutdown();

            final ComicApi api = new ComicApi(this);
            api.fetchGenres(true, new ResultCallback() {
                @Override
                public void onSuccess(final Object result) {

                    final GenreList response = (GenreList) result;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            List<GenreItem> genres = response.genres;
                            int size = genres.size();
                            // Linear search for the first entry whose id equals categoryId; if
                            // none matches, the title stays "...".
                            for (int i = 0; i < size; i++) {
                                GenreItem genre = genres.get(i);
                                if (genre.id == categoryId) {
                                    titleText.setText(genre.name);
                                    break;
                                }
                            }
                        }

                    });

                    latch.countDown();
                }

                @Override
                public void onError(Throwable error) {
                    latch.countDown();
                }
            });

        }

        // まんがを読み込む
        if (savedInstanceState == null) {
            // Skipped after recreation, so only a fresh start triggers the initial load here.
            loadComics(false);
        }

        // カテゴリ画面に遷移したことをトラッキングする
        TrackingManager tracker = TrackingManager.INSTANCE;
        GenreLabels genreLabels = GenreLabels.INSTANCE;
        String activityName = genreLabels.activityName(this);
        TrackingManager.ActionType actionType = TrackingManager.ActionType.SCREEN;
        // The screen event is labelled with the name GenreLabels gives for categoryId, which is -1
        // when no id was saved.
        String labelName = genreLabels.genreName(categoryId);

        tracker.trackAction(activityName, actionType, labelName);
    }

    /**
     * Fetches the comics for categoryId. isRetry is kept in refreshing.
     */
    public final void loadComics(boolean isRetry) {
        refreshing = isRetry;

        ConditionalRunner runner = new ConditionalRunner(this);

        ResultCallback runOnSuccess = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ComicList response = (ComicList) result;
                // Storing the list here is what makes hasData return true.
                gridFragment.comics = response.comics;
                gridFragment.response = response;
            }

            @Override
            public void onError(Throwable error) {
            }
        };

        AdStatusListener adStatusListener = new AdStatusListener() {
            @Override
            public boolean hasData() {
                // The success callback stores the result list, so a non-null list means data
                // arrived.
                return gridFragment.comics != null;
            }

            @Override
            public void onLoaded() {
                // Replace rather than add, so repeated loads keep a single grid in container_main.
                getSupportFragmentManager().beginTransaction().replace(R.id.container_main, gridFragment).commit();
                gridFragment.switchViews(0);
            }

            @Override
            public void onFailed() {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_main, gridFragment).commit();
                gridFragment.switchViews(2);
            }
        };


        ComicApi api = new ComicApi(this);
        // runOnSuccess and the listener are combined by executeWhen into the one callback handed
        // to fetchComic.
        ResultCallback onSuccess = runner.executeWhen(runOnSuccess, adStatusListener);

        // With no saved genre this requests id -1.
        api.fetchComic(categoryId, onSuccess);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final boolean onCommand(Uri uri) {
        // Returns whatever handleCommand reports for the URI.
        return uriHandler.handleCommand(uri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up/home item closes the screen, like the custom back button.
        if (item.getItemId() == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
