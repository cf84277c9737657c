package jp.co.welbeno.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welbeno.R;
import jp.co.welbeno.model.Volume;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

public interface RowFactory {
    /**
     * Common contract for list rows; isSelectable tells whether the row is meant to react to taps.
     */
    public static interface RowRenderer {
        public View createView(LayoutInflater inflater);

        public boolean isSelectable();
    }

    static final class VolumeRow implements RowRenderer {
        final ComicInfo comicInfo;
        public final VolumeInfo volumeInfo;
        final Context context;

        public VolumeRow(Context context, ComicInfo comicInfo, VolumeInfo volumeInfo) {
            this.context = context;
            this.comicInfo = comicInfo;
            this.volumeInfo = volumeInfo;
        }

        @Override
        public final View createView(LayoutInflater inflater) {
            final VolumeInfo volume = volumeInfo;

            View view = inflater.inflate(R.layout.row_volume_list_image, null);
            // Without comic info the row is returned as the bare inflated layout, with none of the
            // fields below filled in.
            if (comicInfo == null) return view;

            String thumbnailUrl = volume.mThumbnailUrl;
            ImageView thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
            // A null or empty url shows the fallback thumbnail directly; otherwise Picasso loads
            // it, showing the same fallback while loading and on error.
            if (TextUtils.isEmpty(thumbnailUrl)) {
                thumbnail.setImageResource(R.drawable.thumb_null);
            } else {
                Picasso.with(context).load(thumbnailUrl).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null).into(thumbnail, null);
            }
            TextView stateText = (TextView) view.findViewById(R.id.text_state);

            ImageView iconDownload = (ImageView) view.findViewById(R.id.icon_download);

            TextView title = (TextView) view.findViewById(R.id.text_title);
            TextView anticipateText = (TextView) view.findViewById(R.id.anticipate_text_title);
            TextView anticipateDate = (TextView) view.findViewById(R.id.anticipate_text_release);
            ImageView anticipateHukidashi = (ImageView) view.findViewById(R.id.anticipate_hukidashi);
            TextView anticipateSummary = (TextView) view.findViewById(R.id.anticipate_text_summary);
            View anticipateArea = view.findViewById(R.id.anticipate_area);

            String titleText = volume.mVolumeName;
            Logger.logDebug("  volume name : " + titleText);
            // Both the normal and the anticipate titles read 第N話 from the volume number; for
            // example, volume 12 gives 第12話.
            title.setText("第" + volume.mVolume + "話");
            anticipateText.setText("第" + volume.mVolume + "話");
            // The scheduled-date text is filled only when mReleaseDayDiff is positive, as
            // yyyy/MM/dd followed by 配信予定.
            if (volume.mReleaseDayDiff > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                anticipateDate.setText(sdf.format(volume.mReleaseDate) + " 配信予定");
            }

            TextView summary = (TextView) view.findViewById(R.id.text_summary);
            // mVolumeName must be non-null; an empty name hides the summary line instead of
            // showing blank text.
            if (titleText.equals("")) {
                summary.setVisibility(View.GONE);
            } else {
                summary.setText(titleText);
            }

            TextView text_volume_size = (TextView) view.findViewById(R.id.text_volume_size);
            Logger.logDebug("  zip_size: " + volume.mZipSize);
            // mZipSize is divided by 1,000,000 and printed with one decimal and digit grouping in
            // full-width parentheses; for example, 2,345,678 gives （2.3MB）. Zero or negative sizes
            // hide the field.
            if (volume.mZipSize > 0) {
                String size = String.format("（%,.1f", (1.0f * volume.mZipSize / (1000 * 1000))) + "MB）";
                text_volume_size.setText(size);
            } else {
                text_volume_size.setVisibility(View.GONE);
            }

            // レコードにリリース日未保存の場合
            if (volume.mReleaseDate == null) {
                // The fallback date comes from the comic and is saved at once, so rendering writes
                // to storage; this happens after the scheduled-date text above was built.
                volume.mReleaseDate = comicInfo.mReleaseDate;
                volume.save();
            }

            Logger.logVerbose("volume:" + volume);

            VolumeInfo.DownloadStatus status = volume.getDownloadStatus();
            Logger.logVerbose("status:" + status);
            // The anticipate area starts hidden, and only the two anticipate statuses make it
            // visible again.
            anticipateArea.setVisibility(View.GONE);

            switch (status) {
                // A positive day difference shows the date and the anticipateHukidashi image with
                // the not-released text; otherwise both are hidden and the released text is used.
                case ANTICIPATE:
                    anticipateArea.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    if (volume.mReleaseDayDiff > 0) {
                        anticipateDate.setVisibility(View.VISIBLE);
                        anticipateHukidashi.setVisibility(View.VISIBLE);
                        anticipateSummary.setText(R.string.anticipate_list_not_release);
                    } else {
                        anticipateDate.setVisibility(View.GONE);
                        anticipateHukidashi.setVisibility(View.GONE);
                        anticipateSummary.setText(R.string.anticipate_list_released);
                    }

                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Preferences pref = Preferences.getInstance();
                    String lastOpen = pref.getString(R.string.pref_key_anticipate_last_open, "");

                    // If the stored last-open time parses as yyyy/MM/dd HH:mm:ss and fewer than 5
                    // whole minutes have passed, the summary switches to the wait-reward text.
                    // Example: last open 12:00:00 and now 12:04:59 give 299,999 ms, or 4 minutes
                    // after integer division, so the text switches. A stored time in the future
                    // also passes, because the difference is negative. An empty value skips the
                    // check, and a parse error is logged and leaves the earlier text.
                    if (!lastOpen.equals("")) {
                        try {
                            dateFormat.parse(lastOpen);

                            long lastOpendateTime = dateFormat.parse(lastOpen).getTime();

                            Date now = new Date(System.currentTimeMillis());
                            long dateTime = now.getTime();
                            long passageMin = (dateTime - lastOpendateTime) / (1000 * 60);

                            Logger.logDebug("passageMin:" + String.valueOf(passageMin));
                            if (passageMin < 5) {
                                anticipateSummary.setText(R.string.anticipate_wait_reward);
                            }
                        } catch (Throwable t) {
                            Logger.logDebug("ANTICIPATE t:" + String.valueOf(t));
                        }
                    }
                    break;
                // Shows the anticipate area with the date line, hides the anticipateHukidashi
                // image and uses the not-read text.
                case NOT_ANTICIPATE:
                    anticipateArea.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    anticipateDate.setVisibility(View.VISIBLE);
                    anticipateHukidashi.setVisibility(View.GONE);
                    anticipateSummary.setText(R.string.anticipate_list_not_read);

                    break;
                // Both download statuses show the same download icon.
                case DOWNLOAD_ENABLE:
                    iconDownload.setImageResource(R.drawable.img_ic_dl);
                    iconDownload.setVisibility(View.VISIBLE);
                    break;
                case REDOWNLOAD:
                    iconDownload.setImageResource(R.drawable.img_ic_dl);
                    iconDownload.setVisibility(View.VISIBLE);
                    break;
                case ETCETRA:
                    int cstate = volume.mComicState;
                    // The gray background is set even when the label ends up hidden. Checks run in
                    // order and only the first that passes applies: 4096; then 1, 16 and 2, which
                    // all show the downloading label; then 512 (hidden label plus read-state row
                    // background), 256 (hidden label) and 4 (unread label). If none pass, the
                    // label keeps its layout defaults. A state passing both the 4096 and 512
                    // checks therefore shows the overdue label without the read background.
                    stateText.setBackgroundResource(R.drawable.indicator_gray);

                    // 状態フラグを優先度順に判定する
                    if (Volume.isFlagSet(4096, cstate)) {
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText(R.string.state_overdue);
                    } else {
                        if (Volume.isFlagSet(1, cstate)) {
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setText(R.string.state_downloading);
                        } else if (Volume.isFlagSet(16, cstate)) {
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setText(R.string.state_downloading);
                        } else if (Volume.isFlagSet(2, cstate)) {
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setText(R.string.state_downloading);
                        } else if (Volume.isFlagSet(512, cstate)) {
                            stateText.setVisibility(View.GONE);
                            view.setBackgroundColor(context.getResources().getColor(R.color.bg_volume_state_read));
                        } else if (Volume.isFlagSet(256, cstate)) {
                            stateText.setVisibility(View.GONE);
                        } else if (Volume.isFlagSet(4, cstate)) {
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setText(R.string.state_unread);
                        }
                    }
                    break;
                default:
                    break;
            }

            return view;
        }

        @Override
        public final boolean isSelectable() {
            return true;
        }
    }

    /**
     * comicSource and context are plain fields with no constructor; both must be assigned before
     * createView is called.
     */
    static final class ComicHeaderRow implements RowRenderer {
        public Comic comicSource;
        Context context;

        @Override
        public final boolean isSelectable() {
            return true;
        }

        @Override
        public final View createView(LayoutInflater inflater) {
            String thumbnailUrl = comicSource.thumbnailUrl;
            String copyright = comicSource.copyright;
            String comicName = comicSource.title;
            ComicInfo info = ComicInfo.companion.findByMasterId(comicSource.id);
            if (info != null) {
                thumbnailUrl = info.mThumbnailUrl;
                copyright = info.mCopyright;
                comicName = info.mComicName;
            }

            View view = inflater.inflate(R.layout.row_volume_list_image, null);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
            if (TextUtils.isEmpty(thumbnailUrl)) {
                thumbnail.setImageResource(R.drawable.thumb_null);
            } else {
                Picasso.with(context).load(thumbnailUrl).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null).into(thumbnail, null);
            }
            TextView title = (TextView) view.findViewById(R.id.text_title);
            title.setText(comicName);
            TextView summary = (TextView) view.findViewById(R.id.text_summary);
            summary.setText(copyright);

            return view;
        }
    }

    /**
     * Non-selectable notice row showing a release date.
     */
    static final class AnnounceRow implements RowRenderer {
        final Context context;
        final ComicInfo comicInfo;

        public AnnounceRow(Context context, ComicInfo comicInfo) {
            this.comicInfo = comicInfo;
            this.context = context;
        }

        @Override
        public final boolean isSelectable() {
            return false;
        }

        @Override
        public final View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.row_volume_list_announce, null);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The current date is used only when no comic info was supplied; the formatted date is
            // inserted into the notice_release_date format string.
            Date date = new Date();
            if (comicInfo != null) {
                date = comicInfo.mReleaseDate;
            }
            TextView releaseText = (TextView) view.findViewById(R.id.text_release_date);
            String dateText = context.getString(R.string.notice_release_date, sdf.format(date));
            releaseText.setText(dateText);

            return view;
        }
    }
}
