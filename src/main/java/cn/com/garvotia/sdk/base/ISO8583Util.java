/*
 * Converts sign-in, trade and timeout-reversal data to and from JSON carrying ISO 8583-style
 * fields. Packing fills a PMCustomISO8583 through its field setters, wraps it in a BaseRequest and
 * serializes it with JacksonMapper. Unpacking asks JacksonMapper for a BaseEntity whose detail is
 * built as PMCustomISO8583; a code of "0000" copies detail fields into the response, while any
 * other code copies only the message.
 */
package cn.com.garvotia.sdk.base;

import android.annotation.SuppressLint;

import cn.com.garvotia.sdk.entity.BaseEntity;
import cn.com.garvotia.sdk.entity.BaseRequest;
import cn.com.garvotia.sdk.entity.PMCustomISO8583;
import cn.com.garvotia.sdk.entity.RegisterReq;
import cn.com.garvotia.sdk.entity.RegisterRes;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.entity.TradeRes;

import com.garvotia.tools.encrypt.StringUtil;
import com.garvotia.tools.json.JacksonMapper;

import java.math.BigDecimal;

@SuppressLint("DefaultLocale")
public class ISO8583Util {


    /**
     * 签到数据打包
     * @param registerReq
     * @return
     */
    public static String signinReqPack(RegisterReq registerReq){
        PMCustomISO8583 customISO8583=new PMCustomISO8583();

        customISO8583.setBf01(registerReq.getMsgType());
        customISO8583.setB11(registerReq.getSeqNo());
        customISO8583.setB41(registerReq.getDeviceID());
        // B57 and B603 are fixed constants; the other values come straight from the request.
        customISO8583.setB57("00");
        customISO8583.setB603("001");
        customISO8583.setB42(registerReq.getDealerID());
        BaseRequest<PMCustomISO8583> baseRequest =new BaseRequest<PMCustomISO8583>(customISO8583);
        return JacksonMapper.object2json(baseRequest);
    }
    /**
     * 签到数据解包
     * @param packUnpack
     * @return
     */
    public static RegisterRes signinResUnPack(String packUnpack){
        RegisterRes response = new RegisterRes();
        // The detail class is named by a string literal, which must stay in step with
        // PMCustomISO8583's fully qualified name if that class is moved or renamed.
        BaseEntity baseEntity=JacksonMapper.json2BaseEneity(packUnpack, BaseEntity.class, "cn.com.garvotia.sdk.entity.PMCustomISO8583");
        PMCustomISO8583 customISO8583 = (PMCustomISO8583) baseEntity.detail;
        response.setTradeSatus(baseEntity.getCode());
        // A null code makes this equals throw NullPointerException; on any other code only the
        // message is set and the remaining fields stay unset.
        if(response.getTradeSatus().equals("0000")){

            response.setBatchNo(customISO8583.getB602());
            response.setDealerName(customISO8583.getB63());
            response.setDeviceID(customISO8583.getB41());
            // Null key fields become empty strings, so neither key reaches the response as null;
            // B622 is stored through setPinKeyCkeckNo.
            String pinkey=customISO8583.getB621()==null?"":customISO8583.getB621();
            String encKey=customISO8583.getB622()==null?"":customISO8583.getB622();
            response.setPinKey(pinkey);
            response.setPinKeyCkeckNo(encKey);
            response.setMsgType(customISO8583.getBf01());
            response.setSeqNo(customISO8583.getB11());
            response.setSignDate(customISO8583.getB13());
            response.setSignTime(customISO8583.getB12());
            response.setTmsStatus(customISO8583.getB57());
        }else{
            response.setTradeMessage(baseEntity.getMessage());
        }
        return response;
    }

    /**
     * 交易数据打包
     * @param tradeReq
     * @return
     * @throws ISOException
     */
    public static String tradeReqPack(TradeReq tradeReq){

        PMCustomISO8583 customISO8583 = new PMCustomISO8583();


        // Every trade is sent with message type 0200; the request's msgType only chooses the
        // processing code, amount and B601 below.
        customISO8583.setBf01("0200");
        try{
            // A null msgType throws NullPointerException, which the ISOException catch does not
            // handle. "0220" gives B03 "31000" and B601 "01" with no amount; any other value gives
            // B03 "000000", B601 "22" and the amount.
            if(tradeReq.getMsgType().equals("0220")){ //撤销
                customISO8583.setB03("31000");
                customISO8583.setB601("01");
            }else{//消费或者消费冲正
                customISO8583.setB03("000000");
                BigDecimal  transactionMoney=tradeReq.getTradeMoney();
                // The decimal string is sent as given, without conversion to minor units, and a
                // null amount throws NullPointerException.
                customISO8583.setB04(transactionMoney.toString());//交易金额
                customISO8583.setB601("22");
            }

            customISO8583.setB02(tradeReq.getPmSwipResult().getCardNo());//卡号
            customISO8583.setB11(tradeReq.getSeqNo());//流水号
            if(!StringUtil.isBlank(tradeReq.getPmSwipResult().getCardExpirationDate())){
                // Takes the first four characters, so an expiration string shorter than four
                // throws StringIndexOutOfBoundsException.
                customISO8583.setB14(tradeReq.getPmSwipResult().getCardExpirationDate().substring(0, 4));//卡有效期
            }
            //读卡方式
            String cardreadmode=tradeReq.getPmSwipResult().getSwipType().equals("ICCARD")?"05":"02";

            //根据是否输入密码设置不同的服务点输入方式码
            String pinFlag="";

            // The entry mode joins read mode and PIN flag: an IC card with a PIN gives "0510", a
            // non-IC swipe without one gives "0220".
            if(StringUtil.isEmpty(tradeReq.getPinData())){

                pinFlag="20";
            }else{
                pinFlag="10";
                customISO8583.setB52(tradeReq.getPinData());
            }

            customISO8583.setB22(cardreadmode + pinFlag);

            //卡序号
            if(!StringUtil.isBlank(tradeReq.getPmSwipResult().getCardSequenceNumber())){
                customISO8583.setB23(ISOUtil.padleft(tradeReq.getPmSwipResult().getCardSequenceNumber(), 4, '0'));
            }

            //二磁道数据
            customISO8583.setB35(tradeReq.getPmSwipResult().getTrk2Str());
            if(!StringUtil.isBlank(tradeReq.getPmSwipResult().getTrk3Str())){
                customISO8583.setB36(tradeReq.getPmSwipResult().getTrk3Str());//三磁道
            }

            customISO8583.setB41(tradeReq.getDeviceID());
            customISO8583.setB42(tradeReq.getDealerID());

            // Both random numbers are copied only when the enc random number is present; the PIN
            // random number is then copied even if blank.
            if(!StringUtil.isBlank(tradeReq.getPmSwipResult().getEncRandomNumber())){
                customISO8583.setEnckeyRoundNumber(tradeReq.getPmSwipResult().getEncRandomNumber());
                customISO8583.setPinKeyRoundNumber(tradeReq.getPmSwipResult().getPinRandomNumber());
            }
            //PIN的key序列号
            if(!StringUtil.isBlank(tradeReq.getKsn())){
                customISO8583.setKsn(tradeReq.getKsn());
            }

            //IC卡55域数据
            if(!StringUtil.isBlank(tradeReq.getPmSwipResult().getIcData55())){
                customISO8583.setB55(tradeReq.getPmSwipResult().getIcData55());
            }
            customISO8583.setB602(tradeReq.getBatchNo());
            customISO8583.setB47(tradeReq.getAuditPic());
            customISO8583.setB51(tradeReq.getCustomInfo());
        }catch(ISOException exp){
            // Rethrows the original checked ISOException unwrapped, although the method declares
            // no throws clause.
            throw sneakyThrow(exp);
        }
        // These two fields are set after the try, outside the ISOException handling.
        customISO8583.setB45(tradeReq.getLocationb45());
        customISO8583.setB50(tradeReq.getPoundageID());
        BaseRequest<PMCustomISO8583> baseRequest =new BaseRequest<PMCustomISO8583>(customISO8583);
        return JacksonMapper.object2json(baseRequest);
    }

    /**
     * 交易数据解包
     * @param packUnpack
     * @return
     */
    @SuppressWarnings("unused")
    public static TradeRes tradeResUnPack(String packUnpack){
        TradeRes response = new TradeRes();
        BaseEntity baseEntity=JacksonMapper.json2BaseEneity(packUnpack, BaseEntity.class, "cn.com.garvotia.sdk.entity.PMCustomISO8583");
        PMCustomISO8583 customISO8583 = (PMCustomISO8583) baseEntity.detail;
        response.setTradeSatus(baseEntity.getCode());
        if(response.getTradeSatus().equals("0000")){
            response.setMsgType(customISO8583.getBf01());
            response.setSeqNo(customISO8583.getB11());
            response.setDeviceID(customISO8583.getB41());
            response.setTradeSatus(baseEntity.getCode());
            response.setTradeMessage(baseEntity.getMessage());
            response.setCardno(customISO8583.getB02());
            response.setTradeDate(customISO8583.getB13());
            response.setTradeTime(customISO8583.getB12());
            response.setBatchNo(customISO8583.getB602());
            // A blank B04 leaves tradeMoney unset; a non-numeric value throws
            // NumberFormatException.
            if(!StringUtil.isBlank(customISO8583.getB04())){
                response.setTradeMoney(new BigDecimal(customISO8583.getB04()));
            }

            response.setSystemNO(customISO8583.getB37());//系统参考号
            response.setAuthNo(customISO8583.getB38());//授权号

            // A null B601 throws NullPointerException. For a revocation the amount is read from
            // B54 after its first "C" in minor units and divided by 100, so "...C000000001250"
            // gives 12.5; with no "C", indexOf returns -1 and the whole string is parsed.
            if(customISO8583.getB601().equals("01")){//撤销交易
                String b54 = customISO8583.getB54();
                String revokeMoneyStr = b54.substring(b54.indexOf("C")+1, b54.length());
                BigDecimal revokeMoney = new BigDecimal(revokeMoneyStr);
                response.setTradeMoney(revokeMoney.divide(BigDecimal.valueOf(100)));//撤销金额
            }

        }else{
            response.setTradeMessage(baseEntity.getMessage());
        }

        return response;
    }
    /**
     * 超时冲正数据打包
     * @param tradeReq
     * @return
     */
    public static String timeOutTradeReqPack(TradeReq tradeReq){
        PMCustomISO8583 customISO8583 = new PMCustomISO8583();
        // The reversal reuses the sale's B601 value "22" and reads the request's batchNo field
        // directly.
        customISO8583.setBf01("0480");
        customISO8583.setB11(tradeReq.getSeqNo());
        customISO8583.setB41(tradeReq.getDeviceID());
        customISO8583.setB601("22");
        customISO8583.setB602(tradeReq.batchNo);
        BaseRequest<PMCustomISO8583> baseRequest =new BaseRequest<PMCustomISO8583>(customISO8583);
        return JacksonMapper.object2json(baseRequest);
    }

    // 不声明throws而抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
