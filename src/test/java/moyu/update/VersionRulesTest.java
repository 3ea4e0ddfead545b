/*
 * Checks two parts of VersionManager directly, without launching the app. First, which entry of
 * the server's VersionList it picks for the installed version name. Second, how compareVersion
 * orders version strings. Each call to chosen rewrites the config on the VersionServer, sets the
 * package's version name and then runs readAppVersion followed by requestVersionConfig on the same
 * manager.
 */
package moyu.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.brivazo.qoin.VersionServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import moyu.download.charmap.CharMap;

/** The rules the update check rests on: which config entry is this app's, and how versions compare. */
@RunWith(RobolectricTestRunner.class)
public class VersionRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One manager is shared by every call to chosen, so each call sets the app version again
     * before the request.
     */
    private final VersionManager versions = new VersionManager(app, new Handler(Looper.getMainLooper()));
    @Rule
    public final VersionServer server = new VersionServer();

    /** The dllVersion of the entry picked for appVersion among entries named (and holding) these versions. */
    private String chosen(String appVersion, String... entries) throws Exception {
        JSONArray list = new JSONArray();
        for (String entry : entries) {
            // Each entry carries its own name as its dllVersion, so the dllVersion returned shows
            // which entry was picked.
            list.put(new JSONObject().put("version", entry).put("dllVersion", entry).put("resUrl", "https://updates.example:83/")
                    .put("specialResVersion", "1").put("newVersion", "1").put("newApk", "a.apk"));
        }
        server.files.put(VersionServer.CONFIG, new JSONObject().put("VersionList", list).toString().getBytes("UTF-8"));
        // readAppVersion takes the app version from this versionName, so it is set before that
        // call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = appVersion;
        AppConfig.packageName = app.getPackageName();
        AppConfig.startPath = "https://updates.example:83" + VersionServer.CONFIG;
        CharMap.initMap();
        versions.readAppVersion();
        // null stands for a failed request, which includes the case where no entry fits.
        return versions.requestVersionConfig() ? versions.remoteVersions.dllVersion : null;
    }

    @Test
    public void theEntryIsTheFullVersionThenTheShortOneThenDefault() throws Exception {
        assertEquals("1.0.0.0", chosen("1.0.0", "default", "1.0.0", "1.0.0.0"));
        assertEquals("1.0.0", chosen("1.0.0", "default", "1.0.0"));
        assertEquals("1.2.3.4", chosen("1.2.3.4", "1.2.3", "1.2.3.4"));
        assertEquals("1.2.3", chosen("1.2.3.4", "default", "1.2.3"));
        assertEquals("default", chosen("1.0.0", "1.0", "default"));
        assertNull(chosen("1.0.0", "2.0.0"));
        // the server's text is decoded by CharMap: "default", written in its characters
        assertEquals("default", chosen("1.0.0", "\u3041\u30ad\u30e1\u310c\u306b\u30a5\u306a"));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers: 10 > 9 gives 1, where comparing the strings would not; missing
        // parts count as equal, so "1.0" equals "1.0.0"; null gives 0; and "" is lower than
        // "1.0.1".
        assertEquals(1, versions.compareVersion("1.10", "1.9"));
        assertEquals(-1, versions.compareVersion("1.0.1", "1.0.2"));
        assertEquals(0, versions.compareVersion("1.0", "1.0.0"));
        assertEquals(0, versions.compareVersion(null, "1"));
        assertEquals(-1, versions.compareVersion("", "1.0.1"));
    }
}
