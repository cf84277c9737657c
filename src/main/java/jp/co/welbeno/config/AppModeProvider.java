/*
 * Contract for reporting the current AppMode, one of three modes including NONE, plus two boolean
 * feature checks.
 */
package jp.co.welbeno.config;

public interface AppModeProvider {
    enum AppMode {
        NONE,
        HYBRID,
        COMIC_APP,
    }

    AppMode getMode();

    boolean isHybridEnabled();
    boolean isComicAppEnabled();
}
