/*
 * Lazily created singleton that reads the default WebView user agent string once, at construction.
 * On the main thread it reads the string directly. From any other thread it posts the read to the
 * main looper and blocks until fetchUserAgent stores the string and notifies.
 */
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

final class UserAgentProvider {
    private static UserAgentProvider instance;
    String userAgent;

    private UserAgentProvider(Context context) {
        if(TaskRunner.isMainThread(context))
        {
            fetchUserAgent(context);
            return;
        } else
        {
            loadUserAgent(context);
            return;
        }
    }

    static UserAgentProvider getInstance(Context context)
    {
        if(instance == null)
            instance = new UserAgentProvider(context);
        return instance;
    }

    // A WebView has to be created on the main thread; block until it has reported the user agent.
    private synchronized void loadUserAgent(final Context context)
    {
        // The monitor is held while posting, so the posted fetchUserAgent cannot notify until wait
        // releases the lock, and the notification cannot be missed. If the wait is interrupted,
        // construction finishes with userAgent possibly still null.
        Handler handler = new Handler(context.getMainLooper());
        TaskRunner.post(handler, new Runnable() {
            public final void run()
            {
                fetchUserAgent(context);
            }
        });
        try
        {
            wait();
        }
        catch(InterruptedException interruptedexception) { }
    }

    final synchronized void fetchUserAgent(Context context)
    {
        WebView webview = new WebView(context);
        userAgent = webview.getSettings().getUserAgentString();
        notifyAll();
    }
}
