/*
 * Finds the classes under the given package names by asking the class loader for each package path
 * as a resource. A directory URL is walked recursively, and a jar URL has its entries filtered by
 * path prefix; both feed one duplicate-free list of names. The classes are then loaded in the
 * order found, and any scan or load failure is logged and skipped, so the result can be partial. A
 * null package list gives an empty result.
 */
package hik.common.hi.framework.manager;

import android.content.Context;

import hik.common.hi.framework.module.utils.HiFrameworkLog;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 列出各模块包下的类。应用的类在类路径上（目录或jar），按包名逐个列出并加载（不初始化）.
 */
public class MultiDexHelper {

    private static final String CLASS_SUFFIX = ".class";

    public static List<Class> getModuleClasses(Context context, List<String> packages) {
        List<Class> classes = new ArrayList<>();
        if (packages == null) {
            return classes;
        }
        ClassLoader loader = MultiDexHelper.class.getClassLoader();
        List<String> names = new ArrayList<>();
        for (String pack : packages) {
            String path = pack.replace('.', '/');
            try {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        // The URL path is percent-encoded, so it is decoded before use as a file
                        // path; otherwise a space would stay as %20.
                        listDir(new File(URLDecoder.decode(url.getPath(), "UTF-8")), pack, names);
                    } else if ("jar".equals(url.getProtocol())) {
                        listJar(((JarURLConnection) url.openConnection()).getJarFile(), path, names);
                    }
                }
            } catch (Exception e) {
                HiFrameworkLog.d("c-hi-framework", "scan package failed, " + e);
            }
        }
        for (String name : names) {
            try {
                // Passing false leaves static initializers unrun. Throwable is caught because
                // linkage errors such as NoClassDefFoundError are not Exceptions.
                classes.add(Class.forName(name, false, loader));
            } catch (Throwable e) {
                HiFrameworkLog.d("c-hi-framework", "load class failed, " + name + " " + e);
            }
        }
        return classes;
    }

    private static void listDir(File dir, String pack, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Subdirectories are subpackages, named by appending the directory name to the
                // package.
                listDir(file, pack + "." + name, names);
            } else if (name.endsWith(CLASS_SUFFIX)) {
                addName(pack + "." + name.substring(0, name.length() - CLASS_SUFFIX.length()), names);
            }
        }
    }

    private static void listJar(JarFile jar, String path, List<String> names) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // The trailing slash keeps package a.b from also matching a/bc. Subpackages still
            // match, so a/b/c/D.class becomes a.b.c.D, and nested classes such as Outer$Inner are
            // listed too.
            if (name.startsWith(path + "/") && name.endsWith(CLASS_SUFFIX)) {
                addName(name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.'), names);
            }
        }
    }

    /** 一个类可能同时在几个模块包下（嵌套的模块包），只列一次. */
    private static void addName(String name, List<String> names) {
        if (!names.contains(name)) {
            names.add(name);
        }
    }
}
