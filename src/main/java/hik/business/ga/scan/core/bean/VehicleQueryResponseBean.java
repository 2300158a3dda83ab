/*
 * Response body of the vehicle query: one Deployment per deployment, each with a name plus type
 * and reason codes.
 */
package hik.business.ga.scan.core.bean;

import java.util.List;

/**
 * 车辆布控查询结果：车辆所在的布控，没有布控时为空.
 */
public class VehicleQueryResponseBean {
    public List<Deployment> list;

    public static class Deployment {
        public String deployName;
        /** 布控类型编码（字典balarm.deploy_type） */
        public String deployType;
        /** 布控原因编码（字典balarm.ivehicle_surveillance_reason） */
        public String deployReason;
    }
}
