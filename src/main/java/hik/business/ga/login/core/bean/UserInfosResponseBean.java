/*
 * Carries the platform's user-info list. An entry can be saved by LoginModel as the last logged-in
 * user and read through ILoginEntry.UserInfo, whose only method returns the user id.
 */
package hik.business.ga.login.core.bean;

import hik.business.ga.login.entry.ILoginEntry;

import java.util.List;

/**
 * 用户信息列表.
 */
public class UserInfosResponseBean {
    public List<UserInfo> list;

    public static class UserInfo implements ILoginEntry.UserInfo {
        public String userId;
        public String userName;
        public String personName;

        @Override
        public String getUserId() {
            return userId;
        }
    }
}
