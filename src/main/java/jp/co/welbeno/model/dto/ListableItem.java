/*
 * Common contract for list entries: each implementation reports one of these integer type codes
 * through getType.
 */
package jp.co.welbeno.model.dto;

public interface ListableItem {
    int TYPE_COMIC = 3;
    int TYPE_BANNER_AD = 4;
    int TYPE_VIEW = 5;
    int TYPE_GRID_VIEW = 6;
    int TYPE_RANK_HIGH = 7;
    int TYPE_HIGHLIGHT = 8;
    int TYPE_NATIVE_AD = 9;
    int TYPE_TOP_NEW_COMIC = 10;
    int TYPE_GENRE_LIST_COMIC = 11;
    int TYPE_TOP_SERIALIZING = 12;

    int getType();
}
