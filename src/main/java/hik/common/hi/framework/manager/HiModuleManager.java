/*
 * Keeps one process-wide registry of the app's modules, found at startup from root asset names
 * ending in ".Hi" plus the host package itself. loadModules must run first: it fills the package
 * list, creates each package's generated module-info and application-delegate proxies by a fixed
 * class-name suffix, builds the dispatcher from the delegates, and finally asks the menu manager
 * to load menus. Later calls find the calling module by matching a stack frame's class name
 * against the known packages, taking the longest match, and use it to name per-module directories
 * and preference files. Interface lookups scan the module classes on first use and cache the list,
 * and string messages are forwarded to registered listeners.
 */
package hik.common.hi.framework.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import hik.common.hi.framework.menu.entity.HiMenu;
import hik.common.hi.framework.module.entity.HiModuleInfo;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.module.interfaces.IHiModuleMsgDelegate;
import hik.common.hi.framework.module.utils.HiFrameworkLog;
import hik.common.hi.framework.module.utils.SdCardUtils;
import hik.common.hi.framework.modulecompiler.info.MenuProxyInfo;
import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;
import hik.common.hi.framework.modulecompiler.proxy.IHiModuleInfoProxy;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * hiFrame模块管理，负责加载所有模块.
 */
public class HiModuleManager {

    /**
     * Filled by loadModules in discovery order, one entry per package whose info proxy could be
     * created; a package whose proxy fails is left out here but stays in modulePackages.
     */
    private List<IHiModuleInfoProxy> moduleInfoProxies = null;

    /**
     * Null until loadModules runs, so the lookups that read it need loadModules first; holds each
     * distinct package once, asset packages before the host package when the host is added last.
     */
    private List<String> modulePackages = null;

    /**
     * Canonical names reported by the delegate proxies, turned into delegate instances at the end
     * of loadModules.
     */
    private List<String> appDelegateClassNames = null;

    /**
     * Set at the end of loadModules; receiveRemoteNotification drops notifications while it is
     * still null.
     */
    private ModuleDispatcher dispatcher = null;

    /**
     * Filled by the first getNewObjectsWithInterface call that gets a non-null list and reused by
     * later calls.
     */
    private List<Class> cachedClasses = null;

    /**
     * Listeners for dispathMsgToModules; addMsgListener keeps each delegate at most once by
     * equals.
     */
    private List<IHiModuleMsgDelegate> msgDelegates = new ArrayList<IHiModuleMsgDelegate>();

    /**
     * The instance is created when getInstance first touches this holder class, and class
     * initialization guarantees that happens once.
     */
    private static class InstanceHolder {
        private final static HiModuleManager INSTANCE = new HiModuleManager();
    }

    public static HiModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HiModuleManager() {
        moduleInfoProxies = new ArrayList<>();
    }

    // 获取当前类对应的模块包名
    private String findLongestModulePackage(String className) {
        if (className == null) {
            return "";
        }
        /*
         * 由于存在一个模块是另一个模块的集合，则该一个类所属的模块，是其包名对应的模块时，确保是包名长度最长的那个。
         */
        Set<String> set = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                if (str1.length() > str2.length()) {
                    return 1;
                } else if (str1.length() < str2.length()) {
                    return -1;
                }
                return 0;
            }
        });

        // A package matches when its name plus a dot occurs in the class name, so "com.a" does not
        // match "com.ab.Foo". With packages "com.a" and "com.a.b", class "com.a.b.Foo" matches
        // both; the set is ordered by length only, so last() gives "com.a.b". Two matches of equal
        // length compare as equal, so only the first one added stays.
        for (String packageName : modulePackages) {
            if (className.contains(withTrailingDot(packageName))) {
                set.add(packageName);
            }
        }
        if (set.isEmpty()) {
            return "";
        }
        return ((TreeSet<String>)set).last();
    }

    /**
     * Same longest-package rule, but over the loaded info proxies, and it returns the module name
     * that proxy reports rather than the package.
     */
    private String findModuleName(String className) {
        if (className == null) {
            return "";
        }
        /*
         * 由于存在一个模块是另一个模块的集合，则该一个类所属的模块，是其包名对应的模块时，确保是包名长度最长的那个。
         */
        Map<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                if (str1.length() > str2.length()) {
                    return 1;
                } else if (str1.length() < str2.length()) {
                    return -1;
                }
                return 0;
            }
        });

        // Keyed by package length, so for two matching packages of equal length put keeps the
        // first key but takes the later proxy's module name.
        for (IHiModuleInfoProxy moduleInfoProxy : moduleInfoProxies) {
            if (className.contains(withTrailingDot(moduleInfoProxy.getModulePackage()))) {
                map.put(moduleInfoProxy.getModulePackage(), moduleInfoProxy.getModuleName());
            }
        }
        if (map.isEmpty()) {
            return "";
        }
        return ((TreeMap<String, String>)map).lastEntry().getValue();
    }

    /**
     * Adds the dot that separates a package from a class or subpackage name, used both for
     * matching and for building proxy class names.
     */
    private String withTrailingDot(String str) {
        if (str == null) {
            return null;
        }
        return str + ".";
    }

    /**
     * Frame 0 is this method and frame 1 the public helper in this class that called it, so frame
     * 2 is that helper's caller, whose class name picks the module. An empty result means no
     * module package matched.
     */
    private String getCurrentModuleName() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace.length > 1) {
            return findLongestModulePackage(stackTrace[2].getClassName());
        }
        return "";
    }

    /**
     * 根据源码堆栈获取模块名
     */
    protected String getCurrentModuleNameByStackTrace(StackTraceElement stackTrace) {
        // Here the caller chooses the frame, and the match runs against proxy packages, giving a
        // module name instead of a package.
        String className = stackTrace.getClassName();
        HiFrameworkLog.d(TAG,"getCurrentModuleNameByStackTrace className = " + className);
        return findModuleName(className);
    }

    /**
     * app初始化时，模块管理执行模块加载.
     */
    protected void loadModules() {
        HiFrameworkLog.d(TAG,"loadModules");
        Context context = getApplicationContext();
        List<IHiApplicationDelegate> appDelegates = new ArrayList<>();
        modulePackages = new ArrayList<>();
        appDelegateClassNames = new ArrayList<>();
        // Every asset at the assets root is a candidate; a listing failure is logged and treated
        // as no assets.
        String[] moduleAssetPaths = null;
        try {
            moduleAssetPaths = context.getResources().getAssets().list("");
        } catch (Exception e) {
            HiFrameworkLog.d(TAG,"load module appDelegete failed, " + e);
            e.printStackTrace();
        }
        if (moduleAssetPaths == null) {
            moduleAssetPaths = new String[0];
        }
        for (String moduleAssetPath : moduleAssetPaths) {
            // An asset named "com.x.mod.Hi" gives package "com.x.mod", whose classes
            // "com.x.mod.HiModuleInfo$$HiProxy" and "com.x.mod.HiApplicationDelegate$$HiProxy" are
            // then loaded. An empty prefix or a package seen before is skipped.
            if (moduleAssetPath.endsWith(".Hi")) {
                int lastDotIndex = moduleAssetPath.lastIndexOf(".Hi");
                String pack = moduleAssetPath.substring(0, lastDotIndex);
                if (!TextUtils.isEmpty(pack) && !modulePackages.contains(pack)) {
                    modulePackages.add(pack);
                    // The two proxies load independently: a missing info proxy still lets the
                    // delegate proxy register, and the reverse.
                    try {
                        IHiModuleInfoProxy moduleInfoProxy = (IHiModuleInfoProxy)Class.forName(
                            withTrailingDot(pack)+PROXY_MODULE_INFO_CLASS_NAME).newInstance();
                        moduleInfoProxies.add(moduleInfoProxy);
                    } catch (Exception e) {
                        HiFrameworkLog.d(TAG,"load module info proxy failed, " + e);
                        e.printStackTrace();
                    }
                    try {
                        IHiApplicationDelegateProxy appDelegateProxy =
                            (IHiApplicationDelegateProxy)Class.forName(
                                withTrailingDot(pack)+PROXY_APPLICATION_DELEGATE_CLASS_NAME).newInstance();
                        appDelegateClassNames.add(appDelegateProxy.getCanonicalName());
                    } catch (Exception e) {
                        HiFrameworkLog.d(TAG,"load module appDelegete proxy failed, " + e);
                        e.printStackTrace();
                    }
                }
            }
        }
        // The host app's own package is treated as a module too, unless an asset already named it;
        // when added here it comes after every asset package.
        String pack = context.getPackageName();
        if (!modulePackages.contains(pack)) {
            modulePackages.add(pack);
            try {
                IHiModuleInfoProxy moduleInfoProxy = (IHiModuleInfoProxy)Class.forName(
                    withTrailingDot(pack)+PROXY_MODULE_INFO_CLASS_NAME).newInstance();
                moduleInfoProxies.add(moduleInfoProxy);
            } catch (Exception e) {
                HiFrameworkLog.d(TAG,"load host module info proxy failed, " + e);
                e.printStackTrace();
            }
            try {
                IHiApplicationDelegateProxy appDelegateProxy =
                    (IHiApplicationDelegateProxy)Class.forName(
                        withTrailingDot(pack)+PROXY_APPLICATION_DELEGATE_CLASS_NAME).newInstance();
                appDelegateClassNames.add(appDelegateProxy.getCanonicalName());
            } catch (Exception e) {
                HiFrameworkLog.d(TAG,"load host appDelegete proxy failed, " + e);
                e.printStackTrace();
            }
        }
        // Delegates are created from the reported names with their no-argument constructors; a
        // class that fails is logged and left out, and the rest keep the order of
        // appDelegateClassNames.
        List<IHiApplicationDelegate> delegates = new ArrayList<>();
        for (String clsName : appDelegateClassNames) {
            try {
                IHiApplicationDelegate delegate = (IHiApplicationDelegate)Class.forName(clsName).newInstance();
                delegates.add(delegate);
            } catch (Exception e) {
                HiFrameworkLog.d(TAG,"load module appDelegete failed, " + e);
                e.printStackTrace();
            }
        }
        appDelegates.addAll(delegates);
        // Menus are loaded only after the dispatcher exists, as the last step of loading.
        dispatcher = new ModuleDispatcher(appDelegates);
        HiMenuManager.getInstance().loadMenus();
    }

    /**
     * contains uses equals, so registering the same delegate twice has no effect.
     */
    public void addMsgListener(IHiModuleMsgDelegate delegate) {
        if (!msgDelegates.contains(delegate)) {
            msgDelegates.add(delegate);
        }
    }

    /** 获取全部模块的基本信息 */
    protected List<HiModuleInfo> buildModuleInfoList() {
        // Builds one HiModuleInfo per info proxy in load order, setting only its menu list. Each
        // menu gets its position in the proxy's list as index, so the second entry gets 1, along
        // with the proxy's module name; a null menu list gives an empty list.
        List<HiModuleInfo> result = new ArrayList<>();
        for (IHiModuleInfoProxy proxy : moduleInfoProxies) {
            HiModuleInfo moduleInfo = new HiModuleInfo();
            List<HiMenu> hiMenuList = new ArrayList<>();
            List<MenuProxyInfo> menuProxyInfoList = proxy.getMenuProxyInfoList();
            if (menuProxyInfoList != null) {
                int size = menuProxyInfoList.size();
                for (int i = 0; i < size; i++) {
                    MenuProxyInfo menuProxyInfo = menuProxyInfoList.get(i);
                    HiMenu menu = new HiMenu(menuProxyInfo.menuNameKey,
                        menuProxyInfo.menuImageKey,
                        menuProxyInfo.menuTabImageKey, i, proxy.getModuleName());
                    hiMenuList.add(menu);
                }
            }
            moduleInfo.setHiMenuList(hiMenuList);
            result.add(moduleInfo);
        }
        return result;
    }

    protected ModuleDispatcher getDispatcher() {
        return dispatcher;
    }

    public void dispathMsgToModules(String msg) {
        // Forwards the same string to every registered delegate in registration order.
        for (IHiModuleMsgDelegate delegate : msgDelegates) {
            delegate.dispathMsgToModules(msg);
        }
    }

    public Context getApplicationContext() {
        return HiFrameworkApplication.getInstance().getApplicationContext();
    }

    /**
     * 获取当前模块的internal directory path.
     */
    public String getCurrentModuleDirectory(Context c) {
        // Builds <filesDir>/<module package>, for example files/com.x.mod; with no matching module
        // the name is empty and the path ends in a separator after filesDir. A regular file
        // already at that path makes it record error 100 under "frame" and return null.
        String currentModuleDirStr = getCurrentModuleName();
        String s = c.getFilesDir().getAbsolutePath() + File.separator + currentModuleDirStr;
        File file = new File(s);
        if (file.exists() && file.isFile()) {
            HiErrorManager.setLastError(ERROR_MODULE_NAME, ERROR_CODE, "has same file name");
            return null;
        }
        file.mkdirs();
        return s;
    }

    /**
     * 获取当前模块的External storage directory path.
     */
    public String getCurrentModuleExternalPrivateDirectory(Context c) {
        // Same rule as getCurrentModuleDirectory, rooted at the private external directory from
        // SdCardUtils.
        String currentModuleDirStr = getCurrentModuleName();
        String s =
            SdCardUtils.getSdCardPrivateDirPath(c) + File.separator + currentModuleDirStr;
        File file = new File(s);
        if (file.exists() && file.isFile()) {
            HiErrorManager.setLastError(ERROR_MODULE_NAME, ERROR_CODE, "has same file name");
            return null;
        }
        file.mkdirs();
        return s;
    }

    /**
     * 获取当前模块的External storage public directory path.
     */
    public String getCurrentModuleExternalPublicDirectory(Context c) {
        // Rooted at the external base directory with the app package as an extra level: base/<app
        // package>/<module package>.
        String currentModuleDirStr = getCurrentModuleName();
        String s =
            SdCardUtils.getSDCardBaseDir() + File.separator + c.getPackageName() + File.separator
                + currentModuleDirStr;
        File file = new File(s);
        if (file.exists() && file.isFile()) {
            HiErrorManager.setLastError(ERROR_MODULE_NAME, ERROR_CODE, "has same file name");
            return null;
        }
        file.mkdirs();
        return s;
    }

    /**
     * 获取当前模块存储的SharedPreferences缓存
     */
    public SharedPreferences getCurrentModuleSharePreference(Context c) {
        // Falls back to the app package name when the caller matches no module, so each module
        // gets its own preferences file and unmatched callers share one.
        String currentModuleDirStr = getCurrentModuleName();
        if (currentModuleDirStr == null || currentModuleDirStr.length() == 0) {
            currentModuleDirStr = c.getPackageName();
        }
        return c.getSharedPreferences(currentModuleDirStr, Context.MODE_PRIVATE);
    }

    /** 根据提供的接口类，返回一个该类接口的实现类的new实例 */
    public <T> T getNewObjectWithInterface(Class<T> cls) {
        // Returns the first implementation in cached class order, or null when none is found.
        List<T> list = getNewObjectsWithInterface(cls);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /** 根据提供的接口类，返回一个所有该类接口的实现类的new实例集合 */
    public <T> List<T> getNewObjectsWithInterface(final Class<T> cls) {
        HiFrameworkLog.d(TAG,"getNewObjectsWithInterface: " + cls.getSimpleName());
        Context context = HiFrameworkApplication.getInstance().getApplicationContext();
        List<T> list = new ArrayList<>();
        try {
            // The class list is fetched from MultiDexHelper for the known module packages; a null
            // result is not stored, so the next call tries again.
            if (cachedClasses == null) {
                cachedClasses = MultiDexHelper.getModuleClasses(context, modulePackages);
                if (cachedClasses == null) {
                    return list;
                }
            }
            for (int i = 0; i < cachedClasses.size(); i++) {
                Class candidate = cachedClasses.get(i);
                // Keeps only concrete classes that implement or extend cls, excluding cls itself;
                // each match is created anew with its no-argument constructor on every call.
                if (cls.isAssignableFrom(candidate) && !cls.equals(candidate) && !candidate.isInterface()
                    && !Modifier.isAbstract(candidate.getModifiers())) {
                    HiFrameworkLog.d(TAG,"find class: " + candidate.getSimpleName());
                    list.add((T)candidate.newInstance());
                }
            }
        } catch (Exception e) {
            // Any failure, including a single instantiation, ends the scan and the objects made so
            // far are returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 接受remote 通知，交给模块分发
     */
    public void receiveRemoteNotification(final boolean isRunning,
        final Map<String, String> message) {
        if (dispatcher == null) {
            return;
        }
        dispatcher.receiveRemoteNotification(isRunning, message);
    }

    private static final String TAG = "c-hi-framework";

    /**
     * Suffixes added to a module package plus a dot to name its generated proxy classes.
     */
    private static final String PROXY_MODULE_INFO_CLASS_NAME = "HiModuleInfo$$HiProxy";

    private static final String PROXY_APPLICATION_DELEGATE_CLASS_NAME =
        "HiApplicationDelegate$$HiProxy";

    /**
     * Module name and code recorded with HiErrorManager when a module directory path is taken by a
     * file.
     */
    private static final String ERROR_MODULE_NAME = "frame";

    private static final int ERROR_CODE = 100;

    /**
     * An unregistered delegate is ignored.
     */
    public void remvoeMsgListener(IHiModuleMsgDelegate delegate) {
        if (msgDelegates.contains(delegate)) {
            msgDelegates.remove(delegate);
        }
    }
}
