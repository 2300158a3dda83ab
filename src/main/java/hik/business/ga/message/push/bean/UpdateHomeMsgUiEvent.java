/*
 * Plain event object with public fields and no behavior.
 */
package hik.business.ga.message.push.bean;

import java.util.List;

/**
 * 消息列表刷新后通知首页：消息类型编码和刷新到的消息id.
 */
public class UpdateHomeMsgUiEvent {
    public int noticeType;
    public List<String> eventIds;
}
