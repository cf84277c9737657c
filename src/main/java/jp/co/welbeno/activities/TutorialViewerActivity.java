/*
 * Pages through tutorial points in an ExplanationPagerAdapter, built from three resource arrays of
 * titles, messages and images. The activity listens to the pager and keeps currentPage equal to
 * the selected page. btn_close is wired to onClick directly, and the adapter also gets this
 * activity as its click listener. onClick picks by view id: it closes the screen, moves to the
 * page after currentPage, or calls UserAccount.fromPreferences and then closes.
 */
package jp.co.welbeno.activities;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;
import jp.co.welbeno.adapters.ExplanationPagerAdapter;
import jp.co.welbeno.model.UserAccount;
import jp.co.raltato.comic.util.Logger;
import jp.co.prirarel.HackyViewPager;

public class TutorialViewerActivity extends AppCompatActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener {

  private static final int[] clickableIds = new int[] {R.id.btn_close};

  private HackyViewPager viewPager;

  private int currentPage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tutorial_viewer);

    // initialize view pager
    final ExplanationPagerAdapter adapter =
        new ExplanationPagerAdapter(getSupportFragmentManager());

    Resources resources = getResources();
    TypedArray images = getResources().obtainTypedArray(R.array.tutorial_point_images);
    // Image entries are resolved to resource ids; an entry that is not a resource yields 0, the
    // default passed to getResourceId.
    final int[] imageResources = new int[images.length()];

    for (int i = 0; i < imageResources.length; i++) {
      imageResources[i] = images.getResourceId(i, 0);
    }

    // The TypedArray is released once all ids are copied out, and it must not be read after
    // recycle.
    images.recycle();

    adapter.setData(
        resources.getStringArray(R.array.tutorial_point_titles),
        resources.getStringArray(R.array.tutorial_point_messages),
        imageResources);

    adapter.clickListener = this;

    viewPager = findViewById(R.id.view_pager);
    viewPager.setOnPageChangeListener(this);
    viewPager.setAdapter(adapter);

    for (int clickableId : clickableIds) {
      findViewById(clickableId).setOnClickListener(this);
    }
  }

  // ================
  // OnClickListeners
  // ================

  @Override
  public void onClick(View view) {
    Logger.logDebug("+ onClick(View)");

    int viewId = view.getId();

    if (viewId == R.id.btn_close) {
      finish();

    } else if (viewId == R.id.btn_next) {
      // On the last page, ViewPager clamps currentPage + 1 to the last index, so the button has no
      // effect there.
      viewPager.setCurrentItem(currentPage + 1, true);

    } else if (viewId == R.id.btn_submit) {
      UserAccount.fromPreferences(this);
      finish();
    }
  }

  // ======================
  // OnPageChangeListeners
  // ======================

  @Override
  public void onPageScrollStateChanged(int state) {}

  @Override
  public void onPageScrolled(
      int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position) {
    Logger.logDebug("+ onPageSelected(" + position + ")");
    // currentPage starts at 0 before any selection, which matches the pager's first page.
    currentPage = position;
  }
}
