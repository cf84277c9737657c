/*
 * Runs the main screen. It clears a cache folder, starts the ad and analytics services, then
 * builds a tab strip and a pager whose pages come from GenrePagerAdapter. Links from the intent
 * data, a "deeplink" extra or a notice dialog all pass through onCommand. It matches them under
 * the app's authority, then switches tab, opens a fragment or activity, or stores an id and
 * reloads the top page. Tab views and pages are paired by id, because a tab's id is compared with
 * the adapter's page titles. tabViews exists only after initPager has run, and only when the comic
 * app mode is enabled.
 */
package jp.co.welbeno.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ad.media.AdFormat;
import com.ad.media.AdPacing;
import com.ad.media.ViewabilityMonitor;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import jp.AnalyticsHolder;
import jp.co.welbeno.R;
import jp.co.welbeno.adapters.GenrePagerAdapter;
import jp.co.welbeno.config.AppModeProvider;
import jp.co.welbeno.content.ShareUtils;
import jp.co.welbeno.factory.SlideMenuFactory;
import jp.co.welbeno.factory.TabViewFactory;
import jp.co.welbeno.fragments.AnticipateListFragment;
import jp.co.welbeno.fragments.BrowserFragment;
import jp.co.welbeno.fragments.ComicSerializingTabFragment;
import jp.co.welbeno.fragments.ComicSpecialFragment;
import jp.co.welbeno.fragments.ComicTabFragment;
import jp.co.welbeno.fragments.ComicTopFragment;
import jp.co.welbeno.fragments.SearchFragment;
import jp.co.welbeno.fragments.SettingMenuFragment;
import jp.co.welbeno.fragments.VolumeListFragment2;
import jp.co.welbeno.review.ReviewDialog;
import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.NoticeManager;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.co.raltato.comic.util.setup.AppSetup;
import jp.co.prirarel.NonSwipeViewPager;
import jp.evlaDex.AdAdapter.AdAdapterUserAppCompatActivity;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.AdAdapter.AdFullscreenSpot;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.Banner2;
import jp.evlaDex.Api.JsonUtil.PromotionItem;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.analytics.TrackingHooks;

public class MainActivity extends AdAdapterUserAppCompatActivity implements UriCommandHandler.CommandListener {

    /**
     * Set by the inject call in onCreate and null before it.
     */
    @Inject public SlideMenuFactory slideMenuFactory;

    Activity activity;

    private AppModeProvider app;
    private UriCommandHandler uriHandler;
    private UriMatcher uriMatcher;
    /**
     * Both stay -1 until a special/# or serial/# link stores a parsed id in them.
     */
    public int specialId = -1,serialId = -1;
    /**
     * Holds the comic sub-tab id chosen by the last of the four open...Tab methods.
     */
    public String tabId = "";

    private GenrePagerAdapter pagerAdapter;
    private NonSwipeViewPager mainPager;
    private HorizontalScrollView tabScrollView;
    private ViewGroup tabContainer;
    private ViewGroup specialContainer;
    private Map<String, View> tabViews;
    private Scroller scroller;
    private View selectedTab;
    private BrowserFragment currentFragment;
    private AdFullscreenSpot interstitialAd;

    public Banner2 noticeData ;

    /**
     * Cleared by each open...Tab method before it switches pages.
     */
    public boolean tabReloadPending;

    /**
     * Set only by onConfigurationChanged. The rate dialog and launch counter in onCreate run only
     * while it is false.
     */
    private boolean configChanged = false;

    /**
     * With a null uri the intent carries no data, so handleIntent falls back to the "deeplink"
     * extra, which this intent leaves unset.
     */
    public static void start(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (uri != null) {
            intent.setData(uri);
        }
        activity.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fills slideMenuFactory, so it must come before anything that reads that field.
        BaseComicActivity.getObjectGraph().inject(this);

        // キャッシュをクリア

        activity = this;
        // Only the top-level entries of the "al" folder are deleted. A file whose delete fails is
        // queued for deletion when the VM exits.
        File cacheDir = getApplicationContext().getExternalFilesDir("al");

        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if(files!=null) {
                for (File file : files) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        }

        // applovin

        AppLovinSdk.initializeSdk(getApplicationContext());

        // 広告SDKの初期化
        String fiveAppId = getString(R.string.five_app_id);
        AdPacing fiveConfig = new AdPacing(fiveAppId);
        // Only these two ad formats are allowed, and test mode is turned off.
        fiveConfig.allowedFormats = EnumSet.of(AdFormat.W320_H180, AdFormat.CUSTOM_LAYOUT);
        fiveConfig.isTest = false;
        ViewabilityMonitor.initialize(getApplicationContext(), fiveConfig);
        ViewabilityMonitor.get().enableLoading();

        // Firebase Analytics

        AnalyticsHolder.analytics = FirebaseAnalytics.getInstance(activity);

        AppInfo.init(this);

        getIntent();

        AppSetup.setup();
        uriHandler = new UriCommandHandler(this);
        uriHandler.volumeListRequestCode = 1;
        app = (AppModeProvider) getApplication();

        AdInstanceHolder holder = AdInstanceHolder.INSTANCE;
        // The banner is added to the container_ad view, so the layout must be set first.
        AdCacheView banner = AdInstanceHolder.getInstance().createBannerAd( this, adCallbacks );
        ViewGroup root = (ViewGroup) findViewById( R.id.container_ad );
        root.addView( banner );

        // Loads an interstitial now so onResume has one to show.
        loadInterstitialAd();

        // scrollToTab uses this scroller, so it must exist before any tab is selected.
        scroller = new Scroller( getApplicationContext() );
        initUriMatcher();
        ((PagerTabStrip) findViewById(R.id.pager_tab_strip)).setTabIndicatorColorResource( R.color.theme_color );

        if (app.isComicAppEnabled()) {

            if( getDelegate().getSupportActionBar() != null ){
                getDelegate().getSupportActionBar().hide();
            }
        }

        // This runs before initPager, so for a launch link tabViews and pagerAdapter are still
        // null. A move_tab link is then ignored, and special/# or serial/# only store their id
        // without a reload.
        handleIntent(getIntent());

        // While the flag is false, the review check runs and the launch count rises by one, for
        // example from a stored 4 to 5.
        if (!configChanged) {
            showRateDialog();

            int launchCount = Preferences.getInstance().getInt( R.string.pref_key_launch_count, 0 );
            Preferences.getInstance().putInt2( R.string.pref_key_launch_count, ++launchCount );
            configChanged = false;
        }

        // お知らせダイアログを表示
        loadNotice();

        // Builds the pager and tabs last, after the services and the launch link have been
        // handled.
        initPager();

        // Resets the reading-status preference to false each time the activity is created.
        Preferences.getInstance().putBoolean2( R.string.pref_key_reading_status , false);
    }

    @Override public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        handleIntent(intent);

        TrackingHooks.INSTANCE.handleIntent(intent);

        // Stores the new intent so later getIntent calls return it and not the launch intent.
        setIntent(intent);
    }

    @Override public void onResume() {
        super.onResume();

        // お知らせのチェック
        NoticeManager.getInstance();

        // The flag is cleared first, so each request shows at most one ad. When no interstitial is
        // loaded, it returns before touching the count.
        if (fullscreenAdPending) {
            fullscreenAdPending = false;

            if (interstitialAd == null) return;

            Preferences prefs = Preferences.getInstance();
            long now = System.currentTimeMillis();
            // Days are counted as whole UTC days since the epoch. For example, any two times on
            // the same UTC date give the same day value.
            long day = now / (24 * 60 * 60 * 1000);
            long lastShowDay = prefs.readLong("fullscreen_ad_date", 0) / (24 * 60 * 60 * 1000);
            int instCount = prefs.readInt("fullscreen_ad_count", 0);

            // On the first request of a new day, the stored date is moved to now and the count
            // restarts at 0. The stored date therefore keeps the first request of that day.
            if (lastShowDay != day) {
                prefs.writeLong("fullscreen_ad_date", now);
                instCount = 0;
            }

            instCount++;

            prefs.writeInt("fullscreen_ad_count", instCount);

            // At most seven ads a day: the eighth request of the day makes the count 8 and shows
            // nothing. Each ad shown is followed by a fresh load.
            if (instCount <= 7) {
                Log.e( "zucks", "instShow" );
                interstitialAd.show();
                loadInterstitialAd();
            }

            Log.e( "zucks", "instCount:" + instCount );
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Read in onCreate to skip the rate dialog and the launch counter.
        configChanged = true;
    }

    @Override public final boolean onCommand(final Uri uri) {

        // Codes come from initUriMatcher, and a URI that matches no pattern gets NO_MATCH, so the
        // default branch handles it.
        int match = uriMatcher.match(uri);

        switch (match) {

            case 1:

                // The anticipate list is added over container_main on the back stack, so Back pops
                // it first.
                Fragment anticipateFragment = Fragment.instantiate(this, AnticipateListFragment.class.getName(), null);
                FragmentTransaction anticipateTransaction = getSupportFragmentManager().beginTransaction();
                anticipateTransaction.addToBackStack(null);
                anticipateTransaction.add( R.id.container_main, anticipateFragment);
                anticipateTransaction.commit();

                break;
            case 2:
                List<String> params = uri.getPathSegments();

                // move_tab/<id> passes the second path segment to clickTab. A URI with fewer
                // segments does nothing.
                if (2 <= params.size()) {
                    String tabTag = params.get(1);
                    clickTab(tabTag);
                }
                break;
            case 3:
                // The special container starts GONE (see initPager) and is shown here. Without
                // noticeData (set by the top tab, so never on a first link) there is no special
                // to show.
                if (noticeData == null) break;
                // The special fragment receives the stored notice data and slides in on the back
                // stack over the special container.
                specialContainer.setVisibility(View.VISIBLE);

                ComicSpecialFragment specialFragment = (ComicSpecialFragment) Fragment.instantiate(this, ComicSpecialFragment.class.getName(), null);
                specialFragment.specialResponse = noticeData;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.addToBackStack(null);
                transaction.add( R.id.container_special, specialFragment);
                transaction.commit();
                break;
            case 4:
                openGenreComics();
                break;
            case 5:
                // For genre/42 the segment "42" is stored as category_id 42 with an empty title
                // before the genre screen opens.
                String categoryIdStr = uri.getPathSegments().get(1);
                int categoryId = (int) Long.parseLong(categoryIdStr);
                Preferences.getInstance().writeInt("category_id", categoryId);
                Preferences.getInstance().writeString("category_title", "");
                openGenreComics();
                break;
            case 6:
                try {
                    // The word is encoded to UTF-8 bytes and decoded back. If anything throws, the
                    // share text becomes the literal "error".
                    String searchWord = uri.getPathSegments().get(1);
                    ShareUtils.setShareText(new String(searchWord.getBytes("UTF-8"), "UTF-8"));
                } catch(Exception e){
                    ShareUtils.setShareText("error");
                }
                // The search list is started from the application context, which needs the
                // new-task flag.
                Intent searchIntent = new Intent(getApplicationContext(), SearchListActivity.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(searchIntent);
                break;
            case 7:
                String specialId = uri.getPathSegments().get(1);
                // special/5 stores 5 and reloads the top page if the pager exists.
                this.specialId = (int) Long.parseLong(specialId);
                if (pagerAdapter != null) {
                    // The top tab's page, whichever tab is showing; the pager keeps every tab's page.
                    ComicTopFragment topFragment = (ComicTopFragment) pagerAdapter.getPageFragment(mainPager, indexOfTab(getString(R.string.tab_id_top)));
                    topFragment.reloadContents();
                }
                break;
            case 8:
                // Without tabs, serial/# stores the id and reloads the current page cast as a
                // ComicTopFragment. With tabs, the segment is taken as a tab number instead.
                if (tabViews == null) {
                    String serialId = uri.getPathSegments().get(1);
                    this.serialId = (int) Long.parseLong(serialId);
                    if (pagerAdapter != null) {
                        ComicTopFragment topFragment = (ComicTopFragment) pagerAdapter.getPageFragment(mainPager, mainPager.getCurrentItem());
                        topFragment.reloadContents();
                    }
                } else {
                    String tabIdStr = uri.getPathSegments().get(1);
                    int tabIndex = (int) Long.parseLong(tabIdStr);
                    // Only 1 to 7 are accepted and shifted to a zero-based index, so serial/3 sets
                    // pending tab 2 and opens the manga tab.
                    if (tabIndex > 0 && tabIndex <= 7) {
                        ComicSerializingTabFragment.setPendingTab(tabIndex - 1);
                        openSerializingTab();
                    }
                }
                break;
            // Any other URI goes to UriCommandHandler, and its result is returned in place of
            // true.
            default:
                // other commands
                return uriHandler.handleCommand(uri);
        }

        // Every matched pattern counts as handled, even when a branch exits early.
        return true;
    }

    /**
     * A tap is simulated with performClick, so selection and pager movement go through the tab's
     * own listener. Unknown ids and a missing tab set are ignored.
     */
    private void clickTab(String id) {
        if (app.isComicAppEnabled()) {
            if (tabViews == null) {
                return;
            }
            if (!tabViews.containsKey(id)) {
                return;
            }
            View tabView = tabViews.get(id);
            if (tabView != null) {
                tabView.performClick();
            }
        }
    }

    private void handleIntent(Intent intent) {
        // Intent data wins. The "deeplink" string extra is parsed only when there is no data.
        Uri data = intent.getData();
        if (data == null) {
            String dataStr = intent.getStringExtra("deeplink");
            if (dataStr != null) {
                Log.e("DeepLink", dataStr);
                data = Uri.parse(dataStr);
            }
        }
        if (data != null) {
            onCommand(data);
        }
    }

    /**
     * Back is tried in this order: pop the fragment back stack, go back in the open browser tab,
     * then return to the top tab. Every path returns true, so this key never reaches the default
     * handler. On the top tab with nothing to go back to, the activity finishes.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean didCancel = false;
            FragmentManager fm = getSupportFragmentManager();

            // バックスタックがあれば戻す
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                didCancel = true;
            } else {
                // currentFragment is reset to null on every tab change, so this is usually null
                // after the user switches tabs.
                WebView browser = currentFragment != null ? currentFragment.webView : null; // ブラウザタブが開いている

                // ブラウザで戻れるなら、ブラウザを戻す
                if (browser != null && browser.canGoBack()) {
                    browser.goBack();
                    didCancel = true;
                } else if (selectedTab != tabViews.get(getString(R.string.tab_id_top))) {
                    // HOMEタブを選択する
                    clickTab(getString(R.string.tab_id_top));
                    didCancel = true;
                }
            }

            if (didCancel) return true;

            // A second Back while finishing is consumed without calling finish again.
            if (this.isFinishing()) return true;

            this.finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initPager() {
        // TAB関連
        tabScrollView = (HorizontalScrollView)findViewById( R.id.oem_tab_area );
        HorizontalScrollView otherScrollView = (HorizontalScrollView)findViewById( R.id.ex_tab_area );

        if (app.isComicAppEnabled()) {
            specialContainer = (ViewGroup)findViewById( R.id.container_part_special_area );
            // Hidden until a special link shows it in onCommand.
            specialContainer.setVisibility(View.GONE);

            tabContainer = (ViewGroup)findViewById( R.id.container_oem_tab );
            pagerAdapter = new GenrePagerAdapter( getSupportFragmentManager(), this );
            mainPager = (NonSwipeViewPager)findViewById( R.id.container_main_toppage );
            // Keeps up to five pages on each side alive, so getPageFragment can return pages that
            // are not on screen.
            mainPager.setOffscreenPageLimit(5);
            mainPager.setAdapter(pagerAdapter);
            // Clears any earlier listeners so a rebuild does not add a second one.
            mainPager.clearOnPageChangeListeners();
            mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrollStateChanged(int state) {
                }

                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override public void onPageSelected(int position) {
                    // The page title doubles as the tab id for the lookup in tabViews. A title
                    // with no tab gives a null view.
                    String pageTitle = pagerAdapter.getPageTitle(position).toString();
                    View tabView = tabViews.get(pageTitle);
                    currentFragment = null;
                    selectedTab = tabView;
                    selectTab(tabView);
                }
            });

            // Tabs are built after the adapter is set, because their click handlers use the pager
            // and indexOfTab.
            initTabs();
        }
        else {
            // Without comic mode there are no tabs. The pager uses pager_main and no page-change
            // listener is added.
            tabScrollView.setVisibility(View.GONE);
            otherScrollView.setVisibility(View.GONE);

            pagerAdapter = new GenrePagerAdapter( getSupportFragmentManager(), this );
            mainPager = (NonSwipeViewPager)findViewById( R.id.pager_main );
            mainPager.setAdapter(pagerAdapter);
        }

        // Takes the adapter's current fragment as the starting browser fragment for Back handling.
        currentFragment = pagerAdapter.currentFragment;
    }

    /**
     * Selects the manga tab and pager page, then picks sub-tab 1. Ranking, genre and new use
     * sub-tabs 0, 2 and 3.
     */
    public final void openSerializingTab() {
        tabId = getString(R.string.comic_tab_id_serializing);
        tabReloadPending = false;
        currentFragment = null;
        selectedTab = tabViews.get(getString(R.string.tab_id_manga));
        selectTab(selectedTab);
        mainPager.setCurrentItem(indexOfTab(getString(R.string.tab_id_manga)));
        Fragment fragment = pagerAdapter.getPageFragment(mainPager, indexOfTab(getString(R.string.tab_id_manga)));
        // The exact class name is compared, so a subclass of ComicTabFragment is not switched.
        if (fragment.getClass().getName().equals(ComicTabFragment.class.getName())) {
            ((ComicTabFragment) fragment).selectTab(1);
        }
    }

    public final void openNewTab() {
        tabId = getString(R.string.comic_tab_id_new);
        tabReloadPending = false;
        currentFragment = null;
        selectedTab = tabViews.get(getString(R.string.tab_id_manga));
        selectTab(selectedTab);
        mainPager.setCurrentItem(indexOfTab(getString(R.string.tab_id_manga)));
        Fragment fragment = pagerAdapter.getPageFragment(mainPager, indexOfTab(getString(R.string.tab_id_manga)));
        if (fragment.getClass().getName().equals(ComicTabFragment.class.getName())) {
            ((ComicTabFragment) fragment).selectTab(3);
        }
    }

    public final void openRankingTab() {
        tabId = getString(R.string.comic_tab_id_ranking);
        tabReloadPending = false;
        currentFragment = null;
        selectedTab = tabViews.get(getString(R.string.tab_id_manga));
        selectTab(selectedTab);
        mainPager.setCurrentItem(indexOfTab(getString(R.string.tab_id_manga)));
        Fragment fragment = pagerAdapter.getPageFragment(mainPager, indexOfTab(getString(R.string.tab_id_manga)));
        if (fragment.getClass().getName().equals(ComicTabFragment.class.getName())) {
            ((ComicTabFragment) fragment).selectTab(0);
        }
    }

    public final void openGenreTab() {
        tabId = getString(R.string.comic_tab_id_genre);
        tabReloadPending = false;
        currentFragment = null;
        selectedTab = tabViews.get(getString(R.string.tab_id_manga));
        selectTab(selectedTab);
        mainPager.setCurrentItem(indexOfTab(getString(R.string.tab_id_manga)));
        Fragment fragment = pagerAdapter.getPageFragment(mainPager, indexOfTab(getString(R.string.tab_id_manga)));
        if (fragment.getClass().getName().equals(ComicTabFragment.class.getName())) {
            ((ComicTabFragment) fragment).selectTab(2);
        }
    }

    /**
     * The factory calls bindTab once for each tab, with its view and id. Each view gets a click
     * handler and is placed into a slot of the tab container.
     */
    private void initTabs() {
        TabViewFactory tabViewFactory = new TabViewFactory(this);
        tabViews = tabViewFactory.createTabViews(new TabViewFactory.TabBinder() {
            @Override public void bindTab(final View tabView, final String id) {
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a different tab selects it and moves the pager. Tapping the
                        // selected tab again refreshes the page or scrolls it to the top,
                        // depending on the fragment's exact class.
                        if (selectedTab != v) {
                            currentFragment = null;
                            selectedTab = v;
                            selectTab(v);
                            mainPager.setCurrentItem(indexOfTab(id));
                        }
                        else {
                            Fragment fragment  = pagerAdapter.getPageFragment(mainPager, mainPager.getCurrentItem());
                            if (fragment.getClass().getName().equals(ComicTopFragment.class.getName())) {
                                ComicTopFragment topFragment = (ComicTopFragment)fragment;
                                topFragment.reloadContents();
                            }
                            else if (fragment.getClass().getName().equals(ComicTabFragment.class.getName())) {
                                ComicTabFragment tabFragment = (ComicTabFragment)fragment;
                                tabFragment.refreshSelectedTab();
                            }
                            else if (fragment.getClass().getName().equals(VolumeListFragment2.class.getName())) {
                                VolumeListFragment2 tabFragment = (VolumeListFragment2) fragment;
                                if(tabFragment.listView != null) {
                                    tabFragment.listView.smoothScrollToPosition(0);
                                }
                            }
                            else if (fragment.getClass().getName().equals(SearchFragment.class.getName())) {
                                SearchFragment tabFragment = (SearchFragment) fragment;
                                if(tabFragment.recyclerView != null) {
                                    tabFragment.recyclerView.smoothScrollToPosition(0);
                                }
                            }
                            else if (fragment.getClass().getName().equals(SettingMenuFragment.class.getName())) {
                                SettingMenuFragment tabFragment = (SettingMenuFragment) fragment;
	                            if(tabFragment.menuList != null) {
		                            tabFragment.menuList.smoothScrollToPosition(0);
	                            }
                            }
                        }
                    }
                });
                int holderId = 0;
                // Tags 0 to 4 choose the five tab slots in order.
                switch ((Integer) tabView.getTag()) {
                case 0:
                    holderId = R.id.tab_number_1;
                    break;
                case 1:
                    holderId = R.id.tab_number_2;
                    break;
                case 2:
                    holderId = R.id.tab_number_3;
                    break;
                case 3:
                    holderId = R.id.tab_number_4;
                    break;
                case 4:
                    holderId = R.id.tab_number_5;
                    break;
                default:
                    break;
                }
                ViewGroup targetTabView = (ViewGroup)tabContainer.findViewById( holderId );
                targetTabView.addView( tabView );
                // The top tab starts as selected, and onKeyDown compares against it.
                if (getString(R.string.tab_id_top).equals(id)) {
                    selectedTab = tabView;
                }
            }
        });
        // Pops one back-stack entry once all tabs are bound.
        getSupportFragmentManager().popBackStack();
    }

    private void loadNotice() {
        // Fetches the latest notice and shows it at most once per id, and only if it is recent.
        ComicApi comicApi = new ComicApi( this );
        comicApi.fetchLatestInfo(new ResultCallback() {

            @Override
            public void onSuccess(Object response) {
                PromotionItem item = (PromotionItem) response;

                if (item == null) return;

                // Both times are in seconds. The limit is 604800 seconds, so a notice 8 days old
                // (691200 seconds) is skipped, while one exactly 7 days old still shows.
                long now = System.currentTimeMillis() / 1000;
                long daySeconds = 24 * 60 * 60;
                long limitAgo = daySeconds * 7;
                long diff = now - item.releaseDate;
                if (limitAgo < diff) return;
                // 同じIDを表示しない
                if (Preferences.getInstance().readInt("notice_show_id", -1) == item.id) return;
                Preferences.getInstance().writeInt("notice_show_id", (int) item.id);


                AlertDialog.Builder noticeDialog = new AlertDialog.Builder(activity);
                if (item.title != null) noticeDialog.setTitle(item.title);
                if (item.text != null) noticeDialog.setMessage(item.text);
                noticeDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (item.linkAndroid != null && !TextUtils.isEmpty(item.linkAndroid)) {
                            // OK routes a non-empty Android link through onCommand, just like an
                            // incoming link.
                            onCommand(Uri.parse(item.linkAndroid));
                        }
                    }
                });
                noticeDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The dialog cannot be dismissed with Back or by tapping outside, only with OK or
                // Cancel.
                noticeDialog.setCancelable(false);
                noticeDialog.show();
            }

            @Override
            public void onError(Throwable exception) {
                Logger.printException(exception);
            }
        });
    }

    private void selectTab(final View tabView) {
        // Pops one fragment off the back stack, so an overlay such as the special page closes when
        // the tab changes.
        getSupportFragmentManager().popBackStack();
        scrollToTab(tabView);
    }

    private void scrollToTab(final View tab) {
        // Stops any scroll still running so the new target starts from the current position.
        scroller.forceFinished(true);
        // Offset in pixels that leaves the tab the margin and menu-button widths from the left
        // edge. For example, left 500, scrollX 100, margin 8 and button 40 give x = 352, so the
        // view ends at 452.
        float x = tab.getLeft() - tabScrollView.getScrollX() - getResources().getDimension(R.dimen.tab_margin_width) - getResources().getDimension(R.dimen.tab_menu_open_button_width);
        scroller.startScroll(tabScrollView.getScrollX(), 0, (int) x, 0);
        // Each animation frame advances the scroller and reposts until it finishes.
        tabScrollView.postOnAnimation(new Runnable() {
            @Override public void run() {
                scroller.computeScrollOffset();
                tabScrollView.scrollTo(scroller.getCurrX(), 0);
                if (!scroller.isFinished()) {
                    tabScrollView.postOnAnimation(this);
                }
            }
        });
    }

    /**
     * Returns the page whose title equals the id, or 0 if there is no adapter or no match, so an
     * unknown id lands on the first page.
     */
    private int indexOfTab(String id) {
        if (pagerAdapter == null) {
            return 0;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            String pageTitle = pagerAdapter.getPageTitle(i).toString();
            if (id.equals(pageTitle)) {
                return i;
            }
        }
        return 0;
    }

    private void openGenreComics() {
        Intent intent = new Intent(this, GenreComicsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initUriMatcher() {
        String authority = getString( R.string.app_authority);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "#" matches only a numeric segment and "*" any text segment, so special and special/12
        // get different codes.
        uriMatcher.addURI(authority, "anticipate", 1);
        uriMatcher.addURI(authority, "move_tab/*", 2);
        uriMatcher.addURI(authority, "special", 3);
        uriMatcher.addURI(authority, "genre", 4);
        uriMatcher.addURI(authority, "genre/#", 5);
        uriMatcher.addURI(authority, "search/*", 6);
        uriMatcher.addURI(authority, "special/#", 7);
        uriMatcher.addURI(authority, "serial/#", 8);
    }

    private void showRateDialog() {
        // The review dialog is considered only in hybrid mode, and shown only when
        // shouldShowReview agrees.
        if (!app.isHybridEnabled()) {
            return;
        }
        else{
            ReviewDialog reviewDialog = ReviewDialog.create(this);
            if (reviewDialog.shouldShowReview()) {
                reviewDialog.buildDialog().show();
                return;
            }
        }
    }

    private void loadInterstitialAd() {
        AdInstanceHolder holder = AdInstanceHolder.INSTANCE;
        // A cancel clears interstitialAd, so onResume shows nothing until loadInterstitialAd runs
        // again.
        interstitialAd = AdInstanceHolder.getInstance().createNativeAdView( this, new Callback() {
            @Override public void onFailure(String reason) {

            }

            @Override public void onComplete() {
            }

            @Override public void onCancel() {
                interstitialAd = null;
            }

        } );
    }

    /**
     * Static, so any code can ask for the next onResume of this activity to try a full-screen ad.
     */
    public static boolean fullscreenAdPending = false;
}
