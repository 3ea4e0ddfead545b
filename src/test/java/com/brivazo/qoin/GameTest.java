/*
 * Robolectric tests that start the app through AppDriver against a VersionServer rule and wait
 * until the game's activity is open and unpacking has ended. They check resource unpacking across
 * starts and app versions, the SDK bridge's callbacks and log lines, the device and system
 * helpers, sound loading, orientation from the accelerometer, asset copying and text writing.
 * Results are read from ShadowLog tags, the version file and files under the app's external data
 * folder. openGame builds a new driver on each call, so calling it again within one test restarts
 * the app's singletons while the files stay on disk.
 */
package com.brivazo.qoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import moyu.device.DeviceInfo;
import moyu.device.FileUtil;
import moyu.device.OrientationTracker;
import moyu.device.SoundLoader;
import moyu.device.SystemMonitor;
import moyu.update.AssetCopier;
import moyu.update.CopyListener;
import moyu.update.UpdateManager;

/** The game's activity: its packed resources, the SDK bridge and the game's helpers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The server runs for each test; tests change its answers with set and count requests to it
     * with count.
     */
    @Rule
    public final VersionServer server = new VersionServer();
    private AppDriver driver;
    /**
     * Its presence after a start shows that the packed archive was unpacked.
     */
    private final File packed = new File(AppDriver.appData(), "files/Table/packed.txt");

    private MainActivity openGame() throws Exception {
        driver = new AppDriver(null);
        driver.launch();
        // Done when the game's activity is current and the unpacker's index is -1, which these
        // tests treat as the end of unpacking; the limit is 30 seconds of real time.
        driver.runUntil(() -> driver.current instanceof MainActivity && UpdateManager.getInstance().unpacker.getIndex() == -1, 30);
        return (MainActivity) driver.current;
    }

    private static List<String> logs(String tag) {
        // ShadowLog keeps every line for a tag since the test began, so counts and last entries
        // cover every start within the test.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static String last(String tag) {
        List<String> logs = logs(tag);
        // Throws when the tag has no lines yet, because index -1 is out of range.
        return logs.get(logs.size() - 1);
    }

    @Test
    public void packedResourcesAreUnpackedOnceAndAgainForANewAppVersion() throws Exception {
        openGame();
        assertTrue(packed.exists());
        // After the first start unzipcount is 1, and the game has received its SDKCallback
        // message.
        assertEquals(1, AppDriver.versionFile().getInt("unzipcount"));
        assertTrue(logs("UnityPlayer").contains("SDKCallback.(0)"));

        // With the file deleted, a second start at the same app version does not unpack again, so
        // the file stays missing.
        assertTrue(packed.delete());
        openGame();
        assertFalse(packed.exists());

        // Raising the installed version name to 1.0.1, with the server's values matching, makes
        // the next start unpack again and record apkVersion 1.0.1, with unzipcount back at 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.brivazo.qoin").versionName = "1.0.1";
        server.set("version", "1.0.1");
        server.set("newVersion", "1.0.1");
        openGame();
        assertTrue(packed.exists());
        assertEquals("1.0.1", AppDriver.versionFile().getString("apkVersion"));
        assertEquals(1, AppDriver.versionFile().getInt("unzipcount"));
    }

    @Test
    public void aPackedResourceThatFailsToUnpackIsUnpackedAgainBeforeTheGameIsTold() throws Exception {
        assertTrue(packed.mkdirs()); // a folder where the file goes: writing it fails
        driver = new AppDriver(null);
        driver.launch();
        driver.runUntil(() -> driver.current instanceof MainActivity, 30);
        // A few more steps, with the folder still blocking the file, show that the game gets no
        // callback while unpacking fails.
        for (int i = 0; i < 5; i++) driver.step();
        assertFalse(logs("UnityPlayer").contains("SDKCallback.(0)"));
        // Once the blocking folder is gone, a later attempt writes the file; the callback then
        // arrives exactly once and unzipcount is 1.
        assertTrue(packed.delete());
        driver.runUntil(() -> UpdateManager.getInstance().unpacker.getIndex() == -1, 10);
        assertTrue(packed.isFile());
        assertEquals(Arrays.asList("SDKCallback.(0)"), logs("UnityPlayer"));
        assertEquals(1, AppDriver.versionFile().getInt("unzipcount"));
    }

    @Test
    public void firstActivityStartedAgainShowsBlackThenReturnsToTheGame() throws Exception {
        openGame();
        // Starts the first activity again on top of the running game.
        Activity first = driver.open(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
        ViewGroup content = first.findViewById(android.R.id.content);
        assertEquals(Color.BLACK, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Four steps are about 400 ms of looper time, during which it stays current; within 2 more
        // seconds of real time it finishes and the game is current again.
        for (int i = 0; i < 4; i++) driver.step();
        assertTrue(driver.current == first);
        driver.runUntil(() -> driver.current instanceof MainActivity, 2);
        assertTrue(first.isFinishing());
        // The config was requested only once, by the first launch, so going back to the game did
        // not check versions again.
        assertEquals(1, server.count(VersionServer.CONFIG));
    }

    @Test
    public void theGameSignsInAndOutAndOpensTheQuitWindow() throws Exception {
        MainActivity game = openGame();
        assertEquals("3006", game.getPlatformID());
        game.login();
        // The login text is JSON holding userid guest and a 36-character token of hex digits and
        // dashes, the length of a UUID string.
        assertTrue(last("UnityPlayer"), last("UnityPlayer").matches("SDKCallback\\.OnLogin\\(\\{\"userid\":\"guest\",\"token\":\"[-0-9a-f]{36}\"\\}\\)"));
        game.logoutAccount();
        assertEquals("SDKCallback.OnLogout(1)", last("UnityPlayer"));
        game.changeAccount();
        // changeAccount also sends OnLogout(1), so the line appears twice in total.
        assertEquals(2, logs("UnityPlayer").stream().filter("SDKCallback.OnLogout(1)"::equals).count());
        // The back key logs exit under XxAPI and sends OnOpenQuitWnd with empty text.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("exit", last("XxAPI"));
        assertEquals("SDKCallback.OnOpenQuitWnd()", last("UnityPlayer"));
        // Pause, stop and destroy through the controller are each passed on to XxAPI, in that
        // order.
        driver.controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onPause", "onStop", "onDestroy"), logs("XxAPI").subList(logs("XxAPI").size() - 3, logs("XxAPI").size()));
    }

    @Test
    public void paymentsAndRoleDataReachTheSdk() throws Exception {
        MainActivity game = openGame();
        // The number of game callbacks before paying; the same number afterwards shows that pay
        // sends nothing back to the game.
        int toGame = logs("UnityPlayer").size();
        game.pay("{\"price\":\"6\",\"productId\":\"gem60\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"roleId\":\"r7\","
                + "\"serverId\":\"s1\",\"serverName\":\"One\",\"roleName\":\"Ann\",\"roleLevel\":\"12\",\"extension\":\"o-1\",\"vip\":\"2\"}");
        // The SDK receives the price as 6.0, plus buyNum 1 and coinNum 100, which are not in the
        // JSON; the other fields arrive as given.
        assertEquals("pay {buyNum=1, price=6.0, coinNum=100, productId=gem60, productName=Gems, productDesc=60 gems, roleId=r7, "
                + "serverId=s1, serverName=One, roleName=Ann, roleLevel=12, extension=o-1, vip=2}", last("XxAPI"));
        assertEquals(toGame, logs("UnityPlayer").size());

        game.submitExtendData("{\"dataType\":3,\"serverId\":5,\"roleId\":\"r7\",\"moneyNum\":40,\"power\":900}");
        // Keys missing from the JSON reach the SDK with their parse defaults, such as an empty
        // serverName.
        assertTrue(last("XxAPI"), last("XxAPI").startsWith("submitExtendData {dataType=3, serverID=5, serverName=, roleID=r7,"));
        assertTrue(last("XxAPI"), last("XxAPI").contains("moneyNum=40,") && last("XxAPI").endsWith("power=900}"));
        // With dataType 7 or 0, the logged fields begin at serverID with no dataType entry, unlike
        // the dataType 3 call above.
        game.submitExtendData("{\"dataType\":7,\"serverId\":5}");
        assertTrue(last("XxAPI"), last("XxAPI").startsWith("submitExtendData {serverID=5,"));
        game.submitExtendData("{\"dataType\":0,\"serverId\":5}");
        assertTrue(last("XxAPI"), last("XxAPI").startsWith("submitExtendData {serverID=5,"));
    }

    @Test
    public void deviceInfoAndSystemMonitor() throws Exception {
        MainActivity game = openGame();
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        ShadowBuild.setModel("M1");
        ShadowBuild.setBrand("B1");
        assertEquals("358240051111110", DeviceInfo.getDeviceId(game));
        assertEquals(Locale.getDefault().getLanguage(), DeviceInfo.getLanguage2());
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getOsVersion());
        assertEquals("M1", DeviceInfo.getModel());
        assertEquals("B1", DeviceInfo.getBrand());

        ActivityManager activityManager = game.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 << 20 bytes is 8 MiB and 2 << 20 is 2 MiB; the monitor reports kilobytes, so it gives
        // 8192 and 2048, and 8192 − 2048 = 6144 above the threshold.
        memory.availMem = 8 << 20;
        memory.threshold = 2 << 20;
        memory.lowMemory = true;
        shadowOf(activityManager).setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 77, new String[] {"other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process named after the app's package supplies pid 4321; the other process is not
        // chosen.
        ActivityManager.RunningAppProcessInfo mine = new ActivityManager.RunningAppProcessInfo("com.brivazo.qoin", 4321, null);
        shadowOf(activityManager).setProcesses(Arrays.asList(other, mine));
        SystemMonitor monitor = new SystemMonitor(game);
        assertEquals(8192, monitor.getAvailableMemory());
        assertEquals(2048, monitor.getThreshold());
        assertTrue(monitor.isLowMemory());
        assertEquals(6144, monitor.getAvailableAboveThreshold());
        assertEquals(4321, monitor.getProcessId());

        File cached = new File(game.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        monitor.clearCache(game);
        assertFalse(cached.exists());

        List<Integer> messages = new ArrayList<>();
        // By the time the list is checked, exactly one message has arrived, and its what is 0.
        monitor.startBackgroundKill(new Handler(Looper.getMainLooper(), message -> messages.add(message.what)));
        driver.runUntil(() -> !messages.isEmpty(), 5);
        assertEquals(Arrays.asList(0), messages);
    }

    /** The device's sound pool: unloading a loaded sound succeeds (Robolectric's always fails). */
    @Implements(SoundPool.class)
    public static class DeviceSoundPool extends ShadowSoundPool {
        @Implementation
        protected boolean unload(int soundId) {
            // Any positive id counts as loaded and unloads successfully; 0 or a negative id fails.
            return soundId > 0;
        }
    }

    @Test
    @Config(shadows = DeviceSoundPool.class)
    public void soundsPlayOnlyOnceLoadedUntilUnloaded() throws Exception {
        MainActivity game = openGame();
        SoundLoader sounds = new SoundLoader(4, game);
        // shadowOf accepts the loader as a SoundPool, so the shadow records its loads and
        // playbacks by path.
        ShadowSoundPool pool = shadowOf(sounds);
        // loadSound takes a bare file name and resolves it under files/AudioMp3 in the app data
        // folder, which is the path that the shadow records.
        String path = new File(AppDriver.appData(), "files/AudioMp3/hit.mp3").getPath();
        int id = sounds.loadSound("hit.mp3");
        // Playing before the load completes plays nothing.
        sounds.playSound(id, 1f);
        assertTrue(pool.getPathPlaybacks(path).isEmpty());
        // Once the pool reports the path loaded, playing works; after unloadSound, playing the
        // same id does nothing again.
        pool.notifyPathLoaded(path, true);
        sounds.playSound(id, 1f);
        assertFalse(pool.getPathPlaybacks(path).isEmpty());
        pool.clearPlayed();
        sounds.unloadSound(id);
        sounds.playSound(id, 1f);
        assertTrue(pool.getPathPlaybacks(path).isEmpty());
    }

    @Test
    public void turningTheDeviceMovesTheOrientation() throws Exception {
        openGame();
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float g = 9.81f;
        // Each row is a gravity vector x, y, z in m/s². x = g gives 270, y = −g gives 180 and x =
        // −g gives 90. The flat reading {0, 0, g} is expected to keep 90, the value before it,
        // while {g, g, 0} and {0, g, 0} both give 0.
        float[][] turns = {{g, 0, 0}, {0, -g, 0}, {-g, 0, 0}, {0, 0, g}, {g, g, 0}, {0, g, 0}};
        int[] expected = {270, 180, 90, 90, 0, 0};
        for (int i = 0; i < turns.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, turns[i]).build());
            assertEquals("turn " + i, expected[i], OrientationTracker.orientation);
        }
    }

    @Test
    public void assetFoldersAreCopiedInTheBackground() throws Exception {
        MainActivity game = openGame();
        List<String> heard = new ArrayList<>();
        AssetCopier copier = AssetCopier.getInstance(game);
        copier.setListener(new CopyListener() {
            public void onCopyComplete() {
                heard.add("complete");
            }

            public void onCopyFailed(String error) {
                heard.add("failed " + error);
            }
        });
        File target = new File(AppDriver.appData(), "files/Managed");
        // Copies the asset folder bin/Data/Managed to files/Managed in the background; the
        // listener hears only complete, and the copied dll matches the project's asset as UTF-8
        // text.
        copier.copyAsync("bin/Data/Managed", target.getPath());
        driver.runUntil(() -> !heard.isEmpty(), 5);
        assertEquals(Arrays.asList("complete"), heard);
        assertEquals(AppDriver.read(new File("src/main/assets/bin/Data/Managed/Assembly-CSharp.dll")),
                AppDriver.read(new File(target, "Assembly-CSharp.dll")));

        heard.clear();
        // A missing asset folder is reported as a failure whose message names the folder.
        copier.copyAsync("no/such/folder", target.getPath() + "/x");
        driver.runUntil(() -> !heard.isEmpty(), 5);
        assertTrue(heard.toString(), heard.get(0).startsWith("failed ") && heard.get(0).contains("no/such/folder"));

        heard.clear();
        File blocked = new File(target, "blocked/Assembly-CSharp.dll");
        assertTrue(blocked.mkdirs()); // a folder where the file goes: its copy fails, and so does the folder's
        // Copying into the blocked folder's parent fails on that one file, and the whole copy is
        // reported as failed.
        copier.copyAsync("bin/Data/Managed", blocked.getParent());
        driver.runUntil(() -> !heard.isEmpty(), 5);
        assertTrue(heard.toString(), heard.get(0).startsWith("failed "));
    }

    @Test
    public void fileUtilWritesTextWhole() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text/a.txt");
        // The text folder is created as needed, and the string reads back unchanged as UTF-8,
        // including its Chinese characters.
        FileUtil.writeText("版本 1.0", file.getPath());
        assertEquals("版本 1.0", AppDriver.read(file));
    }
}
