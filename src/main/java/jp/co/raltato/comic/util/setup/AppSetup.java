package jp.co.raltato.comic.util.setup;

/**
 * App-wide setup run when the main screen is created, after AppInfo.init.
 */
public final class AppSetup {

    private AppSetup() {
    }

    /**
     * Nothing in this build needs setting up here: the application object already initializes
     * preferences, the database, the object graph and the request queue, and MainActivity calls
     * AppInfo.init itself.
     */
    public static void setup() {
    }
}
