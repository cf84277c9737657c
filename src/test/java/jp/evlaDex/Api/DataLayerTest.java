/*
 * Runs the API client against the comic server from StandIns over loopback. It checks list parsing
 * and paging, search, storing a fetched comic as database rows, the download status derived from
 * lock flag and release date, and a 403 reaching the callback. Each call goes through await, which
 * idles the main looper until the Outcome records a value or an error, up to 10 s. The servers
 * start once per class, and the shared request queue is stopped after each test.
 */
package jp.evlaDex.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import jp.co.welbeno.host.StandIns;
import jp.evlaDex.Api.JsonUtil.Author;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.ComicList;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.Api.network.RequestQueueHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The API client, models and database against the stand-in comic server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Application app;

    @BeforeClass
    public static void startServers() {
        StandIns.start();
    }

    /** The Application has set up preferences, database and request queue. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stopping the shared Volley queue ends its dispatcher threads so they do not carry into
        // the next test.
        RequestQueueHolder.requestQueue.stop();
    }

    /**
     * Records whichever callback fires; done lets await end early, and value stays null on error.
     */
    private static final class Outcome<T> implements ResultCallback<T> {
        T value;
        Throwable error;
        boolean done;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onError(Throwable error) {
            this.error = error;
            done = true;
        }
    }

    /** Runs the call and idles the main looper, where Volley delivers, until the callback fires. */
    private static <T> Outcome<T> await(Consumer<ResultCallback<T>> call) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        call.accept(outcome);
        // Each round idles the looper and sleeps 10 ms, which gives Volley's network thread time
        // to finish and post its delivery, until the 10 s deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with "no callback" if neither onSuccess nor onError came before the deadline.
        assertTrue("no callback", outcome.done);
        return outcome;
    }

    private static List<Long> ids(ComicList list) {
        List<Long> ids = new ArrayList<>();
        for (Comic comic : list.comics) {
            ids.add(comic.id);
        }
        return ids;
    }

    private Outcome<ComicInfo> fetchComic(long id) throws InterruptedException {
        String url = String.format(ApiUrls.getComicUrl(), id);
        // The comic URL format is filled in with the id.
        return await(cb -> new ComicInfo.ComicInfoJson().fetch(app, false, url, cb, ComicInfo.ComicInfoJson.class));
    }

    /** Saves a fetched comic as ComicInfoUpdateService does: authors, volumes, then the comic. */
    private ComicInfo storeComic(long id) throws InterruptedException {
        // On a failed fetch value is null, and reading info.authors then throws.
        ComicInfo info = fetchComic(id).value;
        for (Author author : info.authors) {
            author.save();
        }
        for (VolumeInfo volume : info.volumes) {
            volume.save();
        }
        info.save();
        return info;
    }

    @Test
    public void comicListIsParsedAndItsNextLinkFollowed() throws Exception {
        ComicApi api = new ComicApi(app);
        // The explicit type witness fixes T, which the lambda alone does not.
        ComicList first = DataLayerTest.<ComicList>await(cb -> api.fetchNewComics(false, cb)).value;
        // The order is the server's, not sorted by id; the first page holds five comics.
        assertEquals(List.of(1L, 4L, 7L, 2L, 6L), ids(first));
        assertEquals("桜井ミナ", first.comics.get(0).getAuthorNames());
        // The next link must point at this server's base URL so that fetchByUrl stays on loopback.
        String next = first.links.link.href;
        assertTrue(next, next.startsWith(StandIns.comics().baseUrl()));

        ComicList second = DataLayerTest.<ComicList>await(cb -> api.fetchByUrl(next, cb)).value;
        assertEquals(List.of(3L, 5L, 8L), ids(second));
        // The last page carries no next link.
        assertNull(second.links.link);
    }

    @Test
    public void searchSendsTheQueryEncoded() throws Exception {
        // A two-word query with a space finds nothing, while the single word finds comics 1 and 5;
        // both go into the URL and must be encoded.
        ComicList found = DataLayerTest.<ComicList>await(cb -> new ComicApi(app).searchComics("桜井 ミナ", cb)).value;
        assertEquals(List.of(), ids(found));
        found = DataLayerTest.<ComicList>await(cb -> new ComicApi(app).searchComics("桜井", cb)).value;
        assertEquals(List.of(1L, 5L), ids(found));
    }

    @Test
    public void comicDetailIsStoredAsRows() throws Exception {
        storeComic(2);

        // Looked up by the server's comic id, 2.
        ComicInfo stored = ComicInfo.companion.findByMasterId(2);
        assertEquals("sea-secret", stored.mPassword);
        assertEquals(1, stored.authors.size());
        List<VolumeInfo> volumes = VolumeInfo.repository.listByComicInfoId(2);
        assertEquals(3, volumes.size());
        // The stored volumes come back with 203 first, not in id order.
        assertEquals(203, volumes.get(0).mComicId);
        assertEquals(VolumeInfo.DownloadStatus.DOWNLOAD_ENABLE, VolumeInfo.repository.findByComicId(201).getDownloadStatus());
        assertEquals(VolumeInfo.DownloadStatus.ANTICIPATE, VolumeInfo.repository.findByComicId(202).getDownloadStatus());
        assertTrue(VolumeInfo.repository.exists(2));
        // Fetched again, the comic lists its stored authors once.
        assertEquals(1, fetchComic(2).value.authors.size());
    }

    @Test
    public void downloadStatusFollowsLockFlagAndReleaseDay() {
        // Release dates are Unix seconds: past is before now and future is far after it.
        long past = 1500000000L;
        long future = 4102444800L;
        // Flag 0 gives NOT_ANTICIPATE before release and DOWNLOAD_ENABLE after it; flag 1 gives
        // ANTICIPATE on either day; flag 2 gives ANTICIPATE until release and DOWNLOAD_ENABLE
        // after it.
        assertEquals(VolumeInfo.DownloadStatus.DOWNLOAD_ENABLE, volume(0, past, null).getDownloadStatus());
        assertEquals(VolumeInfo.DownloadStatus.NOT_ANTICIPATE, volume(0, future, null).getDownloadStatus());
        assertEquals(VolumeInfo.DownloadStatus.ANTICIPATE, volume(1, past, null).getDownloadStatus());
        assertEquals(VolumeInfo.DownloadStatus.ANTICIPATE, volume(2, future, null).getDownloadStatus());
        assertEquals(VolumeInfo.DownloadStatus.DOWNLOAD_ENABLE, volume(2, past, null).getDownloadStatus());
    }

    @Test
    public void changedPageFileOfADownloadedVolumeAsksForRedownload() {
        // A row saved with state 4 and page file a.zip is the stored downloaded volume that the
        // later calls are compared against.
        VolumeInfo stored = volume(0, 1500000000L, "a.zip");
        stored.mComicState = 4;
        stored.save();

        // An empty page file name keeps the stored state 4, while a different name, b.zip,
        // switches the state to the redownload value.
        assertEquals(4, volume(0, 1500000000L, "").mComicState);
        VolumeInfo changed = volume(0, 1500000000L, "b.zip");
        assertEquals(VolumeInfo.getStateRedownload(), changed.mComicState);
        assertEquals(VolumeInfo.DownloadStatus.REDOWNLOAD, changed.getDownloadStatus());
    }

    /**
     * Every call describes comic 900, volume 1, under comic info 90, so all calls refer to the
     * same volume; the release time is passed as a decimal string.
     */
    private static VolumeInfo volume(int lockFlag, long releaseSeconds, String pagefileName) {
        VolumeInfo.VolumeDto dto = new VolumeInfo.VolumeDto();
        dto.setComicId(900);
        dto.setVolume(1);
        dto.setLockFlag(lockFlag);
        dto.setReleaseDate(String.valueOf(releaseSeconds));
        dto.setPagefileName(pagefileName);
        return dto.toVolumeInfo(90);
    }

    @Test
    public void forbiddenStatusReachesTheCallbackWithItsMessage() throws Exception {
        // Comic id 403 comes back from the server as HTTP 403; the error is a VolleyError carrying
        // that status, and the latest toast shows the message.
        Outcome<ComicInfo> forbidden = fetchComic(403);
        assertEquals(403, ((VolleyError) forbidden.error).networkResponse.statusCode);
        assertEquals("この作品は配信を停止しました", ShadowToast.getTextOfLatestToast());
    }
}
