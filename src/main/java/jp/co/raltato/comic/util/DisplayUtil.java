/*
 * Picks a grid column count for the ranking screen from the screen width. It divides the display
 * width by a per-type item dimension and maps the result onto two fixed choices. Any exception
 * during the calculation falls back to the smaller choice.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import jp.co.welbeno.R;

public final class DisplayUtil {

    /**
     * ランキング画面のグリッドのカラム数を取得する
     *
     * @param context コンテキスト
     * @param rankType ランキング種別
     * @return カラム数
     */
    public static int getGridColumnCount(Context context, int rankType) {
        // 種別 7 以外の場合
        if (7 != rankType) {
            // Rank types other than 7 choose between 3 and 4 columns.
            try {
                // 横幅と１つのアイテムは幅、列数を求める
                int width = getScreenSize(context).x;
                int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.comic_gird_oem_ranking_row_height);
                // This is integer division. Width 1080 with item 300 gives 3 and returns 3; width
                // 1440 gives 4 and returns 4. An item width of 0 throws and is caught below.
                int count = width / itemWidth;

                // 列数が3つ以下の場合は3列表示
                if (3 < count) {
                    // Any count above 3 becomes 4 columns, however many items would fit.
                    return 4;
                } else {
                    return 3;
                }
            } catch (Exception exception) {
                Logger.printException(exception);
                return 3;
            }
        } else {
            // 種別 7 の場合は 2 列か 3 列
            try {
                // 横幅と１つのアイテムは幅、列数を求める
                int width = getScreenSize(context).x;
                int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.comic_gird_oem_ranking_1st_2nd_row_height);
                // For type 7, width 1080 with item 400 gives 2 and returns 2; width 1440 gives 3
                // and returns 3.
                int count = width / itemWidth;

                // 列数が2つ以下の場合は2列表示
                if (2 < count) {
                    // 3列
                    return 3;
                } else {
                    // 2列
                    return 2;
                }
            } catch (Exception exception) {
                Logger.printException(exception);
                return 2;
            }
        }
    }

    /**
     * スクリーンのサイズを取得する
     *
     * @param context コンテキスト
     * @return スクリーンサイズ
     */
    public static Point getScreenSize(final Context context)
    {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // Fills in the display size in pixels; its x is the width used for the column calculation.
        display.getSize(size);
        return size;
    }
}
