/*
 * Exposes, as a string, which class implements a module's application delegate.
 */
package hik.common.hi.framework.modulecompiler.proxy;

/**
 * 模块Application代理的代理，类名固定为 "&lt;模块包名&gt;.HiApplicationDelegate$$HiProxy"，
 * 返回该模块IHiApplicationDelegate实现类的全名.
 */
public interface IHiApplicationDelegateProxy {

    String getCanonicalName();
}
