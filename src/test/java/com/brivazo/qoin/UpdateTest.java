/*
 * Runs the whole app from launch against a VersionServer whose config and files each test edits,
 * then checks what was downloaded, written and shown. Every launch builds a new AppDriver, while
 * the server rule keeps its request log for the whole test, so the counts it reports add up across
 * launches. The files covered are the packed dll copied on first launch, a newer dll, the special
 * resources zip and a new APK handed to the installer. Failures are checked as one request
 * followed by two retries before a failure or retry screen appears.
 */
package com.brivazo.qoin;

import static com.brivazo.qoin.VersionServer.CONFIG;
import static com.brivazo.qoin.VersionServer.RES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import moyu.update.AnimResIds;

/** Update check, the game's dll, special resources and the app update, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final VersionServer server = new VersionServer();
    /**
     * Not final because each launch helper replaces it, so the seen, opened and asked records only
     * hold what happened in the latest launch.
     */
    private AppDriver driver = new AppDriver(null);
    /**
     * The file lives in the app's files directory, so it outlasts a relaunch within the same test.
     */
    private final File dll = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Assembly-CSharp.dll");

    private void launchToGame() throws Exception {
        driver = new AppDriver(null);
        driver.launch();
        driver.runUntil(() -> driver.current instanceof MainActivity, 30);
    }

    private void launchUntilShown(String text) throws Exception {
        driver = new AppDriver(null);
        driver.launch();
        driver.runUntil(() -> driver.texts().contains(text), 30);
    }

    /** A percentage on the way, short of 100. */
    private boolean showedProgress() {
        // A one-decimal percentage such as "37.5%" that is not "100.0%" proves progress was shown
        // midway, not only at the end.
        return driver.seen.stream().anyMatch(t -> t.matches("\\d+\\.\\d+%") && !t.equals("100.0%"));
    }

    private List<Intent> installs() {
        // An ACTION_VIEW intent that the app asked to start marks the APK being handed to the
        // installer.
        return driver.asked.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void firstLaunchCopiesThePackedDllAndTheNextOneDoesNot() throws Exception {
        launchToGame();
        assertEquals(AppDriver.read(new File("src/main/assets/bin/Data/Managed/Assembly-CSharp.dll")), AppDriver.read(dll));
        assertEquals("1.0.0", AppDriver.versionFile().getString("dllVersion"));
        // The second activity opened is FirstActivity, after the splash.
        FirstActivity first = (FirstActivity) driver.opened.get(1);
        assertTrue(first.isFinishing());
        assertEquals(AnimResIds.fade_in, shadowOf(first).getPendingTransitionEnterAnimationResourceId());

        // With the dll gone but version 1.0.0 already recorded, the next launch must not copy it
        // again; the count of 2 means one config request per launch.
        assertTrue(dll.delete());
        launchToGame();
        assertFalse(dll.exists());
        assertEquals(2, server.count(CONFIG));
    }

    @Test
    public void aNewerServerDllIsDownloadedWithProgress() throws Exception {
        server.set("dllVersion", "1.0.1");
        // At 2 KiB per chunk, 16 KiB is 8 chunks, with a 100 ms pause after each, so a value short
        // of 100% can be observed.
        byte[] newDll = new byte[16 * 1024];
        Arrays.fill(newDll, (byte) 'd');
        server.files.put(RES + "Assembly-CSharp.dll", newDll);
        server.slowness = 100;
        launchToGame();
        assertArrayEquals(newDll, Files.readAllBytes(dll.toPath()));
        assertTrue(driver.seen.toString(), showedProgress());
        assertEquals("1.0.1", AppDriver.versionFile().getString("dllVersion"));

        launchToGame();
        // The relaunch finds 1.0.1 recorded and does not fetch the dll a second time.
        assertEquals(1, server.count(RES + "Assembly-CSharp.dll"));
    }

    @Test
    public void aBrokenDllDownloadIsRetriedTwiceThenTheFailureScreenShows() throws Exception {
        server.set("dllVersion", "1.0.1");
        server.files.put(RES + "Assembly-CSharp.dll", new byte[16 * 1024]);
        server.breakOff = RES + "Assembly-CSharp.dll";
        launchUntilShown("更新失败，请检查网络后重新进入游戏");
        // Three requests: the first try plus two retries.
        assertEquals(3, server.count(RES + "Assembly-CSharp.dll"));
    }

    @Test
    public void withoutDirectDownloadTheFailureScreenDownloadsTheDll() throws Exception {
        server.set("dllVersion", "1.0.1");
        // With direct download off, the dll is only fetched once the button on the failure screen
        // is clicked.
        server.set("IsDirectDownDll", "false");
        launchUntilShown("游戏数据有更新，请点击立即更新");
        assertEquals(0, server.count(RES + "Assembly-CSharp.dll"));
        driver.click("立即更新");
        driver.runUntil(() -> driver.current instanceof MainActivity, 30);
        assertEquals(1, server.count(RES + "Assembly-CSharp.dll"));
    }

    @Test
    public void aFailedCheckIsRetriedTwiceThenTheFailureScreenCloses() throws Exception {
        server.set("version", "2.0.0"); // no entry for this app's version, and no default
        launchUntilShown("更新失败，请检查网络后重新进入游戏");
        assertEquals(3, server.count(CONFIG));

        // Without the config the server answers 404; three more requests raise the running total
        // from 3 to 6.
        server.files.remove(CONFIG);
        launchUntilShown("更新失败，请检查网络后重新进入游戏");
        assertEquals(6, server.count(CONFIG));
        driver.click("确定");
        assertTrue(driver.current.isFinishing());

        // With the server stopped, a connection failure must also end on the failure screen.
        server.stop();
        launchUntilShown("更新失败，请检查网络后重新进入游戏");
    }

    @Test
    public void newerSpecialResourcesAreDownloadedAndUnpackedOnce() throws Exception {
        server.set("specialResVersion", "1.0.1");
        launchToGame();
        assertTrue(new File(AppDriver.appData(), "files/Table/special.txt").exists());
        assertEquals("1.0.1", AppDriver.versionFile().getString("specialResVersion"));

        launchToGame();
        // The relaunch sees 1.0.1 recorded and does not fetch the zip again.
        assertEquals(1, server.count(RES + "SpecialRes.zip"));
    }

    @Test
    public void missingSpecialResourcesAreRetriedTwiceThenTheRetryScreenTriesAgain() throws Exception {
        server.set("specialResVersion", "1.0.1");
        byte[] zip = server.files.remove(RES + "SpecialRes.zip");
        launchUntilShown("网络连接失败，请点击立即更新重试");
        assertEquals(3, server.count(RES + "SpecialRes.zip"));

        driver.click("立即更新");
        driver.runUntil(() -> driver.texts().contains("网络连接失败，请点击立即更新重试"), 30);
        // The retry from this screen adds two more requests, for 5 in all.
        assertEquals(5, server.count(RES + "SpecialRes.zip"));

        // With the zip restored, the next retry reaches the game and unpacks it.
        server.files.put(RES + "SpecialRes.zip", zip);
        driver.click("立即更新");
        driver.runUntil(() -> driver.current instanceof MainActivity, 30);
        assertTrue(new File(AppDriver.appData(), "files/Table/special.txt").exists());
    }

    @Test
    public void aNewAppVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        server.set("newVersion", "1.0.1");
        server.files.put(RES + "qoin.apk", new byte[16 * 1024]);
        server.slowness = 100;
        // a part held from before, and a server that ignores Range: the whole answer is written anew
        File held = new File(Environment.getExternalStorageDirectory(), "com.brivazo.qoin/download/qoin.apk");
        // mkdirs returns false if the directory already exists, so this also checks that the test
        // starts without it.
        assertTrue(held.getParentFile().mkdirs());
        Files.write(held.toPath(), "held".getBytes());
        server.ignoreRange = true;
        launchUntilShown("发现新版本 1.0.1，是否立即更新？");
        driver.click("立即更新");
        driver.runUntil(() -> !installs().isEmpty(), 30);
        assertTrue(driver.seen.toString(), showedProgress());
        Intent install = installs().get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must equal the server's bytes exactly, so the four held bytes must
        // not be kept in front of the whole answer sent with 200.
        assertArrayEquals(server.files.get(RES + "qoin.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aMissingAppUpdateIsRetriedTwiceThenTheFailureScreenShows() throws Exception {
        server.set("newVersion", "1.0.1");
        server.files.remove(RES + "qoin.apk");
        launchUntilShown("立即更新");
        driver.click("立即更新");
        driver.runUntil(() -> driver.texts().contains("更新失败，请检查网络后重新进入游戏"), 30);
        assertEquals(3, server.count(RES + "qoin.apk"));
    }

    @Test
    public void laterDownloadsTooCancelStopsTheDownloadAndTheNextLaunchResumesIt() throws Exception {
        server.set("newVersion", "1.0.1");
        // 200 KiB is 100 chunks with a 50 ms pause after each, long enough to cancel midway; the
        // seeded random bytes make a misplaced or doubled chunk show up in the final comparison.
        byte[] apk = new byte[200 * 1024];
        new Random(7).nextBytes(apk);
        server.files.put(RES + "qoin.apk", apk);
        server.slowness = 50;
        launchUntilShown("以后再说");
        driver.click("以后再说");
        // Wait until both the cancel button and a percentage are on screen, so the download is
        // really running.
        driver.runUntil(() -> driver.texts().contains("取消更新") && driver.texts().stream().anyMatch(t -> t.endsWith("%")), 30);
        driver.click("取消更新");
        for (int i = 0; i < 20; i++) driver.step();
        // Twenty steps after cancelling there is still only one request, so cancelling does not
        // set off a retry.
        assertEquals(1, server.count(RES + "qoin.apk"));
        assertFalse(driver.texts().contains("取消更新"));
        assertTrue(installs().isEmpty());

        server.slowness = 0;
        launchUntilShown("立即更新");
        driver.click("立即更新");
        driver.runUntil(() -> !installs().isEmpty(), 30);
        // The relaunch makes one more request, and with Range honoured here the file must end up
        // equal to the whole APK.
        assertEquals(2, server.count(RES + "qoin.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(installs().get(0).getData().getPath()).toPath()));
    }
}
