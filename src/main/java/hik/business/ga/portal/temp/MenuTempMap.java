/*
 * Holds a fixed, process-wide table of home menu entries keyed by menu code, built once in the
 * static block when the class is first used, and answers lookups on it. Each entry bundles a
 * label, its code, the shared component name, a web app name, two flags and a drawable id. The
 * code-keyed getters return "", false or -1 for unknown codes, while getMenuTempBean scans the
 * entries by web app name and returns null on no match. Some labels come from string resources
 * through AppUtil.getContext(), so that context must be ready before the class is first touched.
 */
package hik.business.ga.portal.temp;

import hik.business.ga.common.bean.MenuTempConstants;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.portal.R;

import java.util.HashMap;
import java.util.Map;

public class MenuTempMap {

    /**
     * A package-private static HashMap filled only by the static block below. Its iteration order
     * is unspecified, which decides the result of getMenuTempBean if two entries ever share a web
     * app name.
     */
    static Map<String, MenuTempBean> tempMap = new HashMap<>();

    static {
        // Labels passed as literals, like this one, stay the same in every locale, unlike the
        // entries read from string resources. This entry reuses the realplay drawable.
        MenuTempBean tempMSG = new MenuTempBean("消息", 
                MenuTempConstants.MENU_MSG_CODE, 
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_MSG_NAME, 
                true, false, R.drawable.ga_portal_home_grid_icon_video_realplay);
        // The map key is the same code constant given to the constructor. Keeping the two
        // identical is what lets the code-keyed getters find the entry.
        tempMap.put(MenuTempConstants.MENU_MSG_CODE, tempMSG);


        MenuTempBean tempRealplay = new MenuTempBean("实时预览",
                MenuTempConstants.MENU_REALPLAY_CODE, 
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_REALPLAY_NAME, 
                true, false, R.drawable.ga_portal_home_grid_icon_video_realplay);
        tempMap.put(MenuTempConstants.MENU_REALPLAY_CODE, tempRealplay);
        
        MenuTempBean tempPlayback = new MenuTempBean("录像回放",
                MenuTempConstants.MENU_PLAYBACK_CODE, 
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_PLAYBACK_NAME, 
                true, false, R.drawable.ga_portal_home_grid_icon_video_playback);
        tempMap.put(MenuTempConstants.MENU_PLAYBACK_CODE, tempPlayback);
        
        // The string is resolved at class load in the locale active at that moment, and it is not
        // refreshed if the language changes later in the process.
        MenuTempBean tempFaceDet = new MenuTempBean(AppUtil.getContext().getResources().getString(R.string.ga_portal_home_grid_icon_face_detect),
                MenuTempConstants.MENU_FACEDET_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_FACEDET_NAME,
                true, true, R.drawable.ga_portal_home_grid_icon_face);
        tempMap.put(MenuTempConstants.MENU_FACEDET_CODE, tempFaceDet);
        
        MenuTempBean tempFaceCom = new MenuTempBean(AppUtil.getContext().getResources().getString(R.string.ga_portal_home_grid_icon_face_compare),
                MenuTempConstants.MENU_FACECOM_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_FACECOM_NAME,
                true,true, R.drawable.ga_portal_home_grid_icon_face_compare);
        tempMap.put(MenuTempConstants.MENU_FACECOM_CODE, tempFaceCom);
        
        MenuTempBean tempFaceSearch = new MenuTempBean("身份查询",
                MenuTempConstants.MENU_FACESEA_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_FACESEA_NAME,
                true,false, R.drawable.ga_portal_home_grid_icon_man_handle);
        tempMap.put(MenuTempConstants.MENU_FACESEA_CODE, tempFaceSearch);
        
        MenuTempBean tempFileManager = new MenuTempBean("文件管理",
                MenuTempConstants.MENU_FILE_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_FILE_NAME,
                true,false, R.drawable.ga_portal_home_grid_icon_net_control);
        tempMap.put(MenuTempConstants.MENU_FILE_CODE, tempFileManager);
        
        MenuTempBean tempVideoBack = new MenuTempBean(AppUtil.getContext().getResources().getString(R.string.ga_portal_home_grid_icon_videoback),
                MenuTempConstants.MENU_VIDEOBACK_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_VIDEOBACK_NAME,
                true,true, R.drawable.ga_portal_home_grid_icon_video_uploadback);
        tempMap.put(MenuTempConstants.MENU_VIDEOBACK_CODE, tempVideoBack);
        
        // The first seven entries pass true as the first boolean; this one and the four after it
        // pass false. Whatever that flag controls, these last five differ from the first seven on
        // it.
        MenuTempBean tempMapMenu = new MenuTempBean(AppUtil.getContext().getResources().getString(R.string.ga_portal_home_grid_icon_map),
                MenuTempConstants.MENU_MAP_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_MAP_NAME,
                false,true, R.drawable.ga_portal_home_grid_icon_map);
        tempMap.put(MenuTempConstants.MENU_MAP_CODE, tempMapMenu);
        
        MenuTempBean tempOmoa = new MenuTempBean("一机一档",
                MenuTempConstants.MENU_OMOA_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_OMOA_NAME,
                false,true, R.drawable.ga_portal_home_grid_icon_remote_opendor);
        tempMap.put(MenuTempConstants.MENU_OMOA_CODE, tempOmoa);


        MenuTempBean tempVehicle = new MenuTempBean(AppUtil.getContext().getString(R.string.ga_portal_menu_vehicle_search),
                MenuTempConstants.MENU_VEHICLE_CODE,
                MenuTempConstants.COMPONENT_NAME,
                MenuTempConstants.MENU_VEHICLE_NAME,
                false, true, R.drawable.ga_portal_home_grid_icon_car_num);
        tempMap.put(MenuTempConstants.MENU_VEHICLE_CODE, tempVehicle);

        MenuTempBean tempVehicleSearchVehicle =
                new MenuTempBean(AppUtil.getContext().getString(R.string.ga_portal_menu_search_by_vehicle),
                        MenuTempConstants.MENU_VEHICLE_SEARCH_VEHICLE_CODE,
                        MenuTempConstants.COMPONENT_NAME,
                        MenuTempConstants.MENU_VEHICLE_SEARCH_VEHICLE_NAME,
                        false,true, R.drawable.ga_portal_home_grid_icon_car_search);
        tempMap.put(MenuTempConstants.MENU_VEHICLE_SEARCH_VEHICLE_CODE, tempVehicleSearchVehicle);

        MenuTempBean tempVehicleExecuteControl =
                new MenuTempBean(AppUtil.getContext().getString(R.string.ga_portal_vehicle_arming),
                        MenuTempConstants.MENU_VEHICLE_EXECUTE_CONTROL_CODE,
                        MenuTempConstants.COMPONENT_NAME,
                        MenuTempConstants.MENU_VEHICLE_EXECUTE_CONTROL_NAME,
                        false,true, R.drawable.ga_portal_home_grid_icon_car_control);
        tempMap.put(MenuTempConstants.MENU_VEHICLE_EXECUTE_CONTROL_CODE, tempVehicleExecuteControl);
    }

    /**
     * An unknown code yields an empty string, not null or an exception, so callers test with
     * isEmpty rather than a null check.
     */
    public static String getWebAppName(String code){
        MenuTempBean tempBean = tempMap.get(code);
        return tempBean == null ? "" : tempBean.webAppName;
    }

    public static String getAppName(String code){
        MenuTempBean tempBean = tempMap.get(code);
        return tempBean == null ? "" : tempBean.appName;
    }

    /**
     * An unknown code returns false, the same as a known entry whose flag is false, so the result
     * alone cannot tell the two apart.
     */
    public static boolean isFromNative(String code){
        MenuTempBean tempBean = tempMap.get(code);
        return tempBean == null ? false : tempBean.isFromLocal;
    }

    public static boolean isInGrid(String code){
        MenuTempBean tempBean = tempMap.get(code);
        return tempBean == null ? false : tempBean.isInGrid;
    }

    /**
     * A linear scan over every entry, comparing each bean's webAppName with the argument. A null
     * argument simply matches nothing because equals is called on the bean's field.
     */
    public static MenuTempBean getMenuTempBean(String webAppName){
        for(String key : tempMap.keySet()){
            MenuTempBean tempBean = tempMap.get(key);
            if(tempBean.webAppName.equals(webAppName)){
                return tempBean;
            }
        }

        // No match returns null here, unlike the code-keyed getters, so callers must null-check
        // before using the bean.
        return null;
    }

    /**
     * -1 marks an unknown code. Callers have to test for it before handing the value to anything
     * that expects a drawable resource id.
     */
    public static int getAppIcon(String code){
        MenuTempBean tempBean = tempMap.get(code);
        return tempBean == null ? -1 : tempBean.drawableId;
    }
}
