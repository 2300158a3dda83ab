/*
 * Checks under Robolectric that the running Application starts each module delegate, and that
 * their setup has effects the test can see: the default crash handler, a dictionary lookup, a face
 * database file and an RxJava error handler.
 */
package hik.common.hi.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hik.business.ga.common.utils.CrashHandler;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HiFrameworkApplicationTest {

    /** The manifest's Application loads the modules from the assets markers and creates every delegate. */
    @Test
    public void applicationLoadsEveryModuleAndCreatesEachDelegate() {
        // Robolectric creates the Application before the test method runs, so the logs read below
        // already hold the startup lines of every delegate.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HiFrameworkApplication);
        Set<String> created = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each delegate is identified by the tag of its onCreate log line, and the set drops
            // repeats, so a delegate that logs twice still counts once, but any extra or missing
            // tag makes the equality below fail.
            if (item.msg.contains("onCreate()")) {
                created.add(item.tag);
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("ApplicationDelegate", "FileApplicationDelegate",
                "VideoApplicationDelegate", "MessageDelegate", "SearchApplicationDelegate")), created);
        // what the delegates set up
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // the face modules: dictionaries read, face_db created
        assertEquals("汉族", com.dalsabex.mobile.face.common.util.DataDictUtils.getNationSync(RuntimeEnvironment.getApplication(), "01"));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("face_db").exists());
        assertNotNull(RxJavaPlugins.getErrorHandler());
    }
}
