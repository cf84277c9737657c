/*
 * Drives AdInstanceHolder's spot factories from a fragment in a FragmentActivity and checks what
 * each spot shows or reports. The ads.standin.fill property chooses the answer: "true" fills, and
 * a cleared property gives no fill for banner, list and native spots. The reward spot loads when
 * the property is unset and fails only on "false". tearDown clears the property, show adds views
 * under android.R.id.content, and idle advances the main looper by a second so delayed answers
 * arrive. The last test swaps in two raw frame files through RawFrames to check how
 * AdFrameResolver folds frame records.
 */
package jp.evlaDex.AdAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.welbeno.R;
import jp.co.welbeno.host.Device;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.welbeno.model.dto.ListableNativeAd;
import jp.evlaDex.AdFrameResolver;
import jp.evlaDex.AdAdapter.AdContainerView.AdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The ad layer as the screens use it: spots from the catalog (AdInstanceHolder) for frames of res/raw, answered by
 * the ad SDK stand-ins (no fill, or a fill with ads.standin.fill=true), and the frame tables folded at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    private FragmentActivity activity;
    private AdAdapterUserFragment fragment;
    /**
     * Shared by RecordingCallback and lifecycle(), so each test sees calls in the order they came;
     * a new test instance starts it empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new AdAdapterUserFragment();
        // commitNow attaches the fragment at once, so it is in place before any spot is created
        // from it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        // A system property outlives the test, so without this a fill setting would change the
        // next test's answers.
        System.clearProperty("ads.standin.fill");
    }

    @Test
    public void bannerSpotShowsTheFillOrStaysEmpty() {
        System.setProperty("ads.standin.fill", "true");
        AdCacheView filled = show(AdInstanceHolder.getInstance().createTopAd(fragment, fragment.adCallbacks));
        // Both spots are answered during the one idle() below yet differ, so the fill setting must
        // be read before that idle.
        System.clearProperty("ads.standin.fill");
        AdCacheView unfilled = show(AdInstanceHolder.getInstance().createTopAd(fragment, fragment.adCallbacks));
        idle();

        // ESS_A_TOP_上_モバイルバナー is an Ad Generation banner (res/raw/adgene.xml, 50001)
        assertEquals(AdType.AdgBanner, ((AdContainerView) filled.getChildAt(0)).getAdnetType());
        // The filled banner shows a single text, and the empty one shows none.
        assertEquals(List.of("AD 50001"), Device.texts(filled));
        assertEquals(AdType.AdgBanner, ((AdContainerView) unfilled.getChildAt(0)).getAdnetType());
        assertEquals(List.of(), Device.texts(unfilled));
    }

    /** A cached spot that no screen holds is handed out again within 30 s, but not to another activity. */
    @Test
    public void aFreeSpotIsNotHandedToAnotherActivity() {
        // The first spot is cached for activity; each of the twenty requests from next must return
        // a spot bound to next.
        AdInstanceHolder.getInstance().createInterstitialAd(activity, fragment.adCallbacks);
        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            assertSame(next, AdInstanceHolder.getInstance().createInterstitialAd(next, fragment.adCallbacks).getActivity());
        }
    }

    @Test
    public void listAdItemFallsThroughAFrameWithoutAnIdToItsNextFrame() {
        System.setProperty("ads.standin.fill", "true");
        // For a native fill the item is a ListableNativeAd, whose view is added the way a screen
        // adds it.
        ListableItem item = AdInstanceHolder.getInstance().createListItem(fragment, fragment.adCallbacks);
        View view = show(((ListableNativeAd) item).getAdView());
        idle();

        assertEquals(ListableItem.TYPE_NATIVE_AD, item.getType());
        // ESS_Zucks_A_ネイティブ_タイル has no Zucks rule and resolves to an Ad Generation banner without an id,
        // which gets no ad; then comes ESS_A_ネイティブ_タイル, the Ad Generation native tile
        assertEquals(AdType.AdgNativeCollection, ((AdContainerView) ((ViewGroup) view).getChildAt(0)).getAdnetType());
        assertEquals(List.of("AD 50005", "i"), Device.texts(view));
    }

    @Test
    public void fullscreenSpotReportsItsLoadOrNoFill() {
        System.setProperty("ads.standin.fill", "true");
        // RecordingCallback logs "complete" when the slot loads.
        AdFullscreenSpot filled = AdInstanceHolder.getInstance().createNativeAdSlot(activity, new RecordingCallback(events));
        idle();
        assertEquals(List.of("complete"), events);
        assertTrue(filled.isReady());
        // Showing uses up the ad, so isReady turns false.
        filled.show();
        assertFalse(filled.isReady());

        System.clearProperty("ads.standin.fill");
        // The same events list is used, so the no-fill "cancel" follows the earlier "complete".
        AdFullscreenSpot unfilled = AdInstanceHolder.getInstance().createNativeAdSlot(activity, new RecordingCallback(events));
        idle();
        assertEquals(List.of("complete", "cancel"), events);
        assertFalse(unfilled.isReady());
    }

    @Test
    public void rewardSpotReportsLoadRewardAndCloseOrFailure() {
        // With the property unset, the reward spot loads.
        AdFullscreenSpot reward = AdInstanceHolder.getInstance().createLifecycleAdView(activity, lifecycle());
        idle();
        assertEquals(List.of("loaded"), events);
        assertTrue(reward.isReady());
        reward.show();
        // No idle is needed here: "closed" and then "rewarded" are logged before show returns.
        assertEquals(List.of("loaded", "closed", "rewarded"), events);

        // Cleared so that the failure is the only event.
        events.clear();
        // Unset, this spot loaded above; only an explicit "false" makes it fail.
        System.setProperty("ads.standin.fill", "false");
        AdFullscreenSpot failed = AdInstanceHolder.getInstance().createLifecycleAdView(activity, lifecycle());
        idle();
        assertEquals(List.of("failed"), events);
        assertFalse(failed.isReady());
    }

    /** The Application folds every frame file; here adgene.xml and zucks.xml hold the records below. */
    @Test
    @Config(shadows = RawFrames.class)
    public void frameFilesFoldLaterFileWinningAndIncompleteRecordsDropped() {
        // Maps each frame name to a pair of the raw resource id, as a string, and the frame id.
        Map<String, kotlin.Pair<String, String>> frames = AdFrameResolver.Companion.getInstance().frameMap;
        String adgene = String.valueOf(R.raw.adgene), zucks = String.valueOf(R.raw.zucks);

        // The name appears in both files, with id 1 in adgene and 2 in zucks; the zucks record is
        // kept, and its resource resolves to ZucksBanner.
        assertEquals(new kotlin.Pair<>(zucks, "2"), frames.get("ESS_TEST_バナー"));
        assertEquals(new kotlin.Pair<>(AdType.ZucksBanner, "2"), AdFrameResolver.Companion.getInstance().resolveAdType("ESS_TEST_バナー"));
        // This record uses the key "Frame ID" instead of the other id key and is still folded,
        // with id 5.
        assertEquals(new kotlin.Pair<>(adgene, "5"), frames.get("ESS_TEST_ラベル"));
        // A record with a name but no id leaves no entry.
        assertNull(frames.get("ESS_TEST_IDなし"));
        // A record with id 9 but no name leaves nothing either.
        assertFalse(frames.values().stream().anyMatch(frame -> frame.getSecond().equals("9")));
        // the other files are read as they are
        assertEquals(new kotlin.Pair<>(String.valueOf(R.raw.five), "731001"), frames.get("ESS_FIVE_A_マンガ_上_動画"));
    }

    /** Raw resources with test frame files in place of adgene.xml and zucks.xml. */
    @Implements(Resources.class)
    public static class RawFrames extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected InputStream openRawResource(int id) {
            String dicts;
            // Only the two frame files are replaced; every other raw id reads the real resource.
            if (id == R.raw.adgene) {
                dicts = dict("<key>枠名</key><string>ESS_TEST_バナー</string><key>広告枠ID</key><string>1</string>")
                        + dict("<key>枠名</key><string>ESS_TEST_IDなし</string>")
                        + dict("<key>広告枠ID</key><string>9</string>")
                        + dict("<key>枠名</key><string>ESS_TEST_ラベル</string><key>Frame ID</key><string>5</string>");
            } else if (id == R.raw.zucks) {
                dicts = dict("<key>枠名</key><string>ESS_TEST_バナー</string><key>広告枠ID</key><string>2</string>");
            } else {
                // @Direct calls the real Resources method rather than this shadow again, which
                // would recurse.
                return reflector(ResourcesReflector.class, real).openRawResource(id);
            }
            // Puts the dict records in a plist array and encodes it as UTF-8, which the Japanese
            // keys need.
            String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n" + dicts + "</array>\n</plist>\n";
            return new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8));
        }

        private static String dict(String entries) {
            // Each record is one dict element, with its keys and values given as raw XML.
            return "\t<dict>\n\t\t" + entries + "\n\t</dict>\n";
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            InputStream openRawResource(int id);
        }
    }

    private AdLifecycleListener lifecycle() {
        // Each callback appends its own name to the shared events list.
        return new AdLifecycleListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        };
    }

    /** Puts the spot on the screen, as a screen does (a cached spot is handed out again only while it has no parent). */
    private <T extends View> T show(T spot) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(spot);
        return spot;
    }

    /** Lets the stand-ins answer (the Ad Generation one takes a network round trip's time). */
    private static void idle() {
        // idleFor moves the paused main looper's clock on by 1 s and runs every task due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
