/*
 * Plain holder for one MAC address range and its PN, filled through setters; no value is checked,
 * so anything given, including null, is kept as is.
 */
package com.cylalix.adiplugins;

/**
 * btdevice.xml 中的一段蓝牙MAC地址范围及其设备PN号.
 */
class BtAddressBean {

    /**
     * 设备PN号(device节点的type属性)
     */
    private String pn;

    /**
     * 地址范围下限, 不带冒号的16进制
     */
    private String from;

    /**
     * 地址范围上限, 不带冒号的16进制
     */
    private String to;

    BtAddressBean() {
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
