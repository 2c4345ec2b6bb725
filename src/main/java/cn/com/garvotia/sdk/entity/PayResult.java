/*
 * Outcome of a payment: the PayInfo it refers to, plus order state, completion time, explanation
 * and cardAfterFour, all as strings. It has no JSON annotations, so a bean mapper uses these
 * property names as they stand.
 */
package cn.com.garvotia.sdk.entity;

import java.io.Serializable;

public class PayResult implements Serializable {

    private PayInfo payInfo;
    private String orderState;
    private String orderCompleteTime;
    private String orderExplain;
    private String cardAfterFour;

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public String getOrderCompleteTime() {
        return orderCompleteTime;
    }

    public void setOrderCompleteTime(String orderCompleteTime) {
        this.orderCompleteTime = orderCompleteTime;
    }

    public String getOrderExplain() {
        return orderExplain;
    }

    public void setOrderExplain(String orderExplain) {
        this.orderExplain = orderExplain;
    }

    public String getCardAfterFour() {
        return cardAfterFour;
    }

    public void setCardAfterFour(String cardAfterFour) {
        this.cardAfterFour = cardAfterFour;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }
}
