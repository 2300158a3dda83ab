/*
 * Loads a two-level JSON dictionary from assets into a static map, keyed first by dictionary name
 * ("nation" or "region") and then by code, and looks names up with a localized fallback. init and
 * lookup are both synchronized on the class, so a lookup waits for a load that is running.
 */
package com.dalsabex.mobile.face.common.util;

import android.content.Context;

import com.dalsabex.mobile.face.common.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 民族和省市的编码字典（assets/ga_face_dict.json），模块启动时init读入.
 */
public class DataDictUtils {

    private static final String DICT_FILE = "ga_face_dict.json";

    /**
     * Empty until init succeeds, so earlier lookups return the unknown text.
     */
    private static Map<String, Map<String, String>> sDict = new HashMap<>();

    public static synchronized void init(Context context) {
        try (InputStreamReader in = new InputStreamReader(context.getAssets().open(DICT_FILE), "UTF-8")) {
            sDict = new Gson().fromJson(in, new TypeToken<Map<String, Map<String, String>>>() { }.getType());
        } catch (IOException e) {
            // A failed read leaves the previous map in place.
            e.printStackTrace();
        }
    }

    /** 民族名，未知编码为"未知". */
    public static String getNationSync(Context context, String code) {
        return lookup(context, "nation", code);
    }

    /** 省或市名，未知编码为"未知". */
    public static String getProvinceOrCitySync(Context context, String code) {
        return lookup(context, "region", code);
    }

    private static synchronized String lookup(Context context, String dict, String code) {
        Map<String, String> names = sDict.get(dict);
        // A missing dictionary, a null code or an unknown code all give null here and fall through
        // to the unknown string.
        String name = names == null || code == null ? null : names.get(code);
        return name != null ? name : context.getString(R.string.ga_face_search_unknown);
    }
}
