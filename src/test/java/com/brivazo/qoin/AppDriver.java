/*
 * Runs the app under Robolectric for tests. launch clears the update singletons, mounts storage,
 * makes sure an accelerometer exists and opens the launcher activity found in the manifest. step
 * is the unit of progress: it sleeps briefly so the app's threads can run, advances the main
 * looper by 100 ms, answers a new permission request, opens the next started activity if it
 * belongs to the app or records it otherwise, and records the screen texts when they change.
 * runUntil repeats step until a condition holds, and click steps once after pressing. The static
 * helpers read files under the app's external data folder.
 */
package com.brivazo.qoin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import moyu.update.UpdateManager;
import moyu.update.UpdateUiManager;

/**
 * Starts the app as Android does, under Robolectric: storage mounted, an accelerometer, the
 * manifest's launcher activity, the clock moved on as time passes, permissions granted when asked
 * (unless turned off), each next activity of the app started. Prints each activity and the texts on screen.
 */
public class AppDriver {
    /**
     * The activity being driven; open replaces it, and step reads its permission requests, started
     * intents and views.
     */
    public Activity current;
    public ActivityController<? extends Activity> controller;
    /** Each activity opened, each intent that went to Android instead, each text shown. */
    public final List<Activity> opened = new ArrayList<>();
    public final List<Intent> asked = new ArrayList<>();
    public final List<String> seen = new ArrayList<>();
    /**
     * When false, step leaves permission requests unanswered, so the app keeps waiting for them.
     */
    public boolean grantPermissions = true;
    private final PrintStream out;
    /**
     * The texts from the previous step; comparing against them means seen and the printout grow
     * only when the screen changes.
     */
    private List<String> shownTexts = new ArrayList<>();
    /**
     * The shadow keeps returning the latest request on every step, so remembering the one already
     * answered stops it from being granted again.
     */
    private ShadowActivity.PermissionsRequest answered;

    public AppDriver(PrintStream out) {
        this.out = out;
    }

    /** A new process: the app's singletons start afresh, the files on the device stay. */
    public static void newProcess() throws ReflectiveOperationException {
        // Both classes keep their singleton in a static field named instance; setting it to null
        // makes the next getInstance build a new one. If either field were renamed,
        // getDeclaredField would throw NoSuchFieldException.
        for (Class<?> c : new Class<?>[] {UpdateManager.class, UpdateUiManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public Activity launch() throws ReflectiveOperationException {
        newProcess();
        // Storage must be mounted so that the app's paths under external storage can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Checked first so that launching again in the same test does not add a second
        // accelerometer.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity picks this package's activity that declares both MAIN and LAUNCHER.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        return open(main.setClassName(RuntimeEnvironment.getApplication(), name));
    }

    public Activity open(Intent intent) throws ReflectiveOperationException {
        // The class comes from the intent's component, so an intent without a component cannot be
        // opened here; step therefore opens only intents that have one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in order, as a real launch
        // does.
        controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        opened.add(current);
        if (out != null) out.println("activity: " + type.getSimpleName());
        return current;
    }

    /** Moves time on (both the looper's clock and real time, for the app's threads) until done holds. */
    public void runUntil(BooleanSupplier done, long seconds) throws Exception {
        // The limit is wall-clock time, not looper time; each step sleeps at least 10 ms, so 30
        // seconds allows at most about 3000 steps.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + current + ", screen " + shownTexts);
            step();
        }
        // One more step after the condition holds lets work it started on the main looper run and
        // the resulting screen be recorded.
        step();
    }

    public void step() throws Exception {
        // The real sleep gives the app's own threads, such as the resource download, time to run;
        // idleFor then runs main-looper messages due within the next 100 ms of looper time.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity activity = shadowOf(current);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        if (grantPermissions && request != null && request != answered) {
            answered = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Every result is 0, the value of PackageManager.PERMISSION_GRANTED, so the activity
            // is told that each permission was granted.
            int[] results = new int[request.requestedPermissions.length];
            if (out != null) out.println("permissions granted: " + Arrays.toString(request.requestedPermissions));
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent next = activity.getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns. Intents for the app's own package
        // are opened as the next activity; the rest, including intents with no component such as
        // the installer's view intent, are only recorded in asked.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(current.getPackageName())) {
            open(next);
        } else if (next != null) {
            asked.add(next);
            if (out != null) out.println("asked Android: " + next);
        }
        List<String> texts = texts();
        if (!texts.equals(shownTexts)) {
            seen.addAll(texts);
            if (out != null) out.println("screen: " + texts);
        }
        shownTexts = texts;
    }

    /** The texts shown: the current activity's, then its dialog's. */
    public List<String> texts() {
        // Only views that are visible count, and only the most recent dialog is checked, after the
        // activity.
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when any ancestor is hidden, so the walk skips the whole subtree below
        // a hidden view.
        if (!view.isShown()) return;
        // Empty TextViews are left out, so a label that was cleared, such as the progress text,
        // does not appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clicks the visible button (or text) that says text, in the activity or its dialog. */
    public void click(String text) throws Exception {
        // The activity is searched first; the latest showing dialog is searched only when the
        // activity has no match.
        View view = find(current.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " on screen " + texts());
        view.performClick();
        step();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        // Buttons are TextViews, so a button matches on its exact label, and the first match in
        // depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** External storage's Android/data/<package>/: the version file and the game's files. */
    public static File appData() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName());
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static JSONObject versionFile() throws Exception {
        // A missing file throws from readAllBytes, and text that is not JSON throws from the
        // JSONObject constructor.
        return new JSONObject(read(new File(appData(), "version/VersionFile.json")));
    }
}
