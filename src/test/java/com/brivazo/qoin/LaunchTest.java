/*
 * Starts the app through AppDriver against a VersionServer rule and checks what happens from
 * launch up to the update check. The splash must stay up for a while, then FirstActivity opens and
 * asks with request code 321 for the four permissions in ASKED. Refusing storage or phone state
 * each shows its own dialog, and the storage dialog leads to the app's settings page under request
 * code 123. Whether the update has begun is judged only by whether the config path was requested
 * from the server.
 */
package com.brivazo.qoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The splash and the permission check, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The grant arrays passed to onRequestPermissionsResult below are matched to this order by
     * position, so {NO, NO, OK, OK} refuses the two storage permissions and grants the other two.
     */
    private static final String[] ASKED = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
    private static final int OK = PackageManager.PERMISSION_GRANTED;
    private static final int NO = PackageManager.PERMISSION_DENIED;
    private final AppDriver driver = new AppDriver(null);
    @Rule
    public final VersionServer server = new VersionServer();

    /** The update has started: the version config was asked for. */
    private boolean checking() {
        // The server records every request path across the test, so one request for the config is
        // enough to show that the check started.
        return server.count(VersionServer.CONFIG) > 0;
    }

    @Test
    public void theSplashShowsForThreeSecondsThenFirstActivityOpens() throws Exception {
        Activity splash = driver.launch();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        // After 28 steps the app must still be on the splash; only then may it move to
        // FirstActivity within runUntil's limit.
        for (int i = 0; i < 28; i++) driver.step();
        assertTrue(driver.current instanceof SplashActivity);
        driver.runUntil(() -> driver.current instanceof FirstActivity, 5);
        // The splash must also finish, not merely be covered by FirstActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStorageAsksForTheSettingsAndTheUpdateStartsOnReturn() throws Exception {
        // Here the permission answers are given by hand below rather than granted on launch.
        driver.grantPermissions = false;
        driver.launch();
        driver.runUntil(() -> driver.current instanceof FirstActivity, 5);
        FirstActivity first = (FirstActivity) driver.current;
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(321, request.requestCode);
        assertEquals(Arrays.asList(ASKED), Arrays.asList(request.requestedPermissions));

        first.onRequestPermissionsResult(321, ASKED, new int[] {NO, NO, OK, OK});
        // One step lets the dialog raised by the result appear before its texts are read.
        driver.step();
        assertTrue(driver.texts().contains("存储权限不可用"));
        driver.click("立即开启");
        ShadowActivity.IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(123, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.brivazo.qoin", settings.intent.getDataString());
        // Sending the user to settings must not by itself start the update.
        assertFalse(checking());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        // Returning with the same code 123 after the grant is what must start the check.
        first.onActivityResult(123, Activity.RESULT_OK, null);
        driver.runUntil(this::checking, 5);
    }

    @Test
    public void refusedPhoneStateShowsItsDialogWhoseCancelCloses() throws Exception {
        driver.grantPermissions = false;
        driver.launch();
        driver.runUntil(() -> driver.current instanceof FirstActivity, 5);
        // Only READ_PHONE_STATE is refused this time.
        driver.current.onRequestPermissionsResult(321, ASKED, new int[] {OK, OK, NO, OK});
        driver.step();
        assertTrue(driver.texts().contains("无法获取设备信息"));
        driver.click("取消");
        assertTrue(driver.current.isFinishing());
        // Cancelling closes the activity, and the check never runs.
        assertFalse(checking());
    }

    @Test
    public void withThePermissionsGrantedTheUpdateStartsAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        driver.launch();
        driver.runUntil(() -> driver.current instanceof FirstActivity, 5);
        // With everything already held, no permission request is made at all.
        assertNull(shadowOf(driver.current).getLastRequestedPermission());
        driver.runUntil(this::checking, 5);
    }
}
