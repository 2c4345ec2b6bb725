/*
 * Transaction response: amount, authorization number, system number, trade date and time,
 * signature path and card number, on top of common fields such as TradeSatus. It has no JSON
 * annotations of its own, so a bean mapper names these after the accessors, for example systemNO
 * and cardno.
 */
package cn.com.garvotia.sdk.entity;

import java.math.BigDecimal;

/**
 * 返回的交易参数
 */
public class TradeRes extends PosBaseResponse {

    /**
     * BigDecimal keeps the returned amount exact, with no binary rounding.
     */
    public BigDecimal tradeMoney;

    public String authNo;

    public String systemNO;

    public String tradeDate;

    public String tradeTime;

    public String signPath;

    public String cardno;

    public String getSignPath() {
        return signPath;
    }

    public void setSignPath(String signPath) {
        this.signPath = signPath;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public BigDecimal getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(BigDecimal tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public String getSystemNO() {
        return systemNO;
    }

    public void setSystemNO(String systemNO) {
        this.systemNO = systemNO;
    }

    public String getAuthNo() {
        return authNo;
    }

    public void setAuthNo(String authNo) {
        this.authNo = authNo;
    }
}
