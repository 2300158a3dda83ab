/*
 * Generic envelope filled from JSON. BaseNetCallback branches on code and passes data on.
 */
package hik.business.ga.common.bean;

/**
 * 平台接口的统一返回：code为"0"表示成功，data为业务数据.
 */
public class BaseResponseBean<T> {
    public String code;
    public String msg;
    public T data;
}
