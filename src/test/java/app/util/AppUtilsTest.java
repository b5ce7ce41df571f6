/*
 * Checks how downloadWithCache uses stored lists. Without storage permission it downloads and
 * keeps no file; it returns a stored copy younger than the limit in days, downloads afresh once
 * the copy reaches that age, and returns the stored copy when the download fails and the last
 * argument is true. A copy's age comes from its .updated file, which holds a dd/MM/yyyy date.
 */
package app.util;

import static app.util.AppUtils.downloadWithCache;
import static app.util.AppUtils.readInternalFile;
import static app.util.AppUtils.writeInternalFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.SystemClock;

import com.evvono.askascholar.Host;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    static final String URL = "https://api.example/api/v1/scholars/get/?key=YOUR_API_KEY";

    /**
     * Stores "cached" as the list and dates it daysAgo days back, so each case sets its own age.
     */
    static void cache(Application app, String file, int daysAgo) {
        writeInternalFile(app, "cached", file);
        writeInternalFile(app, stamp(daysAgo), file + ".updated");
    }

    static String stamp(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** The phone's clock shows today (Robolectric's starts in 1970). */
    @Test
    public void cacheKeepsListsByAgeAndFallsBackWhenForced() {
        Application app = Host.app();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Without the storage permission the list is still downloaded, but no file is kept.
        shadowOf(app).denyPermissions(perm);
        assertTrue(downloadWithCache(app, URL, "s.json", 30, false).contains("Musa Abdullahi"));
        assertFalse(app.getFileStreamPath("s.json").exists());

        shadowOf(app).grantPermissions(perm);
        // With a 30-day limit, a copy 29 days old is returned, while one 30 days old is fetched
        // again, stored and dated today.
        cache(app, "s.json", 29);
        assertEquals("cached", downloadWithCache(app, URL, "s.json", 30, false));
        cache(app, "s.json", 30);
        assertTrue(downloadWithCache(app, URL, "s.json", 30, false).contains("Musa Abdullahi"));
        assertTrue(readInternalFile(app, "s.json").contains("Musa Abdullahi"));
        assertEquals(stamp(0), readInternalFile(app, "s.json.updated"));

        // A 0-day limit makes even today's copy too old by the same rule, and this URL yields no
        // list, so with the last argument true the stored copy comes back.
        cache(app, "1-answers.json", 0);
        assertEquals("cached", downloadWithCache(app, "https://api.example/nothing-here", "1-answers.json", 0, true));
    }
}
