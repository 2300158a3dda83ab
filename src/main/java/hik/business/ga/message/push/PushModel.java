/*
 * Singleton that builds outgoing messages for the push service and keeps received alarm pushes
 * grouped by component id. getSendMessage fills all five fields of SendMessage, while
 * getConfirmMessage sets only Type and Seq and leaves the rest null. putMessage is synchronized,
 * so pushes arriving on different threads for the same component append to one shared list.
 */
package hik.business.ga.message.push;

import hik.business.ga.message.push.bean.MessagePush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送协议的消息，以及收到的报警（按组件）.
 */
public class PushModel {

    /**
     * getSendMessage does not set this type itself; its caller passes the type in.
     */
    public static final int TYPE_AUTH = 1;

    public static final int TYPE_CONFIRM = 2;

    private static final PushModel INSTANCE = new PushModel();

    private final Map<String, List<MessagePush>> messages = new HashMap<>();

    public static PushModel getInstance() {
        return INSTANCE;
    }

    /** 发给推送服务的消息. */
    public static class SendMessage {
        public int Type;
        public int Seq;
        public String UserId;
        public String[] ComponentIds;
        public String Token;
    }

    /** 认证（type 1）：用户、订阅的组件和token. */
    public SendMessage getSendMessage(int type, int seq, String userId, String[] componentIds, String token) {
        SendMessage message = new SendMessage();
        message.Type = type;
        message.Seq = seq;
        message.UserId = userId;
        message.ComponentIds = componentIds;
        message.Token = token;
        return message;
    }

    /** 确认收到报警seq. */
    public SendMessage getConfirmMessage(int seq) {
        SendMessage message = new SendMessage();
        message.Type = TYPE_CONFIRM;
        message.Seq = seq;
        return message;
    }

    public synchronized void putMessage(String componentId, MessagePush messagePush) {
        // The first push for a component creates that component's list; later pushes append in
        // arrival order, and duplicates are kept.
        List<MessagePush> list = messages.get(componentId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(componentId, list);
        }
        list.add(messagePush);
    }
}
