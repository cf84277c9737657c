/*
 * Removes entries from a list of menu labels, matching them by localized string, according to the
 * application's AppModeProvider mode and whether a UserAccount is stored.
 */
package jp.co.welbeno.menu;

import android.content.Context;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.config.AppModeProvider;
import jp.co.welbeno.model.UserAccount;

public final class MenuFilter {

    private final AppModeProvider appConfig;
    private final Context appContext;

    public MenuFilter(Context context) {
        appContext = context.getApplicationContext();
        // The application object must implement AppModeProvider, or this cast throws
        // ClassCastException.
        appConfig = (AppModeProvider) context.getApplicationContext();
    }

    public final void filterItems(List<String> list) {
        // The web entry is dropped in every mode; List.remove(Object) deletes only the first equal
        // label and ignores absent ones.
        list.remove(appContext.getString(R.string.web));

        // NONE drops both login and logout, HYBRID drops only login, and COMIC_APP drops logout
        // when no account is stored, otherwise login; a mode without a case here loses only the
        // web entry.
        switch (appConfig.getMode()) {
            case NONE:
                list.remove(appContext.getString(R.string.login));
                list.remove(appContext.getString(R.string.logout));
                return;

            case HYBRID:
                list.remove(appContext.getString(R.string.login));
                return;

            case COMIC_APP:
                if (UserAccount.fromPreferences(appContext) == null) {
                    list.remove(appContext.getString(R.string.logout));
                } else {
                    list.remove(appContext.getString(R.string.login));
                }
                return;
        }
    }

}
