package hik.business.ga.hpsclient.jni;

/**
 * What a player registers with GA_HPSClient.getSessionhandle to receive its session's stream.
 */
public interface GA_HPSClientDelegate {

    void hpsClientDelegate(int port, int dataType, byte[] data, int dataLen);

    void hpsClientDelegateError(int port, int msgType);
}
