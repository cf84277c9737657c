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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a device under Robolectric, for the start command and the tests: the
 * Application the manifest names is already created; this launches the launcher activity (or a
 * link's handler), starts the activities and services the app asks for, does the download
 * manager's work, touches and types as a finger and the keyboard do, and reads the screen and its toasts.
 */
public final class Device {
    /** When set, a new request waits until a test marks it pending (to see the app's state in between). */
    public static boolean holdNewDownloads;

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private Application app;
    private int toastsSeen;
    private Bitmap frame;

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
        toastsSeen = shadowOf(app).getShownToasts().size();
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

    /**
     * As when the system has ended the app and the user opens it again from the launcher: every
     * activity is finished and destroyed, then the launcher starts it; stored data stays.
     */
    public void relaunch() throws Exception {
        System.out.println("relaunch");
        while (!activities.isEmpty()) {
            activities.peek().get().finish();
            activities.pop().pause().stop().destroy();
        }
        open("");
    }

    /** Lets the main looper and the app's background work run until nothing new happens. */
    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            if (pass()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** The device's next 50 ms: the main looper, a frame, then what the app asked the system for; true when there was anything. */
    private boolean pass() throws InterruptedException {
        DeviceMedia.run(50);
        DeviceMedia.compose();
        drawFrame();
        Thread.sleep(20);
        boolean any = dispatch();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        return any;
    }

    /**
     * The display's frame: draws each shown window at the frame's time, as its ViewRootImpl does on a device, so that
     * what moves while drawn (a pager's smooth scroll, a view's animation) moves on.
     */
    private void drawFrame() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(frame));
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

    /** As when the system has ended the app behind the user and the user comes back: the top activity is made again from its saved state. */
    public void recreate() throws Exception {
        activities.peek().recreate();
        settle();
    }

    /** Turns the device over: the top activity gets the other orientation as its manifest's configChanges say. */
    public void rotate() throws Exception {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        activities.peek().configurationChange();
        settle();
    }

    /** The window on top: a popup (a context menu) over the showing dialog or the top activity, else that dialog or activity. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View base = activities.peek().get().getWindow().getDecorView();
        if (dialog != null && dialog.isShowing()
                && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top())) {
            base = dialog.getWindow().getDecorView();
        }
        View screen = base;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown() && ((WindowManager.LayoutParams) window.getLayoutParams()).token == base.getWindowToken()) {
                screen = window;
            }
        }
        return screen;
    }

    public Activity top() {
        return activities.peek().get();
    }

    /** Taps the view on screen with this id name, or else the one showing this text: a finger's down and up at its centre. */
    public void tap(String target) throws Exception {
        System.out.println("tap: " + target);
        touch(find(target), 0);
    }

    /** Holds a finger on the view (as tap finds it) past the long-press time, then lifts it. */
    public void longPress(String target) throws Exception {
        System.out.println("long-press: " + target);
        touch(find(target), 2 * ViewConfiguration.getLongPressTimeout());
    }

    private void touch(View view, long hold) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, x, y);
        DeviceMedia.run(hold);
        send(view, down, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** Delivers a touch event at window coordinates through the window that shows view, as the screen does. */
    private static void send(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the seek bar with this id name to progress, as a finger that watches the bar does. */
    public void seek(String target, int progress) throws Exception {
        System.out.println("seek: " + target + " " + progress);
        SeekBar bar = (SeekBar) find(target);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int span = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + span * (progress - bar.getMin()) / (float) Math.max(1, bar.getMax() - bar.getMin());
        float y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(bar, down, MotionEvent.ACTION_DOWN, at[0] + x, y);
        send(bar, down, MotionEvent.ACTION_MOVE, at[0] + x, y);
        if (bar.getProgress() != progress) {
            // A bar drawn mirrored shows that progress on its other side: the finger moves there.
            x = bar.getWidth() - x;
            send(bar, down, MotionEvent.ACTION_MOVE, at[0] + x, y);
        }
        send(bar, down, MotionEvent.ACTION_UP, at[0] + x, y);
        settle();
    }

    /** Types text into the focused text field (else the only one on screen), then presses the keyboard's action key. */
    public void type(String text) throws Exception {
        System.out.println("type: " + text);
        View focused = screen().findFocus();
        List<View> fields = new ArrayList<>();
        find(screen(), view -> view instanceof EditText, fields);
        if (!(focused instanceof EditText) && fields.size() != 1) {
            throw new IllegalStateException(fields.size() + " text fields on screen and none focused");
        }
        EditText field = (EditText) (focused instanceof EditText ? focused : fields.get(0));
        field.requestFocus();
        field.append(text);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /**
     * The view on screen with this id name, else the one on screen showing this text; as a person
     * does, waits for it (a button that a timer brings) up to 10 s of the device's clock.
     */
    private View find(String target) throws InterruptedException {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        for (long end = SystemClock.uptimeMillis() + 10000; ; pass()) {
            find(screen(), view -> id != 0 && view.getId() == id, found);
            if (found.isEmpty()) {
                find(screen(), view -> view instanceof TextView && target.contentEquals(((TextView) view).getText()), found);
            }
            if (!found.isEmpty()) {
                return found.get(0);
            }
            if (SystemClock.uptimeMillis() >= end) {
                throw new IllegalStateException("nothing on screen to touch: " + target + "; the screen shows " + texts());
            }
        }
    }

    /** Adds the shown views in view and below it that are wanted and on screen (not off the window or clipped away, as a pager's other pages are). */
    private static void find(View view, Predicate<View> wanted, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (wanted.test(view) && view.getGlobalVisibleRect(new Rect())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), wanted, found);
            }
        }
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
