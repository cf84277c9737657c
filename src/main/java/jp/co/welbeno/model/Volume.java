/*
 * Data holder for a volume. It holds identifiers, names and descriptions for the volume and its
 * comic, download state, access and release dates, point price, and purchase, publish and deletion
 * flags, plus a business model type. toString renders every field as key=value pairs. isFlagSet is
 * a static bit-mask test independent of any instance.
 */
package jp.co.welbeno.model;

import java.util.Date;

/**
 * 巻を表す.
 *
 */
public final class Volume {

    private long volumeId;
    /**
     * Boxed, so it can be null; toString prints that as "null".
     */
    private Long serverVolumeId;
    private String volumeName;
    private String volumeDescription;
    private String comicName;
    private String comicDescription;
    private long comicId;
    private int volumeNumber;
    private String volumeUuid;
    private int downloadState;
    private Date lastAccessDate;
    private Date releaseDate;
    private double point;
    private boolean purchased;
    private boolean published;
    private boolean deleted;
    private String author;

    /**
     * Defaults to NONE until assigned.
     */
    private BusinessModelType businessModelType = BusinessModelType.NONE;

    /**
     * ビジネスモデル種別.
     */
    public enum BusinessModelType {
        /**
         * Each constant carries a fixed integer in the public code field: 0, 1 and 2 in
         * declaration order.
         */
        NONE(0),
        AD(1),
        BILLING(2);

        public final int code;
        private BusinessModelType(final int value) {
            this.code = value;
        }
    }

    @Override
    public final String toString() {

        // The field order differs from the declaration order, and the output ends with a trailing
        // ", ". The enum field prints its constant name, not its code.
        return new StringBuilder()
            .append("volume_id=").append(volumeId).append(", ")
            .append("volume_name=").append(volumeName).append(", ")
            .append("volume_description=").append(volumeDescription).append(", ")
            .append("download_state=").append(downloadState).append(", ")
            .append("volume_uuid=").append(volumeUuid).append(", ")
            .append("business_model_type=").append(businessModelType).append(", ")
            .append("comic_name=").append(comicName).append(", ")
            .append("author=").append(author).append(", ")
            .append("comic_description=").append(comicDescription).append(", ")
            .append("comic_id=").append(comicId).append(", ")
            .append("last_access_date=").append(lastAccessDate).append(", ")
            .append("volume_number=").append(volumeNumber).append(", ")
            .append("release_date=").append(releaseDate).append(", ")
            .append("point=").append(point).append(", ")
            .append("is_purchase=").append(purchased).append(", ")
            .append("is_publish=").append(published).append(", ")
            .append("server_volume_id=").append(serverVolumeId).append(", ")
            .append("is_deleted=").append(deleted).append(", ").toString();
    }

    /**
     * True when every bit of pattern is set in targetPattern. For example, pattern 0b0101 with
     * target 0b0111 masks to 0b0101, which is true; with target 0b0110 it masks to 0b0100, which
     * is false. A pattern of 0 is true for any target.
     */
    public static boolean isFlagSet(int pattern, int targetPattern) {
        return ((targetPattern & pattern) == pattern);
    }
}
