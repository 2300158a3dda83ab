/*
 * Has a single callback, which receives each message as a plain string.
 */
package hik.common.hi.framework.module.interfaces;

/**
 * 模块间消息的接收者，由HiModuleManager.dispathMsgToModules分发.
 */
public interface IHiModuleMsgDelegate {

    void dispathMsgToModules(String msg);
}
