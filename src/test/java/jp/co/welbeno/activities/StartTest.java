package jp.co.welbeno.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.co.raltato.comic.util.Preferences;
import jp.co.welbeno.R;
import jp.co.welbeno.host.Device;
import jp.co.welbeno.host.StandIns;
import jp.evlaDex.AdFrameResolver;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.network.RequestQueueHolder;

/** The start: the Application, the splash with a deep link, the main screen and its router. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServers() {
        StandIns.start();
    }

    /** The manifest's Application readies the ad frames, the object graph, the database and the request queue. */
    @Test
    public void applicationStarts() throws Exception {
        // An empty link launches without a deep link, so only the normal startup runs.
        Device.launch("");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(com.zenbetro.comic.manga.ComicApplication.class, app.getClass());
        // The frame map is keyed by frame name, and the pair's second value is the frame id; one
        // filled entry shows the map was loaded at startup.
        assertEquals("_zk_nav_banner_01", AdFrameResolver.Companion.getInstance().frameMap.get("ESS_Zucks_i_共通_ナビ_バナー").getSecond());
        MainActivity main = new MainActivity();
        // The activity is never started, so this checks only that the object graph can supply
        // slideMenuFactory, without any lifecycle.
        ComicApplication.getObjectGraph().inject(main);
        assertNotNull(main.slideMenuFactory);
        // A new device starts with a readable, empty comic table.
        assertTrue(new Select().from(ComicInfo.class).execute().isEmpty());
        assertNotNull(RequestQueueHolder.requestQueue);
    }

    /** A tapped link opens the splash, which hands it to the main screen once: here a search. */
    @Test
    public void splashHandsLinkToMainOnce() throws Exception {
        int before = searches();
        // Uri.encode percent-encodes the query so it stays one path segment.
        Device device = Device.launch("comicreader://reader/search/" + Uri.encode("海"));
        assertEquals(SearchListActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("星の海の冒険者"));
        // Exactly one search shows the link was handed on once and not handled again by both
        // screens.
        assertEquals(1, searches() - before);
        assertEquals(1, Preferences.getInstance().getInt(R.string.pref_key_launch_count, 0));
    }

    /** Five titled tabs, the top tab's content from the server, the banner spot; a tab tap switches pages. */
    @Test
    public void mainScreenShowsTabsAndTop() throws Exception {
        Device device = Device.launch("");
        assertEquals(MainActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        assertTrue(texts.containsAll(List.of("ホーム", "マンガ", "マイボックス", "検索", "設定")));
        assertTrue(texts.contains("星の海の冒険者"));
        // The banner container holds exactly one child.
        assertEquals(1, ((ViewGroup) device.top().findViewById(R.id.container_ad)).getChildCount());
        device.tap("マイボックス");
        // Index 2 is the third tab, following the tab order asserted above.
        assertEquals(2, ((ViewPager) device.top().findViewById(R.id.container_main_toppage)).getCurrentItem());
        // Back returns to the top tab, and there back leaves the app.
        Activity main = device.top();
        // On the first pass back returns the pager to index 0 and the activity keeps running; on
        // the second pass, already on the top tab, back finishes it, hence i == 1.
        for (int i = 0; i < 2; i++) {
            // Activity handles back on the key-up that follows a key-down, so both events are
            // sent.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            device.settle();
            assertEquals(0, ((ViewPager) main.findViewById(R.id.container_main_toppage)).getCurrentItem());
            assertEquals(i == 1, main.isFinishing());
        }
    }

    /** The router's own links and those it passes to UriCommandHandler; a first bare "special" is ignored. */
    @Test
    public void routerOpensLinks() throws Exception {
        Device device = Device.launch("comicreader://reader/special");
        MainActivity main = (MainActivity) device.top();
        ViewPager pager = main.findViewById(R.id.container_main_toppage);

        // move_tab/search selects index 3, the fourth tab.
        main.onCommand(Uri.parse("comicreader://reader/move_tab/search"));
        device.settle();
        assertEquals(3, pager.getCurrentItem());

        main.onCommand(Uri.parse("comicreader://reader/toast?message=やあ"));
        assertEquals("やあ", ShadowToast.getTextOfLatestToast());

        main.onCommand(Uri.parse("comicreader://reader/genre/3"));
        device.settle();
        assertEquals(GenreComicsActivity.class, device.top().getClass());
        assertEquals(3, Preferences.getInstance().readInt("category_id", -1));

        main.onCommand(Uri.parse("comicreader://reader/comic/2"));
        device.settle();
        assertEquals(VolumeListActivity.class, device.top().getClass());
        assertEquals(2L, device.top().getIntent().getLongExtra("comic_id", 0));

        // The router does not handle a market link itself, so it starts an activity whose data is
        // the link; the shadow application records that intent.
        main.onCommand(Uri.parse("market://details?id=x"));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=x", market.getDataString());
    }

    /** The interstitial count restarts each UTC day, and the pending request is used up. */
    @Test
    public void interstitialCountedPerDay() throws Exception {
        Device device = Device.launch("");
        Preferences prefs = Preferences.getInstance();
        // Exactly 24 hours earlier always falls on the previous UTC day, whatever the current time
        // is.
        prefs.writeLong("fullscreen_ad_date", System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        prefs.writeInt("fullscreen_ad_count", 7);
        MainActivity.fullscreenAdPending = true;
        device.open("comicreader://reader/move_tab/top");
        assertFalse(MainActivity.fullscreenAdPending);
        // 1 and not 8: the stored 7 belonged to the previous day, so the count restarts before
        // this request is counted.
        assertEquals(1, prefs.readInt("fullscreen_ad_count", 0));
    }

    /**
     * Matches by prefix, so search requests count whatever their query string.
     */
    private static int searches() {
        int n = 0;
        for (String request : StandIns.comics().requests()) {
            if (request.startsWith("/comics/search")) {
                n++;
            }
        }
        return n;
    }
}
