package jp.co.welbeno.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a device under Robolectric, for the start command and the tests: the
 * Application the manifest names is already created; this launches the launcher activity (or a
 * link's handler), starts the activities and services the app asks for, does the download
 * manager's work, taps, and reads the screen.
 */
public final class Device {
    /** When set, a new request waits until a test marks it pending (to see the app's state in between). */
    public static boolean holdNewDownloads;

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private Application app;

    /** Prepares what a device has, then launches the app's launcher, or the handler of uri. */
    public static Device launch(String uri) throws Exception {
        Device device = new Device();
        device.app = RuntimeEnvironment.getApplication();
        device.prepare();
        device.open(uri);
        return device;
    }

    private void prepare() {
        // What a device has and Robolectric leaves unset: an ANDROID_ID, mounted external storage
        // and the download manager.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // A device's download ids start at 1 (the app reads 0 as none); Robolectric's at 0.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long first = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/")));
        shadowOf(shadowOf(manager).getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The display compositor's and media decoder's part in playing a movie.
        DeviceMedia.install();

    }

    /** Opens uri as a tapped link delivers it ("" opens the launcher), then lets the app settle. */
    public void open(String uri) throws Exception {
        Intent launch;
        if (uri.isEmpty()) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        start(launch);
        settle();
    }

    /** Lets the main looper and the app's background work run until nothing new happens. */
    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            DeviceMedia.run(50);
            DeviceMedia.compose();
            Thread.sleep(20);
            if (dispatch()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Starts what the app asked the system for; true when there was anything. */
    private boolean dispatch() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
            any = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            any = true;
        }
        any |= download();
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
            any = true;
        }
        return any;
    }

    /** The download manager's part: fetches each queued request, then announces its completion. */
    private boolean download() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        boolean any = false;
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            int status = request == null ? -1 : shadowOf(request).getStatus();
            if (status != DownloadManager.STATUS_PENDING && (status != 0 || holdNewDownloads)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            try {
                URLConnection connection = new URL(shadowRequest.getUri().toString()).openConnection();
                for (Pair<String, String> header : shadowRequest.getRequestHeaders()) {
                    connection.setRequestProperty(header.first, header.second);
                }
                File file = new File(shadowRequest.getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    long size = in.transferTo(out);
                    shadowRequest.setTotalSize(size);
                    shadowRequest.setBytesSoFar(size);
                }
                shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            any = true;
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("(no activity of the app handles " + intent + ")");
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // A singleTask activity that runs already gets the intent, over the ones above it.
            if (app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> running : activities) {
                    if (running.get().getClass() == type) {
                        boolean onTop = activities.peek() == running;
                        while (activities.peek() != running) {
                            activities.pop().pause().stop().destroy();
                        }
                        if (onTop) {
                            running.newIntent(intent);
                        } else {
                            running.restart().newIntent(intent).resume();
                        }
                        return;
                    }
                }
            }
            // The activity it covers stops, as it does on a device.
            if (!activities.isEmpty()) {
                activities.peek().pause().stop();
            }
            activities.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return;
        }
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the device over: the top activity gets the other orientation as its manifest's configChanges say. */
    public void rotate() throws Exception {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        activities.peek().configurationChange();
        settle();
    }

    /** The showing dialog's view, else the top activity's. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()
                && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top())) {
            return dialog.getWindow().getDecorView();
        }
        return activities.peek().get().getWindow().getDecorView();
    }

    public Activity top() {
        return activities.peek().get();
    }

    /** Taps the view with this id name, or else the one showing this text, and lets the app settle. */
    public void tap(String target) throws Exception {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        View view = id != 0 ? screen().findViewById(id) : null;
        if (view == null) {
            view = findText(screen(), target);
        }
        if (view == null) {
            throw new IllegalStateException("nothing to tap: " + target);
        }
        System.out.println("tap: " + target);
        // A row of a list is tapped through its list, as a touch on it is.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown on the screen, in view order. */
    public List<String> texts() {
        return texts(screen());
    }

    /** The texts shown in view and below it, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the top activity, and the dialog over it, into a PNG. */
    public void screenshot(String out) throws Exception {
        Activity top = top();
        View screen = screen();
        View root = top.getWindow().getDecorView();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (screen != root) {
            screen.draw(new Canvas(bitmap));
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
