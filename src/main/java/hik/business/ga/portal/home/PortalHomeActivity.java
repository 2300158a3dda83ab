/*
 * Portal home screen. It shows the logged-in user's menus, taken from the login module, in a grid
 * and routes taps to the message list, the map plugin or a web-app plugin. Fixed buttons open
 * vehicle lookup, version info, password change and login settings, or log out. Each creation also
 * starts dictionary loading in PortalEntry and the push service connection in PushPresenter, so
 * both are started again whenever this activity is recreated.
 */
package hik.business.ga.portal.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.map.entry.IMapEntry;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.bean.MenuTempConstants;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.login.entry.ILoginEntry;
import hik.business.ga.login.entry.bean.MenuResponseBean;
import hik.business.ga.login.entry.callback.LogoutCallback;
import hik.business.ga.login.implement.LoginEntry;
import hik.business.ga.login.modify.ModifyPwdActivity;
import hik.business.ga.message.push.PushPresenter;
import hik.business.ga.portal.R;
import hik.business.ga.portal.implement.PortalEntry;
import hik.business.ga.portal.setting.views.activity.LoginSettingActivity;
import hik.business.ga.portal.setting.views.activity.VersionInfoActivity;
import hik.business.ga.portal.temp.MenuTempMap;
import hik.business.ga.scan.core.view.ManualInputVehicleActivity;
import hik.business.ga.webapp.entry.IWebAppEntry;

import java.util.HashMap;
import java.util.List;

/**
 * 门户首页：登录用户的菜单宫格，以及设置（版本信息、修改密码、登录设置、退出登录）.
 */
public class PortalHomeActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * MessageActivity is opened by its class name, so this string must stay equal to that class's
     * full name.
     */
    private static final String MESSAGE_ACTIVITY = "hik.business.ga.message.list.view.activity.MessageActivity";

    /**
     * One PortalEntry serves both the dictionary loading and the plugin path lookups for this
     * screen.
     */
    private final PortalEntry mPortalEntry = new PortalEntry();

    private List<MenuResponseBean> mMenus;

    @Override
    protected int getLayoutId() {
        return R.layout.ga_portal_activity_home;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTitleText(getString(R.string.ga_portal_home_title));
        // The menu list is fetched once; both the grid adapter and the click handler index into
        // it, so its order sets the grid positions.
        mMenus = RouteManager.getInstance().getEntry(ILoginEntry.class).getMenu();
        GridView grid = findViewById(R.id.ga_portal_menu_grid);
        grid.setAdapter(new MenuAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight to mMenus, because MenuAdapter shows that list
                // in the same order.
                openMenu(mMenus.get(position).menuCode);
            }
        });
        findViewById(R.id.ga_portal_vehicle_inquiry).setOnClickListener(this);
        findViewById(R.id.ga_portal_version_info).setOnClickListener(this);
        findViewById(R.id.ga_portal_change_pwd).setOnClickListener(this);
        findViewById(R.id.ga_portal_login_setting).setOnClickListener(this);
        findViewById(R.id.ga_portal_logout).setOnClickListener(this);
        mPortalEntry.loadDictionaries();
        PushPresenter.getInstance().connectMps();
    }

    /** 打开菜单对应的模块：消息、地图（预览回放也从地图选择监控点）、web插件. */
    private void openMenu(String code) {
        // The web-app name is looked up once before branching, because both plugin branches pass
        // it on.
        String webAppName = MenuTempMap.getWebAppName(code);
        // The message code is tested first, so it opens the native list even if a web-app name is
        // also mapped to it.
        if (MenuTempConstants.MENU_MSG_CODE.equals(code)) {
            startActivity(new Intent().setClassName(this, MESSAGE_ACTIVITY));
        } else if (MenuTempConstants.MENU_MAP_CODE.equals(code) || MenuTempConstants.MENU_REALPLAY_CODE.equals(code)
                || MenuTempConstants.MENU_PLAYBACK_CODE.equals(code)) {
            // Map, live view and playback menus all open the map plugin; each passes 0 and an
            // empty parameter map.
            RouteManager.getInstance().getEntry(IMapEntry.class).gotoDownloadPlugin(this, webAppName,
                    mPortalEntry.getDownloadedPluginPath(webAppName), 0, new HashMap<String, String>());
        } else if (!webAppName.isEmpty() && !MenuTempMap.isFromNative(code)) {
            RouteManager.getInstance().getEntry(IWebAppEntry.class).gotoDownloadPlugin(this, webAppName,
                    mPortalEntry.getDownloadedPluginPath(webAppName), 0, new HashMap<String, String>());
        } else {
            // Any other code, such as a native menu with no handler here, only shows a toast.
            ToastUtil.showToast(this, getString(R.string.ga_portal_menu_not_supported));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ga_portal_vehicle_inquiry) {
            startActivity(new Intent(this, ManualInputVehicleActivity.class));
        } else if (id == R.id.ga_portal_version_info) {
            startActivity(new Intent(this, VersionInfoActivity.class));
        } else if (id == R.id.ga_portal_change_pwd) {
            ModifyPwdActivity.launch(this);
        } else if (id == R.id.ga_portal_login_setting) {
            startActivity(new Intent(this, LoginSettingActivity.class));
        } else if (id == R.id.ga_portal_logout) {
            // Both logout callbacks are empty, so what follows a logout is left to LoginEntry.
            new LoginEntry().logout(this, new LogoutCallback() {
                @Override
                public void success() {
                }

                @Override
                public void failure(String msg) {
                }
            });
        }
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMenus.size();
        }

        @Override
        public MenuResponseBean getItem(int position) {
            return mMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and its name and icon are overwritten on every bind.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.ga_portal_item_menu, parent, false);
            String code = getItem(position).menuCode;
            // MenuTempMap's local name is preferred; an empty string falls back to the menuName
            // the server sent.
            String name = MenuTempMap.getAppName(code);
            ((TextView) view.findViewById(R.id.ga_portal_menu_name)).setText(name.isEmpty() ? getItem(position).menuName : name);
            // -1 means MenuTempMap has no icon for the code, so the default grid icon is shown.
            int icon = MenuTempMap.getAppIcon(code);
            ((ImageView) view.findViewById(R.id.ga_portal_menu_icon)).setImageResource(icon == -1 ? R.drawable.ga_portal_home_grid_icon_net_control : icon);
            return view;
        }
    }
}
