/*
 * Finds the device's own IPv4 address.
 */
package hik.business.ga.common.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 系统信息.
 */
public class SystemUtil {

    /** 本机第一个非回环的IPv4地址，没有时为"127.0.0.1". */
    public static String getPhoneIp() {
        try {
            // Interfaces and addresses are walked in the order the system lists them and the first
            // non-loopback IPv4 address wins, so with several active networks the result depends
            // on that order.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces falls back to the loopback text instead of
            // propagating.
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
