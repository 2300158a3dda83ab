/*
 * Validates vehicle plate strings against a fixed pattern.
 */
package hik.business.ga.common.utils;

import java.util.regex.Pattern;

/**
 * 车牌校验.
 */
public class PlateUtil {

    /** 省份简称 + 发证机关字母 + 5位（新能源6位）字母数字，末位可为挂学警港澳. */
    private static final Pattern PLATE = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-HJ-NP-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]$");

    public static boolean isVehiclePlate(String plate) {
        return plate != null && PLATE.matcher(plate).matches();
    }
}
