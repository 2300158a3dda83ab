package hik.business.ga.hpsclient.jni;

/**
 * Callbacks from the native stream client, per session (port).
 */
public interface GA_HPSClientCallback {

    /** dataType: GA_HPSClient.DATATYPE_HEADER or DATATYPE_STREAM */
    void onHPSClientDataCallback(int port, int dataType, byte[] data, int dataLen);

    void onHPSClientMsgCallback(int port, int msgType);
}
