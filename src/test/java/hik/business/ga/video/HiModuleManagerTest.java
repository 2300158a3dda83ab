/*
 * Checks HiModuleManager, the singleton that finds module implementations by interface, gives a
 * module its own storage and relays string messages to listeners. The test class sits in the video
 * module's package, and the expected directory and preference names are that package name. This
 * shows the manager naming storage after the calling code's module. All tests use the Robolectric
 * application as context.
 */
package hik.business.ga.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import hik.common.hi.framework.manager.HiModuleManager;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.module.interfaces.IHiModuleMsgDelegate;
import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The module manager, called from inside the video module's package, as module code calls the manager. */
@RunWith(RobolectricTestRunner.class)
public class HiModuleManagerTest {

    private final HiModuleManager manager = HiModuleManager.getInstance();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsImplementationsAcrossTheModulePackages() {
        Set<String> names = new HashSet<>();
        // Simple class names are gathered into a set, so the check is independent of the order and
        // of any extra implementations.
        for (IHiApplicationDelegate delegate : manager.getNewObjectsWithInterface(IHiApplicationDelegate.class)) {
            names.add(delegate.getClass().getSimpleName());
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("ApplicationDelegate", "FileApplicationDelegate",
                "VideoApplicationDelegate", "MessageApplicationDelegate", "SearchApplicationDelegate")));
        // every proxy of a module is found, and none of the interface itself
        assertEquals(7, manager.getNewObjectsWithInterface(IHiApplicationDelegateProxy.class).size());
        assertNull(manager.getNewObjectWithInterface(Runnable.class));
    }

    @Test
    public void moduleStorageIsNamedAfterTheCallersModule() {
        // The call also creates the directory, which is checked right after.
        String dir = manager.getCurrentModuleDirectory(context);
        assertEquals(new File(context.getFilesDir(), "hik.business.ga.video").getAbsolutePath(), dir);
        assertTrue(new File(dir).isDirectory());
        assertTrue(manager.getCurrentModuleExternalPrivateDirectory(context).endsWith(File.separator + "hik.business.ga.video"));
        assertTrue(manager.getCurrentModuleExternalPublicDirectory(context)
                .endsWith(context.getPackageName() + File.separator + "hik.business.ga.video"));
        // commit writes synchronously, so reading the preferences file named after the module
        // package sees the value at once.
        manager.getCurrentModuleSharePreference(context).edit().putString("k", "v").commit();
        assertEquals("v", context.getSharedPreferences("hik.business.ga.video", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void aFileInTheWayOfTheModuleDirectoryGivesNull() throws Exception {
        // Anything at that path is removed first so that a plain file can take its place.
        // File.delete removes a directory only when it is empty.
        new File(context.getFilesDir(), "hik.business.ga.video").delete();
        context.getFilesDir().mkdirs();
        assertTrue(new File(context.getFilesDir(), "hik.business.ga.video").createNewFile());
        // With a regular file occupying the module's path, no directory can be made there, and the
        // manager answers null.
        assertNull(manager.getCurrentModuleDirectory(context));
    }

    @Test
    public void messagesReachEachListenerOnceUntilItIsRemoved() {
        final List<String> got = new ArrayList<>();
        IHiModuleMsgDelegate listener = new IHiModuleMsgDelegate() {
            @Override
            public void dispathMsgToModules(String msg) {
                got.add(msg);
            }
        };
        manager.addMsgListener(listener);
        // The listener is added twice yet receives "one" only once, so a repeated add does not
        // register it again.
        manager.addMsgListener(listener);
        manager.dispathMsgToModules("one");
        manager.remvoeMsgListener(listener);
        manager.dispathMsgToModules("two");
        assertEquals(java.util.Collections.singletonList("one"), got);
    }
}
