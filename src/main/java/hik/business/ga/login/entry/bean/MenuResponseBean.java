/*
 * One entry of the user's menu list, stored by LoginModel as JSON.
 */
package hik.business.ga.login.entry.bean;

/**
 * 用户的一个菜单.
 */
public class MenuResponseBean {
    public String menuCode;
    public String menuName;
}
