package jp.co.welbeno.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.raltato.comic.util.CryptoUtil;
import jp.co.raltato.comic.util.Preferences;
import jp.co.welbeno.R;
import jp.co.welbeno.activities.PageViewerActivity;
import jp.co.welbeno.activities.TutorialOverlayActivity;
import jp.co.welbeno.activities.VolumeDownloadAnticipateActivity;
import jp.co.welbeno.activities.VolumeDownloadOverlayActivity;
import jp.co.welbeno.activities.VolumeListActivity;
import jp.co.welbeno.adapters.ComicPagerAdapter;
import jp.co.welbeno.download.DownloadHelper;
import jp.co.welbeno.download.UnpackService;
import jp.co.welbeno.host.Device;
import jp.co.welbeno.host.PostingResultReceiver;
import jp.co.welbeno.host.StandIns;
import jp.co.welbeno.model.PageRecord;
import jp.co.welbeno.model.dto.PageInfo;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ComicServer;

/** The reading jobs from the start, against the stand-in servers: volume list, download, reader, my box, reward unlock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PostingResultReceiver.class)
public class ReadingTest {

    @BeforeClass
    public static void servers() {
        // Started once for the class; each test then launches its own device against them.
        StandIns.start();
    }

    /** Each test is a new device: new directories. */
    @Before
    public void newDevice() {
        // The app keeps these for the process; Robolectric gives every test new directories.
        ReflectionHelpers.setStaticField(PageRecord.class, "cacheDir", null);
        // Cleared so the next lookup resolves the root against this test's directories rather than
        // those of an earlier test.
        ReflectionHelpers.setStaticField(PageInfo.class, "sRootDir", null);
        // Cleared so the next getInstance call creates a new helper for this test's application.
        ReflectionHelpers.setStaticField(DownloadHelper.class, "instance", null);
        // Set for every test and cleared in releaseDownloads, so the flag does not carry into
        // other test classes.
        Device.holdNewDownloads = true;
    }

    @After
    public void releaseDownloads() {
        Device.holdNewDownloads = false;
    }

    private static DownloadManager downloads() {
        // The shadow of this system service records each request the app enqueues.
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Lets the host's download manager take the app's new requests (Robolectric leaves their status 0). */
    private static void download(Device device) throws Exception {
        ShadowDownloadManager manager = shadowOf(downloads());
        // The loop runs up to the request count inclusive and skips ids with no request, so it
        // covers the ids whether numbering starts at 0 or 1.
        for (long id = 0; id <= manager.getRequestCount(); id++) {
            DownloadManager.Request request = manager.getRequest(id);
            // Only requests still at status 0 are changed, so requests already taken keep their
            // status, and a second call is harmless.
            if (request != null && shadowOf(request).getStatus() == 0) {
                shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            }
        }
        device.settle();
    }

    /** The colour of the reader's current page. */
    private static int pageRgb(Device device) {
        ViewPager pager = device.top().findViewById(R.id.view_pager);
        // Asks the adapter for the item at the current position to reach the page fragment on
        // screen.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ImageView image = page.getView().findViewById(R.id.image_content);
        // One pixel is masked to RGB, so alpha does not matter; the result is compared with
        // ComicServer.pageRgb.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(30, 45) & 0xFFFFFF;
    }

    private static void readVolume(Device device, long volumeId) throws Exception {
        // The tapped volume must have opened the download overlay before its download is released.
        assertTrue(device.top() instanceof VolumeDownloadOverlayActivity);
        download(device);
        // State 4 is the state a volume reaches once downloaded and unpacked, the same state the
        // unpack test waits for.
        assertEquals(4, VolumeInfo.repository.findByComicId(volumeId).mComicState);
        device.tap("btn_read");
    }

    @Test
    public void theServersVolumesAreDownloadedUnpackedReadAndTheNextOneOpens() throws Exception {
        Device device = Device.launch("comicreader://reader/comic/3");
        assertTrue(device.texts().containsAll(List.of("となりのドタバタ", "山田ポン", "第2話", "第1話")));

        device.tap("第1話");
        readVolume(device, 301);
        // The tutorial overlay comes once, over the reader.
        assertTrue(device.top() instanceof TutorialOverlayActivity);
        // Tapping image_move dismisses the tutorial, leaving the reader on top.
        device.tap("image_move");
        assertTrue(device.top() instanceof PageViewerActivity);

        // Right to left: the first page, then the volume's pages as served, then the PR page and the last page.
        device.tap("btn_to_left");
        // The reader opens on the first page, so one step left shows served page 1.
        assertEquals(ComicServer.pageRgb(301, 1), pageRgb(device));
        device.tap("btn_to_left");
        assertEquals(ComicServer.pageRgb(301, 2), pageRgb(device));
        // With three pages served, these three steps pass page 3 and the PR page and land on the
        // last page.
        for (int i = 0; i < 3; i++) {
            device.tap("btn_to_left");
        }
        assertTrue(device.texts().contains("第1話 おわり"));
        // Reaching the end adds flag 512 to state 4 and keeps the downloaded bit.
        assertEquals(4 | 512, VolumeInfo.repository.findByComicId(301).mComicState);

        // The next volume, 302, goes through the same download overlay before it is read.
        device.tap("btn_next");
        readVolume(device, 302);
        assertTrue(device.top() instanceof PageViewerActivity);
        device.tap("btn_to_left");
        assertEquals(ComicServer.pageRgb(302, 1), pageRgb(device));
    }

    @Test
    public void myBoxListsTheDownloadedComicWithItsSizeAndDeletesIt() throws Exception {
        Device device = Device.launch("comicreader://reader/comic/3");
        device.tap("第1話");
        // The app is left and opened again while the first volume downloads, and a second volume started:
        // each is unpacked from its own file.
        device.relaunch();
        device.open("comicreader://reader/comic/3");
        device.tap("第2話");
        download(device);
        // 301 has three pages and 302 has two, so each volume was unpacked from its own file.
        assertEquals(3, PageInfo.findPagesInfoByComicId(301).size());
        assertEquals(2, PageInfo.findPagesInfoByComicId(302).size());

        device.open("comicreader://reader/move_tab/mybox");
        // When the review prompt covers the activity, the screen is not the activity's decor view
        // and the prompt is declined first; whether it appears depends on earlier counts.
        if (device.screen() != device.top().getWindow().getDecorView()) {
            device.tap("不満があるのでレビューしない");
        }
        List<String> texts = device.texts();
        assertTrue(texts.contains("となりのドタバタ"));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("使用容量：")));

        device.longPress("となりのドタバタ");
        device.tap("削除");
        device.tap(device.top().getString(android.R.string.ok));
        assertTrue(device.texts().contains("ダウンロードした作品はありません"));
        assertTrue(PageInfo.findPagesInfoByComicId(301).isEmpty());
        // Deleting resets the volume to state 0 and removes the comic record.
        assertEquals(0, VolumeInfo.repository.findByComicId(301).mComicState);
        assertNull(ComicInfo.companion.findByMasterId(3));
    }

    @Test
    public void aLockedVolumeOpensOnlyAfterTheRewardAndAnotherWaitsFiveMinutes() throws Exception {
        Device device = Device.launch("comicreader://reader/comic/2");
        FragmentActivity list = (FragmentActivity) device.top();
        // With the viewer tutorial turned off, the reader opens directly after the reward.
        Preferences.getInstance().putBoolean2(R.string.pref_key_viewer_totorial, false);

        // With this property false, the tap meets the load-failure message asserted below; it is
        // cleared in finally so later taps get a filled ad.
        System.setProperty("ads.standin.fill", "false");
        try {
            device.tap("第2話");
        } finally {
            System.clearProperty("ads.standin.fill");
        }
        assertTrue(device.texts().contains("動画の読み込みに失敗しました"));
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("anticipate");
        // After the failed load, the reward button leaves the user on the volume list.
        dialog.getDialog().findViewById(R.id.btn_go_reward).performClick();
        device.settle();
        assertTrue(device.top() instanceof VolumeListActivity);
        // Both dialogs are dismissed so the next tap starts without them.
        dialog.dismiss();
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("message")).dismiss();
        device.settle();

        device.tap("第2話");
        device.tap("btn_go_reward");
        assertTrue(device.top() instanceof VolumeDownloadAnticipateActivity);
        // The reader receives the volume id 202 under the comic_id extra.
        download(device);
        assertTrue(device.top() instanceof PageViewerActivity);
        assertEquals(202, device.top().getIntent().getLongExtra("comic_id", 0));

        // The reward stamped its time: another locked volume does not open within five minutes.
        device.open("comicreader://reader/comic/2");
        // The reward time stamped above is under five minutes old, so no anticipate dialog is
        // added.
        device.tap("第3話");
        assertNull(((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag("anticipate"));
    }

    private static List<Integer> readingOrder(String direction) {
        // The direction is stored before the reader is built, because the reader reads it during
        // setup.
        Preferences.getInstance().putString2(R.string.pref_key_page_direction, direction);
        Activity reader = Robolectric.buildActivity(PageViewerActivity.class,
                new Intent().putExtra("comic_id", 301L)).setup().get();
        ViewPager pager = reader.findViewById(R.id.view_pager);
        ComicPagerAdapter adapter = (ComicPagerAdapter) pager.getAdapter();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = adapter.getItem(i);
            // Each adapter item is coded: a page fragment gives its page number, the first page
            // gives 0, the last page gives -1, and any other page, the PR page here, gives -2.
            order.add(page instanceof PageViewerFragment
                    ? PageRecord.findPage(page.getArguments().getLong("page_id")).pageNumber
                    : page instanceof FirstPageFragment ? 0 : page instanceof LastPageFragment ? -1 : -2);
        }
        // The current position goes last, so callers read where the reader opens at index 6.
        order.add(pager.getCurrentItem());
        return order;
    }

    private static byte[] png(int rgb) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Alpha is forced to opaque, so the decoded pixel's RGB equals rgb.
        bitmap.eraseColor(0xFF000000 | rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void pagesFollowTheEntryNamesAndTheReadingDirection() throws Exception {
        Device.launch("comicreader://reader/comic/3");
        Context app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "volume.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Names are out of order, and the list includes a __MACOSX resource entry, a directory
            // entry and a nested file; colours of 0 go to entries that must not become pages.
            String[] names = {"b.png", "__MACOSX/._a.png", "d/", "d/c.png", "a.png"};
            int[] colors = {0x00FF00, 0, 0, 0x0000FF, 0xFF0000};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                // Directory entries get no data.
                if (!names[i].endsWith("/")) {
                    out.write(png(colors[i]));
                }
            }
        }
        // UnpackService is started directly with the volume id and zip path, without a download.
        Robolectric.buildService(UnpackService.class, new Intent().putExtra("volume_id", 301L)
                .putExtra("file_path", zip.getPath())).create().startCommand(0, 1);
        // Polls for up to 500 × 10 ms = 5 s, because the volume reaches state 4 only after
        // startCommand returns.
        for (int i = 0; i < 500 && VolumeInfo.repository.findByComicId(301).mComicState != 4; i++) {
            Thread.sleep(10);
        }

        // Page numbers follow the entry names (directories and __MACOSX take none), with each entry's image.
        List<Integer> pages = new ArrayList<>();
        for (PageRecord page : PageRecord.findPagesByComicId(301)) {
            // Stored pages are encrypted; they are decrypted with the 16-character Android id key
            // before the pixel is read.
            byte[] stored = CryptoUtil.readFileBytes(new File(PageRecord.resolvePath(app, page.path)));
            pages.add(page.pageNumber);
            pages.add(CryptoUtil.decryptBitmap(stored, CryptoUtil.getAndroidId16(app)).getPixel(1, 1) & 0xFFFFFF);
        }
        // Sorted by name, a.png, b.png and d/c.png become pages 1 (red), 2 (green) and 3 (blue);
        // d/ and __MACOSX/._a.png take no number.
        assertEquals(List.of(1, 0xFF0000, 2, 0x00FF00, 3, 0x0000FF), pages);
        // Entries: first page, pages, PR page, last page; the last number is where the reader opens.
        assertEquals(List.of(0, 1, 2, 3, -2, -1, 0), readingOrder("0"));
        // Direction "1" reverses the items and opens at index 5, where the first page now sits.
        assertEquals(List.of(-1, -2, 3, 2, 1, 0, 5), readingOrder("1"));

        // The page on screen when the reader leaves is where it opens the next time.
        ActivityController<PageViewerActivity> reader = Robolectric.buildActivity(PageViewerActivity.class,
                new Intent().putExtra("comic_id", 301L)).setup();
        ((ViewPager) reader.get().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        // Pausing stores the page on screen, so the next reader opens at index 3.
        reader.pause();
        assertEquals(3, (int) readingOrder("1").get(6));
    }

    @Test
    @Config(qualifiers = "+land") // the volume list has the same two header rows in landscape
    public void cancellingOrAFailedUnpackResetsTheVolume() throws Exception {
        Device device = Device.launch("comicreader://reader/comic/3");
        // The finger scrolls the list down to the volumes, below the headers.
        ListView volumes = device.top().findViewById(R.id.list_volume);
        // Selecting the last row brings the volumes below the two header rows into view, so the
        // tap can reach them.
        volumes.setSelection(volumes.getCount() - 1);
        device.settle();
        device.tap("第1話");
        long downloadId = VolumeInfo.repository.findByComicId(301).mDownloadId;
        // State 1 marks a download in progress.
        assertEquals(1, VolumeInfo.repository.findByComicId(301).mComicState);
        // The back key cancels a running download.
        device.top().onBackPressed();
        device.settle();
        assertTrue(device.top() instanceof VolumeListActivity);
        assertEquals(0, VolumeInfo.repository.findByComicId(301).mComicState);
        // -1 from the status query shows the download request was removed.
        assertEquals(-1, DownloadHelper.getInstance(device.top()).queryIntColumn(downloadId, DownloadManager.COLUMN_STATUS));

        ComicInfo comic = ComicInfo.companion.findByMasterId(3);
        // A wrong password on the comic record makes the real download fail to unpack.
        comic.mPassword = "wrong";
        comic.save();
        device.tap("第1話");
        download(device);
        assertEquals(device.top().getString(R.string.error_unpack), ShadowToast.getTextOfLatestToast());
        assertEquals(0, VolumeInfo.repository.findByComicId(301).mComicState);
        assertTrue(PageInfo.findPagesInfoByComicId(301).isEmpty());
    }

    /** A download that fails (the comic server is down) ends in the unpack error, and the volume does not become readable. */
    @Test
    public void aDownloadThatFailsEndsInTheUnpackError() throws Exception {
        Device device = Device.launch("comicreader://reader/comic/3");
        device.tap("第1話");
        // The comic server is down when the held request is released, so the file cannot be
        // fetched; it is restarted in finally for later tests.
        StandIns.comics().stop();
        try {
            download(device);
        } finally {
            StandIns.restartComics();
        }
        assertEquals(device.top().getString(R.string.error_unpack), ShadowToast.getTextOfLatestToast());
        assertEquals(0, VolumeInfo.repository.findByComicId(301).mComicState);
        assertTrue(PageInfo.findPagesInfoByComicId(301).isEmpty());
        // The volume list shows no read label for the volume.
        assertFalse(device.texts().contains(device.top().getString(R.string.read)));
    }

    @Test
    public void aRewardClosedUnwatchedLeavesTheLockedVolumeAlone() throws Exception {
        Device.launch("comicreader://reader/comic/2");
        // A reward closed without success makes the screen finish during setup.
        Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_reward_close, true);
        Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_reward_succes, false);
        Activity screen = Robolectric.buildActivity(VolumeDownloadAnticipateActivity.class,
                new Intent().putExtra("volume_id", 202L)).setup().get();
        assertTrue(screen.isFinishing());
        // No service is started, so nothing is downloaded or unpacked for volume 202.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, VolumeInfo.repository.findByComicId(202).mComicState);
    }
}
