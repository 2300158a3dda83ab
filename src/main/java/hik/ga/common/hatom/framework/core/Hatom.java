/*
 * Static entry point. webApp returns one shared WebApps, which reads a web app's manifest.json
 * from a storage directory or from assets and maps it onto a WebAppEntry with Gson.
 */
package hik.ga.common.hatom.framework.core;

import com.google.gson.Gson;

import hik.common.hi.framework.manager.HiFrameworkApplication;
import hik.ga.common.hatom.framework.entity.WebAppEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Hatom框架入口.
 */
public class Hatom {

    private static final WebApps WEB_APPS = new WebApps();

    public static WebApps webApp() {
        return WEB_APPS;
    }

    /** web应用：每个应用一个目录，含index.html和描述文件manifest.json. */
    public static class WebApps {

        public static final String MANIFEST = "manifest.json";

        /** 存储上目录path中的web应用，没有描述文件时为null. */
        public WebAppEntry getWebAppEntryFromSD(String path) {
            // A missing manifest or a read error gives null. Only IOException is caught, so a
            // malformed manifest makes Gson throw instead.
            try (InputStream in = new FileInputStream(new File(path, MANIFEST))) {
                return read(in);
            } catch (IOException e) {
                return null;
            }
        }

        /** assets中名为name的web应用，没有描述文件时为null. */
        public WebAppEntry getWebAppEntryFromAssets(String name) {
            // Asset paths are relative, so name "demo" opens demo/manifest.json. This needs
            // HiFrameworkApplication.onCreate to have run.
            try (InputStream in = HiFrameworkApplication.getInstance().getAssets().open(name + File.separator + MANIFEST)) {
                return read(in);
            } catch (IOException e) {
                return null;
            }
        }

        private static WebAppEntry read(InputStream in) {
            return new Gson().fromJson(new InputStreamReader(in), WebAppEntry.class);
        }
    }
}
