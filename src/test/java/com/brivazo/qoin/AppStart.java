package com.brivazo.qoin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import moyu.update.UpdateManager;

/**
 * Starts the app from a command (mvn test-compile exec:exec) with the version server in stubs/
 * running: Robolectric starts only through its JUnit runner, so main() runs this class's start(),
 * from the launcher activity to the game's activity with its packed resources unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.runUntil(() -> driver.current instanceof MainActivity && UpdateManager.getInstance().unpacker.getIndex() == -1, 60);
        assertEquals(MainActivity.class, driver.current.getClass());
        System.out.println("the game's activity is open");
    }
}
