/*
 * Runs the Twitter OAuth sign-in. onCreate gets a request token on a background thread and opens
 * the authorization URL in a browser. The browser redirect to the callback URL comes back through
 * onNewIntent. There the oauth_verifier is exchanged for an access token, saved to the
 * twitter_access_token preferences that TwitterHelper reads, and the activity finishes with
 * RESULT_OK. The fields carry the client, request token and callback URL from the first phase to
 * the second.
 */
package jp.co.welbeno.sns;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter 認証結果を保持する。
 */
public class TwitterAuthorizationActivity extends AppCompatActivity {

    /**
     * Set in onCreate and its background task, then read by the token exchange in onNewIntent.
     */
    Twitter twitter;
    RequestToken requestToken;
    String authCallbackUrl;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("# onCreate(Bundle)");
        // Cancelled is the default, so every finish except a stored token reports cancellation.
        setResult(RESULT_CANCELED);

        // ログイン済みなら何もしない
        if (TwitterHelper.isLoggedIn(this)) {
            // An existing stored token ends the activity at once with RESULT_CANCELED.
            finish();
            return;
        }

        setContentView(R.layout.activity_twitter_authorization);

        final String consumerKey = getString(R.string.twitter_consumer_key);
        final String consumerSecret = getString(R.string.twitter_consumer_secret);

        // Scheme plus host; onNewIntent accepts only intents whose data starts with this string.
        authCallbackUrl = getString(R.string.app_command_scheme) + "://" + getString(R.string.twitter_callback_host);
        // No token is stored at this point, so the client holds only the consumer credentials.
        twitter = TwitterHelper.createTwitter(this, consumerKey, consumerSecret);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected final String doInBackground(final Void... voids) {
                Logger.logDebug("# doInBackground(Void)");
                try {
                    // The request token is kept in the field because the later exchange needs it
                    // together with the verifier.
                    requestToken = twitter.getOAuthRequestToken(authCallbackUrl);
                    return requestToken.getAuthenticationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected final void onPostExecute(final String authorizationUrl) {
                Logger.logDebug("# onPostExecute(String)");
                if (null != authorizationUrl) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl));
                    // The activity stays open while the browser runs, waiting for the callback
                    // intent.
                    startActivity(intent);
                } else { // An error occurs.
                    Logger.logDebug("- onAuthorizationError(int)");
                    Toast.makeText(TwitterAuthorizationActivity.this, R.string.error_authorization_error, Toast.LENGTH_SHORT).show();
                    // On failure the user sees a toast and the activity finishes with the
                    // cancelled result.
                    TwitterAuthorizationActivity.this.finish();
                }
            }
        }.execute();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Logger.logDebug("# onNewIntent(Intent)");
        // A missing intent, missing data or a non-matching URL is only logged; the activity stays
        // open.
        if (null == intent || null == intent.getData() || !intent.getData().toString().startsWith(authCallbackUrl)) {
            Logger.logError("  result intent is empty!");
        } else {
            // A missing oauth_verifier is null, which the background task turns into the error
            // path.
            final String oauthVerifier = intent.getData().getQueryParameter("oauth_verifier");
            new AsyncTask<String, Integer, AccessToken>() {
                @Override
                protected final AccessToken doInBackground(final String... params) {
                    try {
                        if (params[0] == null) {
                            return null;
                        }
                        return twitter.getOAuthAccessToken(requestToken, params[0]);
                    } catch (TwitterException e) {
                        Logger.printException(e);
                        return null;
                    }
                }

                @Override
                protected final void onPostExecute(final AccessToken accessToken) {
                    if (null != accessToken) {
                        Logger.logDebug("- onAuthorizationSuccess(AccessToken)");
                        // store token and secret
                        final SharedPreferences preferences = getSharedPreferences("twitter_access_token", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("token", accessToken.getToken());
                        editor.putString("token_secret", accessToken.getTokenSecret());
                        // commit writes synchronously, so TwitterHelper.isLoggedIn sees the token
                        // as soon as this activity finishes.
                        editor.commit();

                        // Reports success with no result data.
                        TwitterAuthorizationActivity.this.setResult(RESULT_OK, null);
                        finish();
                    } else { // An error occurs.
                        Logger.logDebug("- onAuthorizationError(int)");
                        Toast.makeText(TwitterAuthorizationActivity.this, R.string.error_authorization_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }.execute(oauthVerifier);
        }
    }
}
