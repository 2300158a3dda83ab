/*
 * Plain field holder for one frame sent by the push service.
 */
package hik.business.ga.message.push.bean;

/**
 * 推送服务发来的消息：Code为-1时是报警（Message），否则是认证的答复.
 */
public class ReceiveMessage {
    public int Code;
    public String Describe;
    public int Seq;
    public MessagePush Message;
}
