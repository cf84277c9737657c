package jp.co.welbeno.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.phots.views.HeaderGridView;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prirarel.BannerSliderView;
import jp.co.raltato.comic.util.Preferences;
import jp.co.welbeno.R;
import jp.co.welbeno.activities.GenreComicsActivity;
import jp.co.welbeno.activities.HelpActivity;
import jp.co.welbeno.activities.MainActivity;
import jp.co.welbeno.activities.SearchListActivity;
import jp.co.welbeno.activities.VolumeListActivity;
import jp.co.welbeno.adapters.ListableItemAdapter;
import jp.co.welbeno.host.Device;
import jp.co.welbeno.host.StandIns;
import jp.evlaDex.Api.JsonUtil.Banner2;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ComicServer;

/** The browsing jobs from the start, against the stand-in comic server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseTest {

    @BeforeClass
    public static void startServers() {
        StandIns.start();
    }

    /**
     * The top tab lays out apps/top; a special opens its page; the ranking "more" opens the manga tab's ranking;
     * all after the device is turned and back, each turn laying the tab out again.
     */
    @Test
    public void topTabShowsTheServersTop() throws Exception {
        Device device = Device.launch("");
        MainActivity main = (MainActivity) device.top();
        device.rotate();
        device.rotate();
        assertEquals(List.of("星の海の冒険者", "霧の館の謎"), titles(main, R.id.grid_rank_high_comics));
        RecyclerView grid = main.findViewById(R.id.grid_comics);
        assertEquals(List.of("恋する放課後", "竜の谷へ", "ゆるゆる日和", "となりのドタバタ", "初恋レシピ", "消えた時計"), titles(grid));
        assertEquals(List.of("霧の館の謎", "恋する放課後"), titles(main, R.id.grid_recommend_comics));
        BannerSliderView slider = main.findViewById(R.id.view_slider);
        assertEquals("comicreader://reader/comic/2", slider.banners.get(0).url);
        assertEquals(2, slider.adapter.getCount());

        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        device.settle();
        assertEquals(List.of("恋する放課後", "霧の館の謎", "ゆるゆる日和"), titles(main, R.id.grid_top_serializing_comics));
        assertEquals(8, titles(main, R.id.grid_top_new_comics).size());
        device.tap("list_top_special");
        Fragment special = main.getSupportFragmentManager().findFragmentById(R.id.container_special);
        assertEquals(List.of("霧の館の謎", "星の海の冒険者", "消えた時計"), titles(special.getView(), R.id.grid_comics));

        device.tap("btn_close");
        // The finger scrolls back to the footer's top, where the ranking "more" is.
        View more = main.findViewById(R.id.btn_more_comics_ranking);
        more.requestRectangleOnScreen(new Rect(0, 0, more.getWidth(), more.getHeight()));
        device.settle();
        device.tap("btn_more_comics_ranking");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container_main_toppage)).getCurrentItem());
        assertTrue(visible(main, ComicRankingFragment.class).getView().isShown());
        assertEquals(2, visible(main, ComicTabFragment.class).getChildFragmentManager().getFragments().size());
    }

    /** The special/1 link opens the special over the top tab, cover header first; its close button takes it away. */
    @Test
    public void specialLinkOpensTheSpecial() throws Exception {
        Device device = Device.launch("comicreader://reader/special/1");
        MainActivity main = (MainActivity) device.top();
        Fragment special = main.getSupportFragmentManager().findFragmentById(R.id.container_special);
        assertTrue(special instanceof ComicSpecialFragment);
        RecyclerView grid = special.getView().findViewById(R.id.grid_comics);
        assertEquals(List.of("霧の館の謎", "星の海の冒険者", "消えた時計"), titles(grid));
        assertTrue(grid.getChildAt(0).findViewById(R.id.banner_thumbnail).isShown());
        device.tap("btn_close");
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container_special));
        // The link again, tapped while another tab shows.
        device.tap("マンガ");
        device.open("comicreader://reader/special/1");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_special) instanceof ComicSpecialFragment);
    }

    /** The ranking by weekly downloads, its three sort buttons and the stored choice; the love sort keeps genre 1. */
    @Test
    public void rankingSortsAndPages() throws Exception {
        Device device = Device.launch("");
        MainActivity main = (MainActivity) device.top();
        device.tap("マンガ");
        View ranking = visible(main, ComicRankingFragment.class).getView();
        Button total = ranking.findViewById(R.id.btn_sort_pattern_total);
        Button love = ranking.findViewById(R.id.btn_sort_pattern_love);
        assertEquals("総合", total.getText().toString());
        assertEquals("新作", ((Button) ranking.findViewById(R.id.btn_sort_pattern_new)).getText().toString());
        assertEquals("恋愛", love.getText().toString());
        assertTrue(total.isSelected());
        assertEquals(List.of("星の海の冒険者", "霧の館の謎"), titles(ranking, R.id.grid_comic_ranking_high));
        RecyclerView grid = ranking.findViewById(R.id.grid_comics);
        assertEquals(List.of("恋する放課後", "竜の谷へ", "ゆるゆる日和"), titles(grid));

        scroll(device, grid);
        assertEquals(List.of("恋する放課後", "竜の谷へ", "ゆるゆる日和", "となりのドタバタ", "初恋レシピ", "消えた時計"), titles(grid));

        grid.scrollToPosition(0);
        device.settle();
        device.tap("btn_sort_pattern_love");
        assertEquals("恋愛", Preferences.getInstance().getString(R.string.pref_key_sort_type_selected_ranking, ""));
        assertTrue(love.isSelected());
        assertFalse(total.isSelected());
        assertEquals(List.of("恋する放課後"), titles(ranking, R.id.grid_comic_ranking_high));

        // Turned, the tab is laid out again: the ranking shows in the new layout, by the stored sort.
        device.rotate();
        ranking = visible(main, ComicRankingFragment.class).getView();
        assertTrue(ranking.isShown());
        assertEquals(List.of("恋する放課後"), titles(ranking, R.id.grid_comic_ranking_high));
    }

    /** The weekday pager opens on today (serial/5 on Friday) with that week's comics; a genre row's "more" opens the genre. */
    @Test
    public void serializingAndGenresTabs() throws Exception {
        Device device = Device.launch("");
        MainActivity main = (MainActivity) device.top();
        device.tap("マンガ");
        device.tap("連載");
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(today, weekPager(main).getCurrentItem());
        assertEquals(3, visible(main, ComicSerializingTabFragment.class).getChildFragmentManager().getFragments().size());

        device.tap("ジャンル");
        GenresListFragment genresTab = (GenresListFragment) visible(main, GenresListFragment.class);
        genresTab.onRefresh();
        device.settle();
        RecyclerView genreList = genresTab.getView().findViewById(R.id.grid_genre_list);
        // The 8dp margin header leads the list.
        assertEquals(16, ((ViewGroup) genreList.getChildAt(0)).getChildAt(0).getMinimumHeight());
        View love = genreList.getChildAt(1);
        assertEquals("恋愛", ((TextView) love.findViewById(R.id.genre_title)).getText().toString());
        assertEquals(List.of("恋する放課後", "初恋レシピ"), titles(love, R.id.list_genre_comics));
        int opened = requests("/comics/5");
        device.tap("初恋レシピ");
        assertEquals(1, requests("/comics/5") - opened);
        love.findViewById(R.id.btn_more_comics).performClick();
        device.settle();
        assertEquals(GenreComicsActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("恋愛"));

        device = Device.launch("comicreader://reader/serial/5");
        main = (MainActivity) device.top();
        ViewPager week = weekPager(main);
        assertEquals(4, week.getCurrentItem());
        assertEquals(List.of("竜の谷へ"), titles(visible(main, ComicSerializingFragment.class).getView(), R.id.grid_comics));
    }

    /** The new tab lists by release date and pages on through _links.next.href until a page has none. */
    @Test
    public void newTabPagesUntilNoNextLink() throws Exception {
        Device device = Device.launch("");
        MainActivity main = (MainActivity) device.top();
        device.tap("マンガ");
        device.tap("新作");
        RecyclerView grid = visible(main, NewComicsFragment.class).getView().findViewById(R.id.grid_comics);
        assertEquals(List.of("恋する放課後", "霧の館の謎", "ゆるゆる日和", "星の海の冒険者", "竜の谷へ"), titles(grid));
        int pages = pageRequests();
        scroll(device, grid);
        scroll(device, grid);
        assertEquals(List.of("恋する放課後", "霧の館の謎", "ゆるゆる日和", "星の海の冒険者", "竜の谷へ", "となりのドタバタ", "初恋レシピ", "消えた時計"), titles(grid));
        assertEquals(1, pageRequests() - pages);

        // A next page that fails to load keeps the comics already shown.
        device = Device.launch("");
        main = (MainActivity) device.top();
        device.tap("マンガ");
        device.tap("新作");
        grid = visible(main, NewComicsFragment.class).getView().findViewById(R.id.grid_comics);
        StandIns.comics().stop();
        try {
            scroll(device, grid);
        } finally {
            StandIns.restartComics();
        }
        assertTrue(grid.isShown());
        assertEquals(5, titles(grid).size());
    }

    /** The genre/1 link fills the title from the genres, lists the genre, and its four buttons sort, filter and store the choice. */
    @Test
    public void genreComicsSortAndFilter() throws Exception {
        Device device = Device.launch("comicreader://reader/genre/1");
        GenreComicsActivity genre = (GenreComicsActivity) device.top();
        assertEquals("恋愛", ((TextView) genre.findViewById(R.id.action_bar_title)).getText().toString());
        RecyclerView grid = genre.findViewById(R.id.grid_comics);
        assertEquals(List.of("恋する放課後", "初恋レシピ"), titles(grid));
        List<String> labels = new ArrayList<>();
        for (int id : ComicsCategoryGridFragment.sortButtonIds) {
            labels.add(((Button) genre.findViewById(id)).getText().toString());
        }
        assertEquals(List.of("すべて", "人気", "連載中", "完結"), labels);

        // Turned, the list is laid out again in place of the old layout, and the buttons sort the new grid.
        device.rotate();
        grid = genre.findViewById(R.id.grid_comics);
        device.tap("btn_sort_pattern_end");
        assertEquals(List.of("初恋レシピ"), titles(grid));
        assertEquals("完結", Preferences.getInstance().getString(R.string.pref_key_sort_type_selected_category, ""));
        device.tap("btn_sort_pattern_serializing");
        assertEquals(List.of("恋する放課後"), titles(grid));
        assertTrue(genre.findViewById(R.id.btn_sort_pattern_serializing).isSelected());

        ((ComicsCategoryGridFragment) genre.getSupportFragmentManager().findFragmentById(R.id.container_main)).onRefresh();
        device.settle();
        assertEquals(List.of("恋する放課後"), titles(genre.findViewById(R.id.grid_comics)));
    }

    /** A search tab shortcut opens its manga tab; the bar sends the URL-encoded query and a hit opens its comic. */
    @Test
    public void searchFromTheBar() throws Exception {
        Device device = Device.launch("");
        MainActivity main = (MainActivity) device.top();
        device.tap("検索");
        device.tap("新作から探す");
        assertTrue(visible(main, NewComicsFragment.class).getView().isShown());

        device.tap("検索");
        // Turned, the search tab is laid out again in place of the old layout.
        device.rotate();
        device.type("星の海");
        assertEquals(SearchListActivity.class, device.top().getClass());
        assertTrue(StandIns.comics().requests().contains("/comics/search?query=%E6%98%9F%E3%81%AE%E6%B5%B7"));
        assertEquals("検索：星の海", ((TextView) device.top().findViewById(R.id.action_bar_title)).getText().toString());
        RecyclerView grid = device.top().findViewById(R.id.grid_comics);
        assertEquals(List.of("星の海の冒険者"), titles(grid));
        // Made again from saved state, it searches again.
        device.recreate();
        assertEquals(List.of("星の海の冒険者"), titles(device.top().findViewById(R.id.grid_comics)));
        device.tap("星の海の冒険者");
        assertEquals(VolumeListActivity.class, device.top().getClass());
        assertEquals(2L, device.top().getIntent().getLongExtra("comic_id", 0));
    }

    /** The anticipate link, tapped while the app runs, lays its list, the header row in its grid, over the tabs. */
    @Test
    public void anticipateListShows() throws Exception {
        Device device = Device.launch("");
        MainActivity main = (MainActivity) device.top();
        device.open("comicreader://reader/anticipate");
        assertSame(main, device.top());
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container_main);
        assertTrue(list instanceof AnticipateListFragment);
        assertTrue(list.getView().isShown());
        HeaderGridView grid = list.getView().findViewById(R.id.grid_comics);
        assertEquals(grid.getNumColumns(), grid.getAdapter().getCount());
    }

    /** The newest notice shows once when at most 7 days old and OK runs its link; a seen or older one does not show. */
    @Test
    public void latestNoticeShowsOnce() throws Exception {
        ArrayNode infos = (ArrayNode) catalog().get("infos");
        long now = System.currentTimeMillis() / 1000;
        ObjectNode notice = infos.addObject().put("id", 9).put("title", "新連載のお知らせ").put("text", "冒険の新連載です。")
                .put("link_android", "comicreader://reader/genre/2").put("release_date", now - 6 * 86400);
        try {
            Device device = Device.launch("");
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(device.texts().containsAll(List.of("新連載のお知らせ", "冒険の新連載です。")));
            device.tap("OK");
            assertEquals(GenreComicsActivity.class, device.top().getClass());
            assertEquals(2, Preferences.getInstance().readInt("category_id", -1));
            assertEquals(9, Preferences.getInstance().readInt("notice_show_id", -1));

            Device.launch("");
            notice.put("id", 10).put("release_date", now - 8 * 86400);
            Device.launch("");
            assertSame(shown, ShadowDialog.getLatestDialog());
            assertEquals(9, Preferences.getInstance().readInt("notice_show_id", -1));
        } finally {
            infos.remove(infos.size() - 1);
        }
    }

    /** A downloaded volume at the threshold brings the review prompt; "report a problem" opens Help and moves the threshold. */
    @Test
    public void reviewPromptAndHelp() throws Exception {
        VolumeInfo volume = new VolumeInfo();
        volume.mComicId = 101;
        volume.mComicState = VolumeInfo.getStateDownloaded();
        volume.save();
        Device device = Device.launch("");
        Dialog prompt = ShadowDialog.getLatestDialog();
        ListView choices = device.screen().findViewById(android.R.id.list);
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        device.settle();
        assertEquals(HelpActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("よくある質問"));
        assertEquals(11, Preferences.getInstance().readLong("pref_key_next_download_count", 0));
        assertEquals(0, Preferences.getInstance().readInt("billingdaokey_is_evaluated", -1));

        Device.launch("");
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /** The splash clears the maintenance flag, so a list whose request fails shows the network-error dialog, once. */
    @Test
    public void networkErrorDialogOnce() throws Exception {
        Preferences.getInstance().putBoolean2(R.string.pref_key_maintenance_error, true);
        Device device = Device.launch("");
        MainActivity main = (MainActivity) device.top();
        Banner2 gone = new Banner2();
        gone.id = 99;
        main.noticeData = gone;
        main.onCommand(Uri.parse("comicreader://reader/special"));
        device.settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(device.texts().contains(main.getString(R.string.network_error_title)));
        Fragment special = main.getSupportFragmentManager().findFragmentById(R.id.container_special);
        assertTrue(special.getView().findViewById(R.id.text_empty).isShown());
    }

    /** The stand-in's catalog, which it reads on every request. */
    private static ObjectNode catalog() throws Exception {
        Field field = ComicServer.class.getDeclaredField("cat");
        field.setAccessible(true);
        return (ObjectNode) field.get(StandIns.comics());
    }

    /** The comics' titles a list holds, in order. */
    private static List<String> titles(View list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = ((ListableItemAdapter) adapter).getItem2(i);
            if (item instanceof Comic) {
                out.add(((Comic) item).title);
            }
        }
        return out;
    }

    private static List<String> titles(Object root, int listId) {
        View view = root instanceof View ? (View) root : ((FragmentActivity) root).getWindow().getDecorView();
        return titles(view.findViewById(listId));
    }

    /** The fragment of this type on the page the user sees, among the activity's and nested ones. */
    private static Fragment visible(FragmentActivity activity, Class<? extends Fragment> type) {
        return visible(activity.getSupportFragmentManager(), type);
    }

    private static Fragment visible(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.getUserVisibleHint()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = visible(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static ViewPager weekPager(MainActivity main) {
        return visible(main, ComicSerializingTabFragment.class).getView().findViewById(R.id.container_comic_tab_view);
    }

    private static int requests(String path) {
        int n = 0;
        for (String request : StandIns.comics().requests()) {
            if (request.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /** Requests the stand-in got for a list's second or later page. */
    private static int pageRequests() {
        int n = 0;
        for (String request : StandIns.comics().requests()) {
            if (request.contains("page=") && !request.contains("page=1")) {
                n++;
            }
        }
        return n;
    }

    /** Drags a list to its end, as a finger does, and lets what that loads arrive. */
    private static void scroll(Device device, RecyclerView list) throws Exception {
        list.scrollBy(0, 1);
        device.settle();
        list.scrollBy(0, 100000);
        device.settle();
    }
}
