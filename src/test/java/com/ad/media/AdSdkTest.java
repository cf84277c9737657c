/*
 * Robolectric tests of the bundled video-ad SDK. The first five tests run it end to end: startSdk
 * resets the AdManager singleton, starts ViewabilityMonitor and waits until the StandIns server's
 * ads and files are loaded. spot then puts an AdContainerView for a frame on screen and waits for
 * its callback in events. The server's request log is shared by all tests, so each test reads only
 * the requests after an index taken before acting. The other tests feed a hand-built ad check
 * answer from adCheck to SessionState and check parsing, eligibility, FrequencyCapStore and
 * PartialFile without the server. await and idle advance the looper and the wall clock together in
 * 50 ms steps.
 */
package com.ad.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.callback.ErrorCallback;
import com.ad.media.playback.config.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.FullListener;
import com.ads.media.playback.markup.ImageRef;
import com.ads.media.playback.markup.MetaData;
import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ads.playback.SlotConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import jp.co.welbeno.R;
import jp.co.welbeno.host.Device;
import jp.co.welbeno.host.DeviceMedia;
import jp.co.welbeno.host.StandIns;
import jp.evlaDex.AdFrameResolver;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdContainerView;
import jp.evlaDex.AdAdapter.RecordingCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bundled video-ad SDK: the app's two spots against the stand-in ad server, and the rules its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /** W320_H180 frame of res/raw/five.xml (slot 731001); the catalog's ad there may show in two views at once. */
    private static final String VIDEO_FRAME = "ESS_FIVE_A_マンガ_上_動画";
    /** W320_H180 frame of res/raw/five.xml (slot 731002); the catalog's ad there asks for the partial-cache player. */
    private static final String PARTIAL_FRAME = "ESS_FIVE_A_ビューア_DL_動画";
    /** CUSTOM_LAYOUT frame (slot 731003); the catalog's ad there may show in two views at once. */
    private static final String CUSTOM_FRAME = "ESS_FIVE_A_巻リスト_新方式";

    /**
     * RecordingCallback appends each spot's callback name here in arrival order. spot waits for
     * the list to grow, and JUnit makes a new instance per test, so a test sees only its own
     * callbacks.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    /**
     * startSdk sets both fields, and spot adds every container to screen so the SDK sees it on
     * screen.
     */
    private FrameLayout screen;

    /**
     * Runs once for the class, so requests from earlier tests stay in the log.
     */
    @BeforeClass
    public static void startServers() {
        StandIns.start();
    }

    // ---------------------------------------------------------------- the spots

    @Test
    public void videoSpotPlaysTheServedMovieAndCancelsWhenNoneIsLeft() throws Exception {
        startSdk();
        View first = spot(VIDEO_FRAME).getChildAt(0);
        spot(VIDEO_FRAME);
        spot(VIDEO_FRAME);
        // The first two spots of the frame complete and the third finds no ad left, so it gets
        // cancel.
        assertEquals(List.of("complete", "complete", "cancel"), events);
        assertTrue(first instanceof FiveAdW320H180);
        // Inside the FiveAdW320H180, child 0 is the OverlayAdView that plays the movie.
        OverlayAdView movie = (OverlayAdView) ((ViewGroup) first).getChildAt(0);
        await("the movie to play", movie::isPlaying);
        await("the movie to end", movie::isCompleted);
        // After completion the playback position equals the movie's full length of 2000 ms.
        assertEquals("its length, read from the file", 2000, movie.getPlaybackPosition());
    }

    @Test
    public void partialCachePlayerPlaysTheMovieToItsEnd() throws Exception {
        startSdk();
        // Index into the shared request log; only requests from this point on are counted below.
        int before = StandIns.ads().requests().size();
        OverlayAdView movie = (OverlayAdView) ((ViewGroup) spot(PARTIAL_FRAME).getChildAt(0)).getChildAt(0);
        await("the movie to play", movie::isPlaying);
        // The ad in this frame asks for the partial-cache player, which is a SoundToggleView.
        assertTrue(movie.player instanceof SoundToggleView);
        await("the movie to end", movie::isCompleted);
        // Pumps another 500 ms after completion, before the log is read, so the beacons sent on
        // completion are in it.
        idle(500);
        List<String> received = StandIns.ads().requests();
        // Exactly one VIEW_THROUGH beacon for slot 731002 and ad a9100-3 must arrive. The & on
        // each side keeps one parameter from matching inside another.
        assertEquals(1, received.subList(before, received.size()).stream().filter(r -> r.startsWith("/ad/beacon?")
                && r.contains("&slot=731002&fmt=W320_H180&ad=a9100-3&") && r.contains("&t=VIEW_THROUGH&")).count());
    }

    @Test
    public void customLayoutSpotShowsTheServedTemplateAndCancelsWhenNoneIsLeft() throws Exception {
        startSdk();
        AdContainerView shown = spot(CUSTOM_FRAME);
        spot(CUSTOM_FRAME);
        spot(CUSTOM_FRAME);
        assertEquals(List.of("complete", "complete", "cancel"), events);
        assertTrue(shown.getChildAt(0) instanceof FiveAdView);
        // Device.texts gathers the texts shown in the container; this text comes from the served
        // template.
        assertTrue(Device.texts(shown).contains("スタンドイン広告のお知らせ"));
    }

    @Test
    public void shownAdSendsItsBeaconsToTheServer() throws Exception {
        startSdk();
        int before = StandIns.ads().requests().size();
        AdContainerView shown = spot(CUSTOM_FRAME);
        // Keeps the ad on screen for 1.5 s of pumped time before the tap; the VIMP beacon checked
        // below must arrive by then.
        idle(1500);
        tap(find(shown, AdOverlayView2.class));
        // The click opens its redirect as a new activity, which Robolectric's shadow records.
        // peekNextStartedActivity leaves it in place for getNextStartedActivity below.
        await("the click's redirect", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);

        List<String> received = StandIns.ads().requests();
        received = received.subList(before, received.size());
        // Each beacon must carry the current session id, read from the SDK itself.
        String session = "&sid=" + AdManager.getInstance().monitor.adRequester.getSessionId() + "&";
        String ad = "&slot=731003&fmt=CUSTOM_LAYOUT&ad=a9100-2&cr=9100-2&";
        // Each of LOAD, IMPRESSION and VIMP must arrive exactly once for this ad and session.
        for (String beacon : new String[]{"LOAD", "IMPRESSION", "VIMP"}) {
            assertEquals(beacon + " in " + received, 1, received.stream().filter(r -> r.startsWith("/ad/beacon?app=five-app-id&")
                    && r.contains(session) && r.contains(ad) && r.contains("&t=" + beacon + "&")).count());
        }
        for (String tracker : new String[]{"IMPRESSION", "CLICK_BEACON"}) {
            // Tracker URLs must match exactly, parameters and order included.
            assertTrue(tracker + " in " + received, received.contains("/track?ev=" + tracker + "&cr=9100-2&app=five-app-id"));
        }
        String redirect = shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
        // The click goes out through the server's ad/redirect endpoint and carries the same slot,
        // format, ad and creative parameters.
        assertTrue(redirect, redirect.startsWith(StandIns.ads().baseUrl() + "ad/redirect?app=five-app-id&") && redirect.contains(ad));
    }

    @Test
    public void playedMovieSendsItsBeaconsToTheServer() throws Exception {
        startSdk();
        int before = StandIns.ads().requests().size();
        FiveAdW320H180 played = (FiveAdW320H180) spot(VIDEO_FRAME).getChildAt(0);
        // A second view of the same frame; beacons tells the two apart by their req hash.
        FiveAdW320H180 closed = (FiveAdW320H180) spot(VIDEO_FRAME).getChildAt(0);
        await("the second movie to play", ((OverlayAdView) closed.getChildAt(0))::isPlaying);
        // Closed while playing, so it never reaches a view-through.
        tap(closed.getChildAt(1));  // its close button
        await("the first movie to end", ((OverlayAdView) played.getChildAt(0))::isCompleted);
        idle(500);

        List<String> received = StandIns.ads().requests();
        received = received.subList(before, received.size());
        String session = "&sid=" + AdManager.getInstance().monitor.adRequester.getSessionId() + "&";
        // The played movie's beacons come in this order, ending with VIEW_THROUGH. The closed one
        // ends with CLOSE and never sends VIMP.
        assertEquals(List.of("LOAD", "IMPRESSION", "VIMP", "VIEW_THROUGH"), beacons(received, session, played));
        assertEquals(List.of("LOAD", "IMPRESSION", "CLOSE"), beacons(received, session, closed));
        // Closing removes every child of the ad view.
        assertEquals(0, closed.getChildCount());
        for (String tracker : new String[]{"VIEWABLE_IMPRESSION", "VT_100", "CLOSE"}) {
            assertTrue(tracker + " in " + received, received.contains("/track?ev=" + tracker + "&cr=9100-1&app=five-app-id"));
        }
    }

    // ---------------------------------------------------------------- the rules

    /** An ad check answer in the SDK's format (SessionState), with one W320_H180 ad for slot s1. */
    private static String adCheck(long expiresAt, String targeting) {
        // expiresAt is put into the ad, and a null targeting leaves the targeting key out. Slot s1
        // links the ad to block 4, whose click behaviour the parser turns into REDIRECT. The
        // listener ADD uses key 7-3, the same as the ad's id.
        return "{\"config\": {\"slots\": [{\"slotId\": \"s1\", \"formats\": [\"W320_H180\"], \"suppressRate\": 0}]},"
                + " \"ads\": [{\"adId\": \"a1\", \"cacheKey\": \"ad-1\", \"creativeType\": 2, \"campaignId\": 7, \"creativeId\": 3,"
                + " \"expiresAt\": " + expiresAt + ", \"width\": 320, \"height\": 180, \"sizeType\": \"W320_H180\","
                + " \"media\": {\"url\": \"http://ads.test/m.png\", \"persistent\": false},"
                + (targeting == null ? "" : " \"targeting\": " + targeting + ",")
                + " \"impression\": {\"type\": \"VIEWABLE_TIME\", \"timeMs\": 0, \"viewability\": 0.5},"
                + " \"viewableImpression\": {\"type\": \"VIEWABLE_TIME\", \"timeMs\": 1000, \"viewability\": 0.5},"
                + " \"slotBlocks\": [{\"slotId\": \"s1\", \"blockId\": 4}],"
                + " \"blocks\": [{\"id\": 4, \"clickable\": {\"clickBehavior\": {\"type\": 2, \"delayMs\": 0}}}]}],"
                + " \"listeners\": [{\"action\": \"ADD\", \"key\": \"7-3\", \"value\": \"1700000000000\"}]}";
    }

    @Test
    public void parserReadsAnAdCheckAnswer() throws Exception {
        SlotConfig answer = new SessionState().getAd(adCheck(2_000_000_000_000L, null));
        CacheConfig.SlotRule rule = answer.config.rules.get(0);
        assertEquals("s1", rule.slotId);
        assertEquals(EnumSet.of(AdFormat.W320_H180), rule.formats);
        AdMarkup ad = answer.mediaItems.get(0);
        assertEquals("a1", ad.adId);
        assertEquals("7-3", ad.videoConfig.getId());
        assertEquals(CreativeType.IMAGE, ad.adSource);
        assertEquals("http://ads.test/m.png", ad.overlays.get(0).key);
        assertEquals(AdMarkup.AdBlock.ClickType.REDIRECT, AdMarkup.findAdBlock(ad, "s1").clickable.clickBehavior.type);
        // s2 has no slotBlocks entry, so findAdBlock returns null.
        assertNull(AdMarkup.findAdBlock(ad, "s2"));
        FullListener hold = answer.fullListeners.get(0);
        assertEquals(FullListener.Action.ADD, hold.action);
        assertEquals("7-3", hold.key);
        assertEquals("1700000000000", hold.value);
    }

    @Test
    public void eligibilityChecksSlotExpiryTargetingAndHoldBack() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        AdPacing config = new AdPacing("app");
        config.allowedFormats = EnumSet.of(AdFormat.W320_H180);
        MetaData holds = new com.ad.media.playback.meta.DefaultMetaData(new LogForwarder());
        FrequencyCapStore files = new FrequencyCapStore();
        EligibilityChecker checker = new EligibilityChecker(context, config, new Random(), holds, files, new ActiveAdTracker());
        long now = System.currentTimeMillis();
        SlotConfig answer = new SessionState().getAd(adCheck(now + 60_000, null));
        AdMarkup ad = answer.mediaItems.get(0);
        // The overlay's file is registered in files; the usable result for s1 below depends on it.
        PartialFile media = new PartialFile(ad.overlays.get(0).key, false, 10);
        media.reset("file", true, 10);
        files.transientCaps.put(media.key, media);

        // check returns null for an accepted slot and an ErrorCode otherwise: BAD_SLOT_ID for an
        // unknown slot, EMPTY_MEDIA_CONFIG for a null config.
        assertNull(checker.check("s1", AdFormat.W320_H180, answer.config));
        assertEquals(ErrorCode.BAD_SLOT_ID, checker.check("s2", AdFormat.W320_H180, answer.config));
        assertEquals(ErrorCode.EMPTY_MEDIA_CONFIG, checker.check("s1", AdFormat.W320_H180, null));
        assertTrue(checker.isUsableFor(ad, "s1", AdFormat.W320_H180, now));
        assertFalse("other slot", checker.isUsableFor(ad, "s2", AdFormat.W320_H180, now));
        assertFalse("other format", checker.isUsableFor(ad, "s1", AdFormat.CUSTOM_LAYOUT, now));
        // The ad expires at now + 60 000, so one millisecond later it is no longer usable.
        assertFalse("expired", checker.isUsableFor(ad, "s1", AdFormat.W320_H180, now + 60_001));
        assertFalse("expired", checker.isUsable(ad, now + 60_001));

        // Targeting forms: a bare package name must be installed, op n inverts its list, and op a
        // needs every listed package. Here the test's own package is installed and
        // com.example.absent is not.
        String own = "\"" + context.getPackageName() + "\"";
        AdMarkup installed = new SessionState().getAd(adCheck(now + 60_000, own)).mediaItems.get(0);
        AdMarkup missing = new SessionState().getAd(adCheck(now + 60_000, "\"com.example.absent\"")).mediaItems.get(0);
        AdMarkup notMissing = new SessionState().getAd(adCheck(now + 60_000, "{\"op\": \"n\", \"v\": [\"com.example.absent\"]}")).mediaItems.get(0);
        AdMarkup both = new SessionState().getAd(adCheck(now + 60_000, "{\"op\": \"a\", \"v\": [" + own + ", \"com.example.absent\"]}")).mediaItems.get(0);
        assertTrue(checker.isUsableFor(installed, "s1", AdFormat.W320_H180, now));
        assertFalse(checker.isUsableFor(missing, "s1", AdFormat.W320_H180, now));
        assertTrue(checker.isUsableFor(notMissing, "s1", AdFormat.W320_H180, now));
        // op a fails because one of its two packages is missing.
        assertFalse(checker.isUsableFor(both, "s1", AdFormat.W320_H180, now));

        // the server's hold-back (a listener ADD once the creative's frequency cap is reached)
        holds.put("7-3", String.valueOf(now + 1000));
        // A hold with value now + 1000 blocks the ad before that time; at exactly now + 1000 it is
        // usable again.
        assertFalse(checker.isUsableFor(ad, "s1", AdFormat.W320_H180, now));
        assertTrue(checker.isUsableFor(ad, "s1", AdFormat.W320_H180, now + 1000));
    }

    @Test
    public void frequencyCapStoreLetsAnAdShowOnlyOnceAllItsFilesAreLoaded() throws Exception {
        FrequencyCapStore files = new FrequencyCapStore();
        AdMarkup ad = new SessionState().getAd(adCheck(2_000_000_000_000L, null)).mediaItems.get(0);
        ImageRef ref = ad.overlays.get(0);
        // An ad whose file has no entry in the store cannot show.
        assertFalse("not registered", files.canShow(ad));

        PartialFile media = new PartialFile(ref.key, false, 10);
        files.transientCaps.put(ref.key, media);
        media.append(new byte[6], 6);
        // 6 of the declared 10 bytes: not yet showable.
        assertFalse("partly loaded", files.canShow(ad));
        assertNull(files.getCapValue(ref));

        media.append(new byte[4], 4);
        assertTrue("size reached", files.canShow(ad));
        // With all 10 bytes the ad can show. getCapValue stays null until the file is marked
        // complete with a source URL.
        assertNull("not yet complete", files.getCapValue(ref));
        media.setSourceUrl("/cache/m.png");
        media.markComplete();
        assertEquals("/cache/m.png", files.getCapValue(ref));

        // Removing by the file name drops the entry, and the ad cannot show again.
        files.removeCapsFor(media.getFileName());
        assertFalse("removed", files.canShow(ad));
    }

    @Test
    public void partialFileHandsOutRangesAsTheyArrive() {
        PartialFile file = new PartialFile("http://ads.test/m.mp4", false, 100);
        List<String> got = new ArrayList<>();
        // Records each chunk as position+length, marking the last one.
        ChunkCallback chunks = (data, offset, length, position, last) -> got.add(position + "+" + length + (last ? " last" : ""));
        ErrorCallback errors = code -> got.add("error " + code);

        // awaitRange returns how much of the range is ready now: 0 before any data. Each append
        // then delivers what it covers, here 10..20 and then 20..30 marked last.
        assertEquals(0, file.awaitRange(10, 30, chunks, errors));
        file.append(new byte[20], 20);
        assertEquals(List.of("10+10"), got);
        file.append(new byte[20], 20);
        assertEquals(List.of("10+10", "20+10 last"), got);
        // With 40 bytes loaded, the range 10..30 is ready up to 30, and awaitComplete reports 40.
        assertEquals(30, file.awaitRange(10, 30, chunks, errors));
        assertEquals(40, file.awaitComplete(chunks, errors));

        got.clear();
        // Asking for 30..60 with 40 bytes loaded returns 40. markComplete then ends the range with
        // an empty last chunk at 40.
        assertEquals(40, file.awaitRange(30, 60, chunks, errors));
        file.markComplete();
        assertEquals(List.of("40+0 last"), got);
        // Once the file is complete at 40 bytes, a new request past its end gets
        // STORAGE_BROKEN_FILE_ERROR.
        assertEquals(40, file.awaitRange(30, 60, chunks, errors));
        assertEquals(List.of("40+0 last", "error " + ErrorCode.STORAGE_BROKEN_FILE_ERROR), got);

        PartialFile other = new PartialFile("http://ads.test/n.mp4", false, 100);
        got.clear();
        assertEquals(0, other.awaitComplete(chunks, errors));
        // failListeners sends the code to the waiting error callback, and no bytes are counted.
        other.failListeners(ErrorCode.NETWORK_CLIENT_ERROR);
        assertEquals(List.of("error " + ErrorCode.NETWORK_CLIENT_ERROR), got);
        assertEquals(0, other.getBytesLoaded());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Starts the SDK as MainActivity does, in a plain activity, and waits until it has the stand-in's ads and their
     * files. Its singleton outlives a test's Application, so each test starts one of its own.
     */
    private void startSdk() throws Exception {
        DeviceMedia.install();
        // Clears AdManager's static instance through reflection so getInstance builds a new SDK
        // for this test's Application.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        AdPacing config = new AdPacing(activity.getString(R.string.five_app_id));
        config.allowedFormats = EnumSet.of(AdFormat.W320_H180, AdFormat.CUSTOM_LAYOUT);
        config.isTest = false;
        ViewabilityMonitor.initialize(activity.getApplicationContext(), config);
        // Loading starts only after this call.
        ViewabilityMonitor.get().enableLoading();
        ConnectivityMonitor sdk = AdManager.getInstance().monitor;
        await("the stand-in's ads and their files", () -> {
            // Reads the SDK's collections under its own lock.
            synchronized (sdk.requestFactory.lock) {
                // Ready means a player exists, three tracks are known, and four cached files are
                // all complete.
                return sdk.playerRef.get() != null && sdk.adController.getTracks().size() == 3
                        && sdk.requestFactory.transientCaps.size() == 4
                        && sdk.requestFactory.transientCaps.values().stream().allMatch(PartialFile::isComplete);
            }
        });
    }

    /** A spot for the frame as the ad catalog builds it (AdCacheView: frame name, AdFrameResolver, AdContainerView), on screen. */
    private AdContainerView spot(String frame) throws Exception {
        // Resolves the frame name the same way the ad catalog does.
        kotlin.Pair<AdContainerView.AdType, String> type = AdFrameResolver.Companion.getInstance().resolveAdType(frame);
        int before = events.size();
        // Each spot gets a new callback registry and shares this test's events list.
        AdContainerView view = new AdContainerView(activity, type.getFirst(), type.getSecond(), new AdCallbackRegistry(), new RecordingCallback(events));
        screen.addView(view);
        // Returns once the spot's callback arrives, whether complete or cancel.
        await("the callback of " + frame, () -> events.size() > before);
        return view;
    }

    /**
     * Always pumps for the full duration, unlike await, which stops as soon as its condition
     * holds.
     */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            DeviceMedia.run(50);
            DeviceMedia.compose();
            Thread.sleep(50);  // the looper's clock keeps pace with the wall clock the SDK's timers read
        }
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 20 seconds of wall time pass without the condition holding.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            DeviceMedia.run(50);
            DeviceMedia.compose();
            Thread.sleep(50);  // the looper's clock keeps pace with the wall clock the SDK's timers read
        }
    }

    /** The types (t) of the beacons the stand-in received for the ad shown in view, in order. */
    private static List<String> beacons(List<String> received, String session, FiveAdW320H180 view) {
        // The req parameter is the hash of the ad this view loaded. It tells apart two views of
        // the same ad, and it is URI-encoded as it appears in the query.
        String ad = "&slot=731001&fmt=W320_H180&ad=a9100-1&cr=9100-1&req="
                + android.net.Uri.encode(view.controller.adSession.computeHash(view.controller.getLoadedAd().ad)) + "&";
        List<String> out = new ArrayList<>();
        for (String r : received) {
            if (r.startsWith("/ad/beacon?app=five-app-id&") && r.contains(session) && r.contains(ad)) {
                // Keeps only the value of t, such as LOAD.
                out.add(r.replaceAll(".*&t=([A-Z_]+)&.*", "$1"));
            }
        }
        return out;
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null when there is
     * none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap at the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are local to the view, so the tap lands at its centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which completes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
