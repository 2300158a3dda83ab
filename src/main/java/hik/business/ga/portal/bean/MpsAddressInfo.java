/*
 * Service address with every part, the port included, kept as text.
 */
package hik.business.ga.portal.bean;

/**
 * 平台服务地址.
 */
public class MpsAddressInfo {
    public String netprotocol;
    public String ip;
    public String port;
}
