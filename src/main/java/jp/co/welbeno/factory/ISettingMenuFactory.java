/*
 * Defines the settings menu as a list of entries that each inflate their own row view and react to
 * a tap. SettingMenuAdapter hands each row's view creation to its entry. The listener from
 * SettingMenuClickListeners looks up the tapped entry by position and calls its onSelected with
 * the host activity. Only SettingMenuItem acts on selection: its action type picks a screen to
 * start, then a slide transition is applied.
 */
package jp.co.welbeno.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.WebViewActivity;
import jp.co.welbeno.activities.ZendeskActivity;

public interface ISettingMenuFactory {
    Activity activity = null;

    /**
     * メニューの項目リストを取得する
     */
    public List<SettingMenuEntry> getMenuItems();

    /**
     * Activityを設定する
     */
    public void setActivity(Activity activity);

    /**
     * Divider row; tapping it does nothing.
     */
    static final class SettingMenuSeparator implements SettingMenuEntry {
        @Override
        public final View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.setting_menu_separate, null);
        }

        @Override
        public final void onSelected(Activity target) {
        }
    }

    /**
     * Heading row with a fixed layout and no text set here; tapping it does nothing.
     */
    static final class SettingMenuTitle implements SettingMenuEntry {
        @Override
        public final View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.setting_menu_title, null);
        }

        @Override
        public final void onSelected(Activity target) {
        }
    }

    /**
     * The layout id 0 given to the superclass is not used by the overridden getView, since each
     * entry builds its own view.
     */
    static final class SettingMenuAdapter extends ArrayAdapter<SettingMenuEntry> {
        private final LayoutInflater inflater;

        private final List<SettingMenuEntry> items;

        public SettingMenuAdapter(Context context, List<SettingMenuEntry> items) {
            super(context, 0, items);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public final boolean isEnabled(int position) {
            SettingMenuEntry entry = items.get(position);
            return true;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final long getItemId(int position) {
            return AdapterView.INVALID_ROW_ID;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return items.get(position).createView(inflater);
        }
    }

    /**
     * Tappable row showing a label; actionType picks the destination in onSelected.
     */
    static final class SettingMenuItem implements SettingMenuEntry {
        final String label;
        final int actionType;
        /**
         * Set by createView, so it refers only to the label of the most recently created row view.
         */
        TextView labelView;

        public SettingMenuItem(String label, int actionType) {
            this.label = label;
            this.actionType = actionType;
        }

        @Override
        public final View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.setting_menu, null);
            labelView = (TextView) view.findViewById(R.id.label_name);
            labelView.setText(label);
            return view;
        }

        @Override
        public final void onSelected(Activity target) {
            // Cases 0–3 and 5 open WebViewActivity with a resource url and the row label under the
            // web_view_url and web_view_title extras; case 4 opens ZendeskActivity with no extras.
            Intent intent = null;

            switch (actionType) {
                case 0: {		// 公式ブログ
                    intent = new Intent(target, WebViewActivity.class);
                    intent.putExtra("web_view_url", target.getString(R.string.web_url_official_blog));
                    intent.putExtra("web_view_title", label);
                    break;
                }
                case 1: {	// 公式Twitter
                    intent = new Intent(target, WebViewActivity.class);
                    intent.putExtra("web_view_url", target.getString(R.string.web_url_official_twitter));
                    intent.putExtra("web_view_title", label);
                    break;
                }
                case 2: {	// Q&A
                    intent = new Intent(target, WebViewActivity.class);
                    intent.putExtra("web_view_url", target.getString(R.string.web_url_q_and_a));
                    intent.putExtra("web_view_title", label);
                    break;
                }
                case 3: {		// アプリの使い方
                    intent = new Intent(target, WebViewActivity.class);
                    intent.putExtra("web_view_url", target.getString(R.string.web_url_app_manual));
                    intent.putExtra("web_view_title", label);
                    break;
                }
                case 4: {		// ヘルプセンター（問い合わせ）
                    intent = new Intent(target, ZendeskActivity.class);
                    break;
                }
                case 5: {	// 利用規約
                    intent = new Intent(target, WebViewActivity.class);
                    intent.putExtra("web_view_url", target.getString(R.string.web_url_agreement));
                    intent.putExtra("web_view_title", label);
                    break;
                }
                case 6: {	// ライセンス情報
                    // Points the web view at a licence page bundled in the app's assets folder,
                    // through Android's android_asset file url.
                    intent = new Intent(target, WebViewActivity.class);
                    intent.putExtra("web_view_url",
                            "file:///android_asset/licences.html");
                    intent.putExtra("web_view_title", label);
                    break;
                }
                default:
                    break;
            }

            // The transition override comes right after startActivity so that it applies to this
            // launch.
            target.startActivity(intent);
            target.overridePendingTransition(R.anim.in_right, R.anim.out_left);
        }
    }

    /**
     * Contract shared by every menu row: build a view on demand and handle a tap given the host
     * activity.
     */
    interface SettingMenuEntry {
        public View createView(LayoutInflater inflater);

        public void onSelected(Activity target);
    }

    // ==============================================================
    // Utility
    // ==============================================================
    static final class SettingMenuHelper {
        public static void getFirstItem(List<SettingMenuEntry> entries) {
            entries.get(0);
        }
    }

    static final class SettingMenuClickListeners {
        /**
         * The clicked position indexes straight into the given list, so it must be the same list,
         * in the same order, that backs the adapter.
         */
        public static AdapterView.OnItemClickListener createClickListener(
                final List<SettingMenuEntry> items,
                final Activity activity) {

            return new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SettingMenuEntry item = items.get(position);
                    item.onSelected(activity);
                }
            };
        }
    }
}
