/*
 * String pairs matching a platform menu code to the plugin name used for it, plus a component
 * name. Most pairs are identical, but the three vehicle entries differ, so code needing a plugin
 * name must use the NAME constant rather than reuse the code.
 */
package hik.business.ga.common.bean;

/**
 * 菜单编码（平台返回的menuCode）和对应web插件名.
 */
public class MenuTempConstants {

    public static final String COMPONENT_NAME = "bmobile";

    public static final String MENU_MSG_CODE = "message";
    public static final String MENU_MSG_NAME = "message";

    public static final String MENU_REALPLAY_CODE = "realplay";
    public static final String MENU_REALPLAY_NAME = "realplay";

    public static final String MENU_PLAYBACK_CODE = "playback";
    public static final String MENU_PLAYBACK_NAME = "playback";

    public static final String MENU_FACEDET_CODE = "facedetect";
    public static final String MENU_FACEDET_NAME = "facedetect";

    public static final String MENU_FACECOM_CODE = "facecompare";
    public static final String MENU_FACECOM_NAME = "facecompare";

    public static final String MENU_FACESEA_CODE = "facesearch";
    public static final String MENU_FACESEA_NAME = "facesearch";

    public static final String MENU_FILE_CODE = "file";
    public static final String MENU_FILE_NAME = "file";

    public static final String MENU_VIDEOBACK_CODE = "videoback";
    public static final String MENU_VIDEOBACK_NAME = "videoback";

    public static final String MENU_MAP_CODE = "map";
    public static final String MENU_MAP_NAME = "map";

    public static final String MENU_OMOA_CODE = "omoa";
    public static final String MENU_OMOA_NAME = "omoa";

    /**
     * Code "vehicle" maps to plugin "ivehicle".
     */
    public static final String MENU_VEHICLE_CODE = "vehicle";
    public static final String MENU_VEHICLE_NAME = "ivehicle";

    /**
     * The suffix changes too: "vehiclesearch" versus "ivehicle_search".
     */
    public static final String MENU_VEHICLE_SEARCH_VEHICLE_CODE = "vehiclesearch";
    public static final String MENU_VEHICLE_SEARCH_VEHICLE_NAME = "ivehicle_search";

    /**
     * Code "vehiclecontrol" maps to "ivehicle_control".
     */
    public static final String MENU_VEHICLE_EXECUTE_CONTROL_CODE = "vehiclecontrol";
    public static final String MENU_VEHICLE_EXECUTE_CONTROL_NAME = "ivehicle_control";
}
