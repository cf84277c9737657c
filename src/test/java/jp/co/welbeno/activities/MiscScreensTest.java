/*
 * Robolectric tests that drive the app's secondary screens (settings, sharing, in-app web pages,
 * maintenance and carrier errors, tutorial, package-replaced receiver, browser and reward
 * launcher) and check what they show, store or start. The local servers from StandIns are started
 * once for the class, each test reads the application in setUp, and the static request queue is
 * stopped after each test. Most tests build an activity or launch a Device, tap visible text
 * through tapRow, which uses find to locate the row and then performs the list's item click, and
 * then check preferences, toasts, dialogs or started intents. Asynchronous work is awaited with
 * waitFor, which idles the main looper until a condition holds. WebView loads are completed by
 * hand through load or by calling the client's callbacks directly.
 */
package jp.co.welbeno.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.CAReward_Ack.d;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.raltato.comic.util.AppInfoUtil;
import jp.co.raltato.comic.util.Preferences;
import jp.co.welbeno.R;
import jp.co.welbeno.fragments.BrowserFragment;
import jp.co.welbeno.fragments.SettingMenuFragment;
import jp.co.welbeno.host.Device;
import jp.co.welbeno.host.StandIns;
import jp.co.welbeno.sns.TwitterAuthorizationActivity;
import jp.co.welbeno.sns.TwitterHelper;
import jp.co.velnelin.ui.RewardLauncher;
import jp.evlaDex.Api.ApiUrls;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.Api.network.RequestQueueHolder;

import stubs.server.TwitterServer;

/** The settings menu, settings, share, house ad, maintenance, tutorial, receiver and browser screens. */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
    /**
     * Read again before every test; the helpers use it for strings, preferences and the package
     * manager.
     */
    private Application app;

    @BeforeClass
    public static void startServers() {
        // Runs once before any test; comics() and twitter() below return the servers it started.
        StandIns.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the static queue shared by the app's API requests, so each test ends with that
        // queue stopped.
        RequestQueueHolder.requestQueue.stop();
    }

    /** The settings tab (rebuilt once on a configuration change) opens its pages; the contact form gets the version. */
    @Test
    public void settingsMenuOpensPages() throws Exception {
        Device device = Device.launch("");
        device.tap("設定");
        Fragment menu = null;
        for (Fragment f : ((FragmentActivity) device.top()).getSupportFragmentManager().getFragments()) {
            menu = f instanceof SettingMenuFragment ? f : menu;
        }
        // Copies the current configuration so only the orientation differs, then calls the
        // fragment's handler directly instead of recreating the activity.
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        menu.onConfigurationChanged(rotated);
        device.settle();
        // Exactly one child under the menu list's grandparent shows that the rebuild replaced the
        // old layout rather than adding a second copy.
        assertEquals(1, ((ViewGroup) menu.getView().findViewById(R.id.list_menu).getParent().getParent()).getChildCount());

        // This overload settles the device after the tap, so the blog page is on top before the
        // WebView is looked up.
        tapRow(device, "公式ブログ");
        WebView blog = device.top().findViewById(R.id.web_view);
        assertEquals(app.getString(R.string.web_url_official_blog), shadowOf(blog).getLastLoadedUrl());
        assertTrue(device.texts().contains("公式ブログ"));
        device.tap("action_bar_back_btn");

        tapRow(device, "ヘルプセンター（お問い合わせ）");
        WebView contact = device.top().findViewById(R.id.webview);
        assertEquals(app.getString(R.string.web_url_contact), shadowOf(contact).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test reports the page as finished itself to
        // trigger the script that fills in the form.
        shadowOf(contact).getWebViewClient().onPageFinished(contact, shadowOf(contact).getLastLoadedUrl());
        // With version name 1.2 and code 12 the expected text is コミックリーダー【1.2(12)】; the evaluated
        // script only has to contain it.
        String version = "コミックリーダー【" + AppInfoUtil.getVersionName(app) + "(" + AppInfoUtil.getVersionCode(app) + ")】";
        assertTrue(shadowOf(contact).getLastEvaluatedJavascript().contains(version));
        // The back key is blocked there.
        device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        device.settle();
        // Both the down and the up event have been delivered and the looper settled, yet the
        // contact screen is still on top.
        assertEquals(ZendeskActivity.class, device.top().getClass());
    }

    /** The notifity/setting link opens the notification settings, and a tap stores the choice. */
    @Test
    public void notificationSettingsFromLink() throws Exception {
        // The deep link alone must open the notification settings as the top activity.
        Device device = Device.launch("comicreader://reader/notifity/setting");
        assertEquals(NotifitySettingsActivity.class, device.top().getClass());
        tapRow(device, "お知らせの通知を受け取らない");
        // The default false makes the assertion fail if the tap never wrote the key.
        assertTrue(prefs().getBoolean(app.getString(R.string.pref_key_push_notify_disabled), false));
    }

    /** Viewer settings show each list's chosen entry as summary, at start and after a choice. */
    @Test
    public void viewerSettingsSummaries() {
        // The decor view lets find search the whole window, including the preference list.
        View screen = Robolectric.buildActivity(ItemSettingsActivity.class).setup().get().getWindow().getDecorView();
        // At start the summary already shows the stored or default entry, 右から左へ.
        assertTrue(find(screen, "右から左へ", null) != null);
        tapRow(screen, "ページをめくる方向");
        // The choice dialog is a separate window, so it is searched through dialog() and not
        // through screen.
        tapRow(dialog(), "左から右へ");
        // Choosing 左から右へ stores the entry value "0", and the summary on the screen follows.
        assertEquals("0", prefs().getString(app.getString(R.string.pref_key_page_direction), null));
        assertTrue(find(screen, "左から右へ", null) != null);
    }

    /** The take-over dialog stays open until all three fields are filled. */
    @Test
    public void takeoverDialogNeedsAllFields() {
        View screen = Robolectric.buildActivity(AppSettingsActivity.class).setup().get().getWindow().getDecorView();
        tapRow(screen, "データの引き継ぎ");
        // The row tap shows this dialog; getLatestDialog returns it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_user_id)).setText("reader1");
        // With only the user id filled the positive button shows the warning toast and the dialog
        // stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.warn_input_info), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.text_user_password)).setText("pw");
        ((TextView) dialog.findViewById(R.id.text_user_email)).setText("a@b.example");
        // All three fields filled: the same click now closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    /** MenuFilter: the settings list drops "Web" and shows login without an account, logout with one. */
    @Test
    public void settingsListFiltered() {
        // With no stored account the list ends with ログイン, and no Web entry appears.
        assertEquals(Arrays.asList("ビューア設定", "アプリ設定", "通知設定", "ログイン"), settingsList());
        // commit writes synchronously, so the next SettingsActivity built by settingsList reads
        // the account.
        prefs().edit().putLong("DokuhaUser_key_id", 7).putString("DokuhaUser_key_email", "a@b.example")
                .putString("DokuhaUser_key_password", "pw").commit();
        assertEquals(Arrays.asList("ビューア設定", "アプリ設定", "通知設定", "ログアウト"), settingsList());
    }

    private List<String> settingsList() {
        // A fresh activity on each call, so the filtered list reflects the preferences at that
        // moment.
        AppCompatActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is cast to String; an item of another type would throw here.
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    /** The about screen's rows: the author dialog, and the billing terms in the in-app page. */
    @Test
    public void aboutScreenItems() {
        AppCompatActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        tapRow(activity.getWindow().getDecorView(), "作者について");
        // The dialog text is the two profile strings joined with nothing between them.
        assertTrue(find(dialog(), app.getString(R.string.author_profile) + app.getString(R.string.author_profile_additional), null) != null);
        tapRow(activity.getWindow().getDecorView(), app.getString(R.string.billing_terms));
        // getNextStartedActivity consumes the intent, so each started activity is checked once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HouseAdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.url_agreement), next.getStringExtra(HouseAdActivity.EXTRA_URL));
    }

    /** Shares from a comic: Twitter signs in on the stand-in, stores the token, tweets; Facebook; LINE if installed. */
    @Test
    public void sharesFromComic() throws Exception {
        TwitterServer twitter = twitter();
        // Opens comic 1 through its deep link; its title 恋する放課後 appears in the texts shared below.
        Device device = Device.launch("comicreader://reader/comic/1");
        device.tap("text_btn_share");
        device.tap("btn_sns_twitter");
        // The browser's part: the stand-in's sign-in page sends it to the app's callback.
        ((TwitterAuthorizationActivity) device.top()).onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(twitter.signIn())));
        // After the callback is handled the token is stored, which isLoggedIn checks.
        device.settle();
        assertTrue(TwitterHelper.isLoggedIn(app));
        // Signed in now, the same button opens the tweet screen instead of the sign-in flow.
        device.tap("btn_sns_twitter");
        // (The share dialog stays open under the tweet screen, so the host's tap would look in it.)
        device.top().findViewById(R.id.btn_ok).performClick();
        device.settle();
        // The server keeps the posted statuses in order; last() returns null if none arrived.
        assertEquals("「恋する放課後」を読んでいます！ #コミックリーダー", last(twitter.statuses()));
        assertEquals(app.getString(R.string.tweeted), ShadowToast.getTextOfLatestToast());

        // The Facebook intent's data is the sharer URL with the encoded tag as its u parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(app.getString(R.string.facebook_tag)),
                clickForIntent(device, R.id.btn_sns_facebook).getDataString());
        // Before LINE is installed the click starts nothing usable and shows the not-installed
        // toast.
        clickForIntent(device, R.id.btn_sns_line);
        assertEquals("LINEがインストールされていません", ShadowToast.getTextOfLatestToast());
        // Registering a package under LINE's name makes the package manager report it installed
        // for the next click.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(app.getPackageManager()).installPackage(line);
        // The data is decoded before comparing, so the expected text can be written unencoded.
        assertEquals("line://msg/text/「恋する放課後」を読んでいます！ " + app.getString(R.string.line_tag),
                Uri.decode(clickForIntent(device, R.id.btn_sns_line).getDataString()));
    }

    /** The typed text is cut to tweet_limit before the tag; an empty text picks any of the templates. */
    @Test
    public void tweetCutAndTemplates() throws Exception {
        // Same server as sharesFromComic; sign-in here goes through the activity controller
        // instead of a Device.
        TwitterServer twitter = twitter();
        // Signed in as in sharesFromComic: the screen opens the sign-in page, which sends the callback.
        ActivityController<TwitterAuthorizationActivity> auth = Robolectric.buildActivity(TwitterAuthorizationActivity.class).setup();
        // The sign-in screen fetches its page in the background, so the test waits until it has
        // started the browser intent.
        waitFor(() -> shadowOf(auth.get()).peekNextStartedActivity() != null);
        // newIntent delivers the callback URI as the browser would.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(twitter.signIn())));
        waitFor(() -> TwitterHelper.isLoggedIn(app));

        TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class).setup().get();
        String typed = "あ".repeat(150);
        tweet.tweetInput.setText(typed);
        tweet.findViewById(R.id.btn_ok).performClick();
        // 150 typed characters become the first 100 followed by a space and the tag, so the test
        // expects a limit of 100.
        waitFor(() -> twitter.statuses().contains(typed.substring(0, 100) + " #コミックリーダー"));

        tweet.tweetInput.setText("");
        // Only statuses posted after this count are compared, ignoring the earlier cut tweet.
        int before = twitter.statuses().size();
        // 40 picks miss one of three templates with a chance below 1e-6.
        for (int i = 0; i < 40; i++) {
            tweet.findViewById(R.id.btn_ok).performClick();
        }
        waitFor(() -> twitter.statuses().size() == before + 40);
        // Comparing sets requires that every template was picked at least once and that nothing
        // else was posted.
        Set<String> picked = new HashSet<>(twitter.statuses().subList(before, before + 40));
        Set<String> templates = new HashSet<>();
        for (String template : app.getResources().getStringArray(R.array.tweet_templates)) {
            templates.add(template + " #コミックリーダー");
        }
        assertEquals(templates, picked);
    }

    /** The myad link shows the loopback page with the login params; a page that fails to load shows error.html. */
    @Test
    public void houseAdFromLink() throws Exception {
        // A page served by the local comics server, so the later fetch in load can succeed.
        String page = StandIns.comics().baseUrl() + "images/house_ad.png";
        // The url and title are encoded so their own characters cannot break the deep link's
        // query.
        Device device = Device.launch("comicreader://reader/myad?url=" + Uri.encode(page) + "&title=" + Uri.encode("お知らせ"));
        assertTrue(device.texts().contains("お知らせ"));
        WebView web = device.top().findViewById(R.id.webview);
        // Without an account the screen appends isLogin=false and user id -1 to the url before
        // loading it.
        assertEquals(page + "?isLogin=false&dokuha_user_id=-1", shadowOf(web).getLastLoadedUrl());
        // The fetch succeeds, so onPageFinished runs and the shown URL does not change.
        assertEquals(page + "?isLogin=false&dokuha_user_id=-1", load(web));

        // The assertion below expects the fetch of this address to fail, which makes load report
        // an error.
        device.open("comicreader://reader/myad?url=" + Uri.encode("http://127.0.0.1:9/ad.html"));
        web = device.top().findViewById(R.id.webview);
        // On the error callback the screen loads the bundled error.html in place of the page.
        assertEquals("file:///android_asset/error.html", load(web));
    }

    /** The maintenance and carrier error screens show what their intents carry. */
    @Test
    public void maintenanceAndCarrierScreens() throws Exception {
        // The message travels in the extra_message extra and is shown as the description.
        Intent notice = new Intent(app, MaintenanceActivity.class).putExtra("extra_message", "ただいまメンテナンス中です");
        MaintenanceActivity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, notice).setup().get();
        assertEquals("ただいまメンテナンス中です", ((TextView) maintenance.findViewById(R.id.text_mentenance_description)).getText().toString());
        // The close button finishes the activity.
        maintenance.findViewById(R.id.btn_close).performClick();
        assertTrue(maintenance.isFinishing());

        // Title and body are read from the title and body extras.
        Intent error = new Intent(app, CarrierErrorActivity.class).putExtra("title", "ご利用いただけません").putExtra("body", "<p>NTT</p>");
        CarrierErrorActivity carrier = Robolectric.buildActivity(CarrierErrorActivity.class, error).setup().get();
        assertEquals("ご利用いただけません", carrier.getTitle());
        WebView body = carrier.findViewById(R.id.web_view);
        // The body reaches the WebView asynchronously, so the test waits for the
        // loadDataWithBaseURL call.
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>NTT</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
        // The asset base URL lets the body refer to bundled files.
        assertEquals("file:///android_asset/", shadowOf(body).getLastLoadDataWithBaseURL().baseUrl);
        error.removeExtra("body");
        // Without a body extra the screen finishes right after setup.
        assertTrue(Robolectric.buildActivity(CarrierErrorActivity.class, error).setup().get().isFinishing());
    }

    /** An answer with status 499 stores the maintenance flag and shows the update dialog once. */
    @Test
    public void maintenanceStatusShowsUpdateDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The id 499 goes into the comic URL; the assertions after it expect that request to end
        // in status 499.
        fetchComic(activity, 499);
        assertTrue(Preferences.getInstance().getBoolean(R.string.pref_key_maintenance_error, false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(find(dialog.getWindow().getDecorView(), app.getString(R.string.update_dialog_message), null) != null);
        dialog.dismiss();
        fetchComic(activity, 499);
        // The second 499 leaves the latest dialog the same one, so no new dialog was shown.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Fetches one comic and returns only after the callback reports an error; success does
     * nothing, so a successful answer makes waitFor time out.
     */
    private static void fetchComic(Activity activity, long id) throws Exception {
        // A one-element array, because the anonymous callback cannot assign a local variable.
        boolean[] failed = {false};
        // The comic URL template takes the id through String.format.
        new ComicInfo.ComicInfoJson().fetch(activity, false, String.format(ApiUrls.getComicUrl(), id), new ResultCallback<ComicInfo>() {
            @Override
            public void onSuccess(ComicInfo value) {
            }

            @Override
            public void onError(Throwable error) {
                failed[0] = true;
            }
        }, ComicInfo.ComicInfoJson.class);
        // Idles until onError has run on the main looper.
        waitFor(() -> failed[0]);
    }

    /** The walkthrough's pages come from the arrays, next turns the page, the last page's button closes it. */
    @Test
    public void tutorialWalkthrough() {
        // The walkthrough's page count comes from tutorial_point_titles, which the loop walks
        // once.
        TutorialViewerActivity tutorial = Robolectric.buildActivity(TutorialViewerActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        String[] titles = app.getResources().getStringArray(R.array.tutorial_point_titles);
        for (int i = 0; i < titles.length; i++) {
            // instantiateItem for the current position returns the fragment the pager already
            // holds there, so its view is already laid out.
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
            // The submit button is visible on the last page only.
            assertEquals(i == titles.length - 1, page.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
            // Next on every page but the last, submit on the last; after the loop the activity
            // must be finishing.
            page.findViewById(i == titles.length - 1 ? R.id.btn_submit : R.id.btn_next).performClick();
            // Idling applies the page change before the next iteration reads the current item.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tutorial.isFinishing());

        TutorialOverlayActivity overlay = Robolectric.buildActivity(TutorialOverlayActivity.class).setup().get();
        // A single touch-up at (10, 10) is enough to finish the overlay.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(overlay.isFinishing());
    }

    /** The app's own package replaced stores the new version code; another package's is ignored. */
    @Test
    public void packageReplacedStoresVersionCode() throws Exception {
        // Gives the app's own package version code 42 for the receiver to read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 42;
        // A replaced package other than this app leaves the stored code at the default -1.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertEquals(-1, Preferences.getInstance().getInt(R.string.pref_key_version_code, -1));
        broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(42, Preferences.getInstance().getInt(R.string.pref_key_version_code, -1));
    }

    /** The system's part: delivers to the manifest's receivers that match (Robolectric drops their data filters). */
    private void broadcast(Intent intent) throws Exception {
        // Each matching receiver is created through its no-argument constructor and called
        // directly with the application context.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /** The simple browser shows its title; the browser fragment loads its url. */
    @Test
    public void browserPieces() {
        // The title comes from the extra_title extra and appears in the action bar.
        Intent intent = new Intent(app, SimpleBrowserActivity.class).putExtra("extra_title", "ヘルプ");
        SimpleBrowserActivity browserScreen = Robolectric.buildActivity(SimpleBrowserActivity.class, intent).setup().get();
        assertEquals("ヘルプ", browserScreen.getSupportActionBar().getTitle());
        BrowserFragment browser = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/licences.html");
        browser.setArguments(args);
        // commitNow adds the fragment synchronously, so its WebView exists and has loaded when the
        // next line reads it.
        browserScreen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        assertEquals("file:///android_asset/licences.html", shadowOf(browser.webView).getLastLoadedUrl());
    }

    /** When the CAReward SDK reports ready, the launcher opens the offer wall with its settings. */
    @Test
    public void rewardLauncherOpensOfferWall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher is called directly; the test expects it to start the offer wall at once.
        new ConfiguredLauncher(activity).a();
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(CARMIntent.class.getName(), wall.getComponent().getClassName());
        assertEquals("ポイントを貯める", wall.getStringExtra("title"));
        assertTrue(wall.getBooleanExtra("show_navi", false));
        // The bar colour string #ff6600 is expected to arrive as the int 0xffff6600, with full
        // alpha.
        assertEquals(0xffff6600, wall.getIntExtra("bk_color", 0));
        assertEquals(Gravity.END, wall.getIntExtra("button_gravity", 0));
        assertEquals("", wall.getStringExtra("dpid"));
        assertEquals("1", wall.getStringExtra("deviceout"));
    }

    /** The settings that whoever starts the SDK gives the launcher. */
    private static final class ConfiguredLauncher extends RewardLauncher {
        /**
         * Sets the launcher's fields directly, as the code that starts the SDK would, before a()
         * is called.
         */
        ConfiguredLauncher(Context activity) {
            context = activity;
            title = "ポイントを貯める";
            barColor = "#ff6600";
            // The gravity is kept as the string form of Gravity.END, and the wall intent is
            // expected to carry it back as an int.
            buttonGravity = String.valueOf(Gravity.END);
            ackInfo = new d();
            ackInfo.a = 1;
            ackInfo.b = true;
            ackInfo.c = "ad-id";
        }
    }

    /**
     * The default preferences file, which the settings screens and the account keys above use.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    // ---------------------------------------------------------------- helpers

    /** The Twitter stand-in, started once; twitter4j reads its URLs once from these properties. */
    private static TwitterServer twitter() {
        // Returns the Twitter server from StandIns, which the class started once before any test.
        return StandIns.twitter();
    }

    /**
     * Returns null for an empty list, so an assertion against it fails with a readable value.
     */
    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Idles the main looper until condition holds (background work delivers there). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds from now; past that the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before the first idle, so one that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(10);
        }
    }

    /** Clicks the view with this id on the screen; the intent it started for another app (the host drops those). */
    private Intent clickForIntent(Device device, int id) throws Exception {
        // The view is looked up on the current screen, which may be a dialog above the activity.
        device.screen().findViewById(id).performClick();
        // Peeked, not consumed, and read before settle, because settle drops intents meant for
        // other apps.
        Intent started = shadowOf(app).peekNextStartedActivity();
        device.settle();
        return started;
    }

    /** The WebView's part: fetches its last URL, reports the outcome to its client; the URL shown then. */
    private static String load(WebView web) {
        // The last URL the WebView was asked to load; null makes new URL throw.
        String url = shadowOf(web).getLastLoadedUrl();
        try {
            // Opens and closes a real connection only to learn whether the URL can be fetched.
            new URL(url).openStream().close();
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        } catch (IOException e) {
            // A failed fetch is reported as a connection error, so the client can load its error
            // page.
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
        // Read again, because the client may have loaded another URL from its callback.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void tapRow(Device device, String text) throws Exception {
        // The same tap on the device's current screen, then settle, so any activity it starts is
        // on top.
        tapRow(device.screen(), text);
        device.settle();
    }

    /** Taps the (last) list row under root that shows text, as a finger does: the list's item click. */
    private static void tapRow(View root, String text) {
        // If the text shows more than once, find returns the last match in tree order.
        View row = find(root, text, null);
        if (row == null) {
            throw new AssertionError("not shown: " + text);
        }
        // Climbs until the parent is a list; text outside any list row leaves the view tree and
        // fails.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The adapter position of the row, and its id, are what a finger tap would pass to the
        // listener.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Idles so work the click posted, such as a dialog or a started activity, runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the last shown TextView whose text equals text, or last if
     * none matches.
     */
    private static View find(View view, String text, View last) {
        // isShown requires the view and all its ancestors to be visible; contentEquals compares
        // the characters, so styled text also matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            last = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child gets the match found so far, so a later match replaces an earlier
                // one.
                last = find(((ViewGroup) view).getChildAt(i), text, last);
            }
        }
        return last;
    }

    /** The showing dialog's view. */
    private static View dialog() {
        // The most recently created dialog, even after it has been dismissed.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
