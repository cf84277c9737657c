/*
 * Builds and fills the app's home screen: a pull-to-refresh grid whose header and footer views
 * hold further sub-grids, a banner slider, share buttons and ad slots. onCreateView and
 * onConfigurationChanged both call setupViews, which inflates a fresh layout into a single
 * FrameLayout root, then loadData, which shows the loading state and fetches a HomeResponse
 * through ComicApi. ComicApi receives the callback wrapped by a ConditionalRunner together with an
 * ad status listener, and that listener's onLoaded and onFailed drive switchViews. When the
 * content state is shown, bindData splits the stored topData into per-section lists and attaches
 * adapters and tap listeners. After each bind or reload, any special or serial ID left pending on
 * MainActivity is opened.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.activities.MainActivity;
import jp.co.welbeno.adapters.DummyAdAdapter;
import jp.co.welbeno.adapters.ListableItemAdapter;
import jp.co.welbeno.content.ShareUtils;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.raltato.comic.util.DisplayUtil;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.RecyclerTouchListener;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.co.prirarel.BannerPageChangeListener;
import jp.co.prirarel.BannerSliderView;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.Banner;
import jp.evlaDex.Api.JsonUtil.Banner2;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.HomeResponse;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.RecyclerViewOption;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

/**
 * 作品リスト
 *
 */
public class ComicTopFragment extends ComicBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /** 全コンテンツ */
    private ViewGroup rootView = null;

    /**
     * Pull-to-refresh wrapper around the main grid; the scroll listener enables it only at the top
     * of the list, and switchViews stops its spinner for every state except loading.
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Most recent home response, null until the first successful fetch. bindData and both pending
     * openers do nothing while it is null, and onError leaves an older value in place.
     */
    private HomeResponse topData;

    /**
     * Main grid for ranking cards past the highlight row; its headerView and footerView hold every
     * other section of the screen.
     */
    private RecyclerViewOption comicsGrid;
    private RecyclerViewOption rankHighGrid;
    private RecyclerViewOption recommendGrid;

    /**
     * Wraps the serializing section; bindData sets its visibility from the size of the serializing
     * list.
     */
    private ViewGroup serializingContainer;
    private RecyclerViewOption serializingGrid;

    private RecyclerViewOption newComicsGrid;
    private RecyclerViewOption specialGrid;

    /**
     * Each bind removes the previous listener stored here before adding a new one, so a rebind
     * does not leave several handlers reacting to one tap.
     */
    private RecyclerTouchListener recommendTouch;
    private RecyclerTouchListener serialTouch;
    private RecyclerTouchListener newComicsTouch;
    private RecyclerTouchListener specialTouch;

    /**
     * Host activity used as the command target for item taps, or null when the host does not
     * implement the interface; the tap handlers call it without a null check, the pending openers
     * do check.
     */
    private UriCommandHandler.CommandListener navigator;

    /**
     * Ad views are created once per fragment instance and moved into each newly inflated header or
     * footer, so a layout rebuild keeps the same ad objects.
     */
    private AdCacheView headerAd = null;
    private AdCacheView footerAd1 = null;
    private AdCacheView footerAd2 = null;
    private AdCacheView footerAd3 = null;

    /**
     * Facebook callback registry, passed to the Facebook share and fed every activity result whose
     * request code is not 1.
     */
    private CallbackManager callbackManager = null;

    /**
     * Injects dependencies from the shared object graph, then takes the host as navigator when it
     * implements the command interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseComicActivity.getObjectGraph().inject(this);

        // 親コンテキストから各種コールバックを参照
        if (activity instanceof UriCommandHandler.CommandListener) {
            navigator = (UriCommandHandler.CommandListener)activity;
        }

        // A new callback registry is created on every attach, replacing any earlier one.
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Rotation and other configuration changes rebuild the whole view tree with the current
     * resources, reusing the existing ad views because their fields are already set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // レイアウトの再調整を行う
        setupViews((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Refetches after the rebuild, so the screen passes through the loading state again.
        loadData();
    }

    /**
     * ビュー構築
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getActivity());

        setupViews(inflater);
        loadData();

        return rootView;
    }

    /**
     * リスト向けのヘッダを作成
     * @param inflater
     * @return
     */
    private ViewGroup createHeaderView(LayoutInflater inflater) {
        // ヘッダのインフレート
        final ViewGroup header = inflateLayout(inflater, R.layout.fragment_top_comic_list_header);

        // 広告を埋め込む
        if (headerAd == null) {
            // The header ad is created only on the first build and kept for later rebuilds.
            headerAd = AdInstanceHolder.INSTANCE.getInstance().createTopAd(this, adCallbacks);
        }
        final ViewGroup adContainer = (ViewGroup)header.findViewById(R.id.container_ad_0);
        // Empties the slot in the freshly inflated header before the ad view is added.
        adContainer.removeAllViews();
        // A rebuild on configuration change reuses the ad, still in the previous layout.
        headerAd.detachFromParent();
        adContainer.addView(headerAd);

        return header;
    }

    /**
     * フッタを作成
     * @return
     */
    private ViewGroup createFooterView(LayoutInflater inflater) {
        // フッタのインフレート
        final ViewGroup footer = (ViewGroup)inflater.inflate(R.layout.fragment_top_comic_list_footer, null);

        // 広告を埋め込む
        if (footerAd1 == null) {
            footerAd1 = AdInstanceHolder.INSTANCE.getInstance().createMiddleAd(this, adCallbacks);
        }
        final ViewGroup adContainer1 = (ViewGroup)footer.findViewById(R.id.container_ad_1);
        adContainer1.removeAllViews();
        footerAd1.detachFromParent();
        adContainer1.addView(footerAd1);

        if (footerAd2 == null) {
            footerAd2 = AdInstanceHolder.INSTANCE.getInstance().createBottomAd(this, adCallbacks);
        }
        final ViewGroup adContainer2 = (ViewGroup)footer.findViewById(R.id.container_ad_2);
        adContainer2.removeAllViews();
        footerAd2.detachFromParent();
        adContainer2.addView(footerAd2);

        if (footerAd3 == null) {
            footerAd3 = AdInstanceHolder.INSTANCE.getInstance().createSideAd(this, adCallbacks);
        }
        final ViewGroup adContainer3 = (ViewGroup)footer.findViewById(R.id.container_ad_3);
        adContainer3.removeAllViews();
        footerAd3.detachFromParent();
        adContainer3.addView(footerAd3);

        return footer;
    }

    /**
     * レイアウトを展開する
     */
    private void setupViews(LayoutInflater inflater) {
        // On a rebuild this drops the previous layout, including the old header and footer that
        // held the reused ad views.
        rootView.removeAllViews();

        final View listLayout = inflater.inflate(R.layout.fragment_top_comic_list, null);

        // The refresh listener is this fragment, so a swipe calls onRefresh and therefore
        // loadData.
        swipeRefresh = (SwipeRefreshLayout)listLayout.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        comicsGrid = new RecyclerViewOption(getActivity(), adCallbacks,
                (RecyclerView)listLayout.findViewById(R.id.grid_comics), 3);
        // The header and footer must be assigned here, because the code below looks up every other
        // section's views inside them.
        comicsGrid.headerView = createHeaderView(inflater);
        comicsGrid.footerView = createFooterView(inflater);
        comicsGrid.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topRowVerticalPosition =
                        (recyclerView == null ||
                                recyclerView.getChildCount() == 0) ? 0 :
                                recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        rootView.addView(listLayout);


        // The ranking highlight and recommendation grids live in the header, not in listLayout.
        final ViewGroup header = comicsGrid.headerView;
        rankHighGrid = new RecyclerViewOption(getActivity(), adCallbacks,
                (RecyclerView)header.findViewById(R.id.grid_rank_high_comics), 7);
        recommendGrid = new RecyclerViewOption(getActivity(), adCallbacks,
                (RecyclerView)header.findViewById(R.id.grid_recommend_comics), 8);
        recommendGrid.recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // 他作品ボタン
        final TextView moreComicsButton = (TextView)header.findViewById(R.id.btn_more_comics);
        moreComicsButton.setOnClickListener(createMoreComicsListener());


        // The serializing, new and special sections and their "more" buttons are all looked up
        // inside the footer.
        final ViewGroup footer = comicsGrid.footerView;

        // 連載作品
        serializingContainer = (ViewGroup)footer.findViewById(R.id.container_serializing_comics);
        serializingGrid = new RecyclerViewOption(getActivity(), adCallbacks,
                (RecyclerView)footer.findViewById(R.id.grid_top_serializing_comics), 3);

        // 新作品
        newComicsGrid = new RecyclerViewOption(getActivity(), adCallbacks,
                (RecyclerView)footer.findViewById(R.id.grid_top_new_comics), 3);
        newComicsGrid.recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // スペシャルリスト
        specialGrid = new RecyclerViewOption(getActivity(), adCallbacks,
                (RecyclerView)footer.findViewById(R.id.list_top_special), 3);
        specialGrid.recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // もっと見る
        final TextView rankMoreButton = (TextView)footer.findViewById(R.id.btn_more_comics_ranking);
        final TextView serializingLatestButton = (TextView)footer.findViewById(R.id.btn_serializing_more_comics_latest);
        final TextView serializingMoreButton = (TextView)footer.findViewById(R.id.btn_more_comics_serializing);
        final TextView newMoreButton = (TextView)footer.findViewById(R.id.btn_new_more_comics_latest);
        rankMoreButton.setOnClickListener(createMoreComicsListener());
        // Both serializing buttons open the same tab.
        serializingLatestButton.setOnClickListener(createMoreSerializingListener());
        serializingMoreButton.setOnClickListener(createMoreSerializingListener());
        newMoreButton.setOnClickListener(createMoreNewListener());

        // Header and footer may each contain any of the share buttons; any missing ID is skipped,
        // and each button found routes to this fragment's onClick.
        for (int id : snsButtonIds) {
            final View button = header.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        for (int id : snsButtonIds) {
            final View button = footer.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        Logger.logDebug("+ setHeaderVisibility(1)");
        // Rebinds at once only when the fragment already has a view and data, as after a
        // configuration change; otherwise it returns early.
        bindData();
    }

    /**
     * トップ表示に必要な情報を取得
     */
    private void loadData() {
        final ConditionalRunner runner = new ConditionalRunner(getActivity());

        final ResultCallback<HomeResponse> callback =
                new ResultCallback<HomeResponse>() {

                    @Override
                    public void onSuccess(HomeResponse response) {
                        // The response is stored before the activity check below, so the data is
                        // kept even if the fragment has been detached meanwhile.
                        topData = response;

                        // バナーを並び替える
                        Collections.sort(topData.banners, new Banner.BannerPriorityComparator());

                        // Looks up the slider in the header that is current when the response
                        // arrives, which after a rebuild is the new header.
                        final BannerSliderView bannerSlider =
                                (BannerSliderView)comicsGrid.headerView.findViewById(R.id.view_slider);
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        final List<Banner> banners = topData.banners;
                        bannerSlider.screenName = GenreLabels.INSTANCE.fragmentName(ComicTopFragment.this);
                        // A host that cannot handle banner URL taps ends in a RuntimeException
                        // rather than a slider with no click target.
                        if (!(activity instanceof UriCommandHandler.CommandListener)) {
                            throw new RuntimeException("callbackが初期化できません");
                        }
                        bannerSlider.urlClickListener = (UriCommandHandler.CommandListener)activity;
                        bannerSlider.banners = banners;

                        // バナーがあればスライダーを表示して自動スクロールを開始
                        if (bannerSlider.banners != null && !bannerSlider.banners.isEmpty()) {
                            bannerSlider.sliderRoot.setVisibility(View.VISIBLE);
                            final ViewPager viewPager = bannerSlider.pagerContainer.getViewPager();
                            bannerSlider.adapter = bannerSlider.new BannerPagerAdapter((byte) 0);
                            viewPager.setAdapter(bannerSlider.adapter);
                            // The offscreen page limit equals the page count, so every banner page
                            // stays instantiated while the user swipes.
                            viewPager.setOffscreenPageLimit(bannerSlider.adapter.getCount());
                            viewPager.setClipChildren(false);
                            viewPager.setOnPageChangeListener(new BannerPageChangeListener(bannerSlider));
                            bannerSlider.currentPage = 0;
                            bannerSlider.rebuildIndicators();
                            // The first automatic page change comes after 5000 ms, and the return
                            // below keeps the slider visible.
                            bannerSlider.handler.postDelayed(bannerSlider.nextPageRunnable, 5000L);
                            return;
                        }
                        bannerSlider.sliderRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // なにもしない
                    }
                };

        final AdStatusListener adCallback = new AdStatusListener() {
            @Override
            public boolean hasData() {
                // The runner is told content is ready only once the response has been stored.
                // onError stores nothing, so that case is left to onFailed.
                return topData != null;
            }

            @Override
            public void onLoaded() {
                // Requests content; switchViews turns this into the empty state if no response was
                // stored.
                switchViews(0);
            }

            @Override
            public void onFailed() {
                switchViews(2);
            }
        };

        // State 1 hides the grid and shows the progress bar; it does not touch the refresh
        // spinner, so a pull-to-refresh keeps spinning until the result arrives.
        switchViews(1);
        new ComicApi(getActivity()).fetchAppTop(runner.executeWhen(callback, adCallback));
    }

    /**
     * Viewを切り替える
     *
     * @param state 表示するViewの種別（0: コンテンツ, 1: 読み込み中, それ以外: 空表示）
     */
    private void switchViews(final int state) {
        Logger.logInfo("+ switchViews(" + state + ")");
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View rootView = getView();
                if (rootView == null) {
                    return;
                }

                // Any result other than loading ends a running pull-to-refresh.
                if (state != 1) {
                    swipeRefresh.setRefreshing(false);
                }

                int viewState = state;
                // A content request with no stored data falls back to the empty view (2).
                if (state == 0 && topData == null) {
                    Logger.logWarning("  data is empty...");
                    viewState = 2;
                }

                final View progressBar = rootView.findViewById(R.id.progress_bar);
                final View grid = rootView.findViewById(R.id.grid_comics);
                final View emptyText = rootView.findViewById(R.id.text_empty);
                switch(viewState) {
                    case 1:
                        grid.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        break;
                    case 0:
                        // Binds the data before the grid is made visible; since this runs on the
                        // UI thread, the runOnUiThread inside bindData runs at once.
                        refreshIfVisible();
                        grid.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        break;
                    default:
                        grid.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * データを反映
     */
    private void bindData() {

        final View rootView = getView();
        if (rootView == null) {
            return;
        }

        if (topData == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lists are raw because they mix Comic, ad items and Banner2 entries.
                final List comicsList = new ArrayList<>();
                final List rankHighList = new ArrayList<>();
                final List recommendList = new ArrayList<>();
                final List serializingList = new ArrayList<>();
                final List newComicsList = new ArrayList<>();
                final List specialList = new ArrayList<>();

                // The display density converts the dp sizes below to pixels.
                final float density = getResources().getDisplayMetrics().density;

                for (final Comic comic : topData.prComics) {
                    comic.type = 8;
                    recommendList.add(comic);
                }

                // Only the first eight weekly comics are taken; with the ad item added later, the
                // list holds at most nine entries.
                for (final Comic comic : topData.recentlyWeekComics) {
                    if (8 <= serializingList.size()) {
                        break;
                    }
                    comic.type = 3;
                    serializingList.add(comic);
                }

                for (final Comic comic : topData.recentlyComics) {
                    comic.type = 10;
                    newComicsList.add(comic);
                }
                float specialHeight = 0.0f;
                for (final Banner2 banner : topData.specials) {
                    // Each banner adds its height plus 16 dp, in pixels, with 0.5 added each time
                    // for rounding. At density 2 and two banners of height 100, each adds 116 × 2
                    // + 0.5 = 232.5, so the total is 465.0 and the list height becomes 465 px.
                    specialHeight += (banner.height + 16) * density + 0.5f;
                    specialList.add(banner);
                }

                int rank = 0;
                // The highlight row holds as many comics as DisplayUtil reports columns for this
                // screen.
                final int horizontalItemCount =
                        DisplayUtil.getGridColumnCount(getActivity(), 7);
                for (final Comic comic : topData.rankingComics) {
                    // ranking is 1-based, and ranks past 9 get -1 (no badge), as on the ranking
                    // tab. The first horizontalItemCount comics go to the highlight grid, and the
                    // rest go to the main grid. With 5 columns and 12 ranked comics, ranks 1–5 are
                    // highlights and ranks 6–12 are grid cards.
                    comic.ranking = ++rank <= 9 ? rank : -1;

                    // 先頭の列数分まではハイライトカード
                    if (rank <= horizontalItemCount) {
                        comic.type = 7;
                        rankHighList.add(comic);
                        continue;
                    }

                    comic.type = 3;
                    comicsList.add(comic);
                }

                // Of the recommendation items, only type 8 is tracked and opens the comic; any
                // other type ignores the tap.
                final RecyclerView recommendRecycler = recommendGrid.recyclerView;
                recommendRecycler.setAdapter(new ListableItemAdapter(recommendList));
                final RecyclerTouchListener.OnItemTapListener recommendTap = new RecyclerTouchListener.OnItemTapListener() {
                    @Override
                    public boolean onItemTapped(int position) {
                        final ListableItem item = (ListableItem) recommendList.get(position);
                        switch(item.getType()) {
                            case 8:
                                TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(ComicTopFragment.this),
                                        TrackingManager.ActionType.TOUCH, "おすすめ作品");
                                return navigator.onCommand(Uri.parse(ShareUtils.getComicUrl(
                                        ComicTopFragment.this.getActivity(), ((Comic) item).id)));
                            default:
                                break;
                        }
                        return false;
                    }
                };
                // Replaces the listener from the previous bind, so one tap never triggers several
                // navigations.
                recommendRecycler.removeOnItemTouchListener(recommendTouch);
                recommendTouch = new RecyclerTouchListener(getActivity(), recommendTap);
                recommendRecycler.addOnItemTouchListener(recommendTouch);

                // リストに広告を埋め込む
                final String nativeInterval =
                        getActivity().getString(R.string.top_native_adg_interval);
                for (int i = Integer.parseInt(nativeInterval); i < comicsList.size(); i += Integer.parseInt(nativeInterval) + 1) {
                    final ListableItem adView =
                            AdInstanceHolder.INSTANCE.getInstance().createFooterItem(ComicTopFragment.this, adCallbacks);
                    comicsList.add(adView);
                }

                comicsGrid.setItems(comicsList, navigator);
                rankHighGrid.setItems(rankHighList, navigator);

                // 連載に広告を埋め込む
                serializingList.add(AdInstanceHolder.INSTANCE.getInstance().
                        createFooterItem(ComicTopFragment.this, adCallbacks));

                final ListableItemAdapter thisWeek = new ListableItemAdapter(serializingList);

                final RecyclerView serializingRecycler = serializingGrid.recyclerView;
                serializingRecycler.setAdapter(thisWeek);
                final RecyclerTouchListener.OnItemTapListener serialTap = new RecyclerTouchListener.OnItemTapListener() {
                    @Override
                    public boolean onItemTapped(int position) {
                        // Only Comic items open a comic; a tap on the ad item returns false.
                        final ListableItem item = (ListableItem) serializingList.get(position);
                        if (item instanceof Comic) {
                            return navigator.onCommand(Uri.parse(ShareUtils.getComicUrl(
                                    ComicTopFragment.this.getActivity(), ((Comic) item).id)));
                        }
                        return false;
                    }
                };
                serializingRecycler.removeOnItemTouchListener(serialTouch);
                serialTouch = new RecyclerTouchListener(getActivity(), serialTap);
                serializingRecycler.addOnItemTouchListener(serialTouch);

                // 連載が登録されている場合は連載コンテナを表示
                final int serialNum = serializingList.size();
                serializingContainer.setVisibility(serialNum <= 0 ? View.GONE : View.VISIBLE);
                final int serializingRows =
                        (int)Math.ceil(serialNum * 1.0f / DisplayUtil.getGridColumnCount(getActivity(), 3));
                final ViewGroup.LayoutParams param = serializingRecycler.getLayoutParams();
                param.height = (int)(serializingRows * 166 *
                        Resources.getSystem().getDisplayMetrics().density);
                serializingRecycler.setLayoutParams(param);

                final RecyclerView newComicsRecycler = newComicsGrid.recyclerView;
                newComicsRecycler.setAdapter(new ListableItemAdapter(newComicsList));
                final RecyclerTouchListener.OnItemTapListener newComicsTap = new RecyclerTouchListener.OnItemTapListener() {
                    @Override
                    public boolean onItemTapped(int position) {
                        // Every entry in this list is a Comic, so the cast holds for any position.
                        final ListableItem item = (ListableItem) newComicsList.get(position);
                        return navigator.onCommand(Uri.parse(ShareUtils.getComicUrl(
                                ComicTopFragment.this.getActivity(), ((Comic) item).id)));
                    }
                };
                newComicsRecycler.removeOnItemTouchListener(newComicsTouch);
                newComicsTouch = new RecyclerTouchListener(getActivity(), newComicsTap);
                newComicsRecycler.addOnItemTouchListener(newComicsTouch);

                final RecyclerView specialRecycler = specialGrid.recyclerView;
                specialRecycler.setAdapter(new DummyAdAdapter(specialList, density));
                final RecyclerTouchListener.OnItemTapListener specialTap = new RecyclerTouchListener.OnItemTapListener() {
                    @Override
                    public boolean onItemTapped(int position) {
                        ((MainActivity)getActivity()).noticeData = (Banner2) specialList.get(position);
                        return navigator.onCommand(Uri.parse(getString(R.string.app_command_scheme) +
                                "://" + getString(R.string.app_authority) + "/special"));
                    }
                };
                specialRecycler.removeOnItemTouchListener(specialTouch);
                specialTouch = new RecyclerTouchListener(getActivity(), specialTap);
                specialRecycler.addOnItemTouchListener(specialTouch);

                // The vertical special list is given the summed banner height computed above.
                final ViewGroup.LayoutParams specialParam = specialRecycler.getLayoutParams();
                specialParam.height = (int) specialHeight;
                specialRecycler.setLayoutParams(specialParam);

                // With no specials, the section title is blanked.
                if (specialList.size() <= 0) {
                    final TextView textView =
                            (TextView)comicsGrid.footerView.findViewById(R.id.special_title_text);
                    textView.setText("");
                }

                // Runs after the lists are rebuilt, so a pending special or serial is opened only
                // once data is bound.
                openSpecialIfPending();
                openSerialIfPending();
            }
        });
    }

    /**
     * This listener and the two below cast the host to MainActivity when clicked, so they work
     * only inside that activity.
     */
    private View.OnClickListener createMoreComicsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).openRankingTab();
            }
        };
    }

    private View.OnClickListener createMoreSerializingListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 「今週の連載」タブを開く
                ((MainActivity)getActivity()).openSerializingTab();
            }
        };
    }

    private View.OnClickListener createMoreNewListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 「新作品」タブを開く
                ((MainActivity)getActivity()).openNewTab();
            }
        };
    }

    /**
     * SNSシェアボタンのタップ処理
     * @param view
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        final int id = view.getId();
        final FragmentActivity activity = getActivity();
        if (id == R.id.btn_sns_twitter) {
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this),
                    TrackingManager.ActionType.TOUCH, "Twitterでシェア");
            ShareUtils.shareToTwitter(activity, 0L);
        } else if (id == R.id.btn_sns_facebook) {
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this),
                    TrackingManager.ActionType.TOUCH, "Facebookでシェア");
            ShareUtils.shareToFacebook(activity, 0L, callbackManager);
        } else if (id == R.id.btn_sns_line) {
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this),
                    TrackingManager.ActionType.TOUCH, "LINEでシェア");
            ShareUtils.shareToLine(activity, 0L);
        }
    }

    /**
     * アクティビティが有効であればデータを再反映する。
     */
    private void refreshIfVisible() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            bindData();
        }
    }

    /**
     *
     * リロード命令があった際にコンテンツのリロードを行ってください。
     */
    public final void reloadContents() {
        if (comicsGrid != null && comicsGrid.recyclerView != null) {
            comicsGrid.recyclerView.smoothScrollToPosition(0);
        }

        openSpecialIfPending();
        openSerialIfPending();
    }


    /**
     * Opens a special whose ID matches MainActivity.specialId. A match sets specialId to -1 so the
     * same special is not reopened on the next bind, and puts the banner in noticeData for the
     * /special command. Without a match, specialId stays as it is, so a later bind with newer data
     * can still open it.
     */
    private void openSpecialIfPending() {
        if (topData == null) {
            return;
        }

        if (topData.specials == null) {
            return;
        }

        if (navigator == null) {
            return;
        }

        final MainActivity activity = (MainActivity)getActivity();

        // 受け取った特集IDに一致する特集があればnoticeDataに設定して開く
        for (final Banner2 data : topData.specials) {
            if (data.id == activity.specialId) {
                activity.specialId = -1;
                activity.noticeData = data;
                navigator.onCommand(Uri.parse(getString(R.string.app_command_scheme) +
                        "://" + getString(R.string.app_authority) + "/special"));
            }
        }
    }

    /**
     * Reads and clears MainActivity.serialId before checking it, so a pending ID is used at most
     * once; any value of 0 or less means nothing is pending. The ID is not looked up in the weekly
     * list, which only has to be non-null. With serialId 42, the command is the app scheme and
     * authority followed by /serial/42.
     */
    private void openSerialIfPending() {
        if (topData == null) {
            return;
        }

        if (topData.recentlyWeekComics == null) {
            return;
        }

        if (navigator == null) {
            return;
        }

        final MainActivity activity = (MainActivity)getActivity();

        // 連載IDを受け取っていれば連載コンテンツを表示
        final int noticeSerialId = activity.serialId;
        activity.serialId = -1;
        if (noticeSerialId <= 0) {
            return;
        }
        navigator.onCommand(Uri.parse(getString(R.string.app_command_scheme) +
                "://" + getString(R.string.app_authority) + "/serial/" + noticeSerialId));
    }

    /**
     *
     * 各プロセスの返却先
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refreshIfVisible();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Pull-to-refresh runs the full load, and switchViews stops the spinner once the result state
     * arrives.
     */
    @Override
    public final void onRefresh() {
        loadData();
    }

    /**
     * フラグメントの表示をトラッキング
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            return;
        }

        TrackingManager.INSTANCE.
                trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.SCREEN, "");

    }

    /**
     * Share buttons looked up in both the header and the footer and routed to onClick.
     */
    private static final int[] snsButtonIds = new int[] {
            R.id.btn_sns_twitter,
            R.id.btn_sns_facebook,
            R.id.btn_sns_line,
    };
}
