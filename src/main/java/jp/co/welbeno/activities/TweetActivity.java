/*
 * Posts a tweet through twitter4j from an editable text box. onCreate reads an optional
 * ResultReceiver, a prefilled message and a URL from the intent extras, then builds the Twitter
 * client from the consumer key and secret resources. On OK, the text is composed on the main
 * thread and an AsyncTask sends it in the background. Back on the main thread, the task reports
 * RESULT_OK or RESULT_CANCELED to the receiver and shows a toast. The screen closes only after a
 * successful post, so on failure the text stays in place for another try.
 */
package jp.co.welbeno.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;

import jp.co.welbeno.R;
import jp.co.welbeno.sns.TwitterHelper;
import jp.co.raltato.comic.util.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetActivity extends Activity {

  Twitter twitter;

  ResultReceiver resultReceiver = null;

  EditText tweetInput;

  private String message = "";

  private View okButton;

  /**
   * Empty by default; in that case the tweet ends with the tweet_tag string instead of a URL.
   */
  String url = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.tweet);
    setContentView(R.layout.activity_tweet);

    Intent intent = getIntent();
    if (intent != null) {
      Logger.logDebug("  has intent");

      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        Logger.logDebug("  has extras");

        if (bundle.containsKey("extra_receiver")) {
          resultReceiver = (ResultReceiver) bundle.getParcelable("extra_receiver");
          Logger.logDebug("  has callback:" + resultReceiver);
        }

        if (bundle.containsKey("extra_message")) {
          message = bundle.getString("extra_message");
          Logger.logDebug("  has message:" + message);
        }

        if (bundle.containsKey("extra_url")) {
          url = bundle.getString("extra_url");
          Logger.logDebug("  has url:" + url);
        }
      }
    }

    tweetInput =
        findViewById(R.id.input_tweet);
    tweetInput.setText(message);
    okButton = findViewById(R.id.btn_ok);

    // init twitter
    twitter =
        TwitterHelper.createTwitter(
            this,
            getString(R.string.twitter_consumer_key),
            getString(R.string.twitter_consumer_secret));
    okButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // A new task is made on every click because an AsyncTask can be executed only once.
            AsyncTask<String, Void, Boolean> asyncTask =
                new AsyncTask<String, Void, Boolean>() {

                  @Override
                  protected Boolean doInBackground(String... params) {
                    try {
                      twitter.updateStatus(params[0]);
                      return true;
                    } catch (TwitterException e) {
                      // Only TwitterException is caught here; it is logged and the task reports
                      // false.
                      Logger.logError(e.toString());
                    }
                    return false;
                  }

                  @Override
                  protected void onPostExecute(Boolean isSuccess) {
                    if (isSuccess) {
                      if (resultReceiver != null) {
                        resultReceiver.send(Activity.RESULT_OK, null);
                      }
                      Toast.makeText(
                              TweetActivity.this,
                              getString(R.string.tweeted),
                              Toast.LENGTH_SHORT)
                          .show();
                      finish();
                    } else {
                      if (resultReceiver != null) {
                        resultReceiver.send(Activity.RESULT_CANCELED, null);
                      }
                      String toastStr = getString(R.string.tweet_failed);
                      Toast.makeText(TweetActivity.this, toastStr, Toast.LENGTH_SHORT).show();
                    }
                  }
                };

            // Reads the current input; this local shadows the message field, which only seeded the
            // box.
            String message = tweetInput.getText().toString();
            if (TextUtils.isEmpty(message)) {
              // generate tweet message with tweet templates
              String[] tweets = getResources().getStringArray(R.array.tweet_templates);
              // Picks an index from 0 to tweets.length - 1; an empty template array would make
              // nextInt throw.
              int idx = new SecureRandom().nextInt(tweets.length);
              message = tweets[idx];
            } else {
              int endIndex = message.length();
              int maxLength = getResources().getInteger(R.integer.tweet_limit);
              // Example: with a limit of 100 and 150 typed characters, endIndex becomes 100 and
              // only the first 100 characters are kept.
              if (maxLength < endIndex) {
                endIndex = maxLength;
              }

              message = message.substring(0, endIndex);
            }
            // The limit applies before the suffix, so a trimmed 100-character message plus a space
            // and a 23-character URL sends 124 characters.
            String tweet =
                TextUtils.isEmpty(url)
                    ? message + " " + getString(R.string.tweet_tag)
                    : message + " " + url;
            asyncTask.execute(tweet);
          }
        });
  }
}
