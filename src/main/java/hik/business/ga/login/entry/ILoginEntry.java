/*
 * Exposes the saved login state to other modules: the last logged-in user, the token and the saved
 * menus. LoginEntry reads all of them through LoginModel.
 */
package hik.business.ga.login.entry;

import hik.business.ga.login.entry.bean.MenuResponseBean;

import java.util.List;

/**
 * 登录模块入口：当前登录用户、token和菜单.
 */
public interface ILoginEntry {

    UserInfo getUserInfo();

    String getToken();

    List<MenuResponseBean> getMenu();

    /** 当前登录用户. */
    interface UserInfo {
        String getUserId();
    }
}
