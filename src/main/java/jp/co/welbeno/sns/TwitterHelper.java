/*
 * Builds twitter4j clients from consumer credentials and attaches the access token stored in the
 * twitter_access_token preferences when both its parts exist. isLoggedIn checks for that stored
 * token.
 */
package jp.co.welbeno.sns;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public final class TwitterHelper {

    public static Twitter createTwitter(final Context context, final String consumerKey, final String consumerSecret) {
        // Returns null when either credential is null, so callers must check the result.
        if (null == consumerKey || null == consumerSecret) {
            return null;
        }
        // Each call creates a new client instance.
        final Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        if (isLoggedIn(context)) {
            // isLoggedIn already loads the token once, so the preferences are read twice here.
            twitter.setOAuthAccessToken(loadAccessToken(context));
        }
        return twitter;
    }


    private static AccessToken loadAccessToken(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("twitter_access_token", Context.MODE_PRIVATE);
        final String token = preferences.getString("token", null);
        final String tokenSecret = preferences.getString("token_secret", null);
        // The token and the secret must both be present; either one alone counts as not logged in.
        if (null != token && null != tokenSecret) {
            return new AccessToken(token, tokenSecret);
        }
        return null;
    }

    /**
     * ログイン済みかどうか判断する
     *
     * @return ログイン済みなら true
     */
    public static boolean isLoggedIn(final Context context) {
        return null != loadAccessToken(context);
    }
}
