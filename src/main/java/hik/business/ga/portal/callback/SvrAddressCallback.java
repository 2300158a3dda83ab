/*
 * Result callback for a service address lookup: the list of addresses on success, otherwise an
 * error code and its description.
 */
package hik.business.ga.portal.callback;

import hik.business.ga.portal.bean.MpsAddressInfo;

import java.util.List;

public interface SvrAddressCallback {

    void onSuccess(List<MpsAddressInfo> mpsAddressInfoList);

    void onError(String errorCode, String errorDescription);
}
