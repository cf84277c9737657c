package jp.co.welbeno.activities;

import jp.co.welbeno.config.AppConfigMarker;
import jp.co.welbeno.config.AppModeProvider;

/**
 * Defaults report no mode and every feature disabled. Subclasses override these and supply
 * initAppServices.
 */
public abstract class BaseComicActivity extends ComicApplication implements AppConfigMarker, AppModeProvider {
    /**
     * False keeps FLAG_SECURE on the reader, so its pages stay out of screenshots.
     */
    public static boolean allowScreenCapture = false;

    @Override
    public AppMode getMode() {
        return AppMode.NONE;
    }

    @Override
    public boolean isHybridEnabled() {
        return false;
    }

    @Override
    public boolean isComicAppEnabled() {
        return false;
    }

    @Override
    protected abstract void initAppServices();
}
