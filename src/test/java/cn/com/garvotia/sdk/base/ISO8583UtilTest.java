/*
 * Checks how ISO8583Util maps request and response objects to and from JSON, where each field
 * travels under a key such as b04 or bf01. Packed requests are compared as parsed trees, so key
 * order does not matter. Responses are fed in as JSON strings with Code, m_sMessage and an
 * optional Detail object. The tests cover sign-in, sale, revoke and result parsing, along with a
 * field too long to pack.
 */
package cn.com.garvotia.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.com.garvotia.sdk.entity.PmSwipResult;
import cn.com.garvotia.sdk.entity.RegisterReq;
import cn.com.garvotia.sdk.entity.RegisterRes;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.entity.TradeRes;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ISO8583UtilTest {

    private static JsonNode tree(String json) throws Exception {
        // Single quotes are swapped for double quotes so JSON can be written inside Java strings
        // without escapes; as a result, no test value can contain a single quote.
        return new ObjectMapper().readTree(json.replace('\'', '"'));
    }

    /**
     * A sale with every shared field set; msgType and swipType pick the variant.
     */
    private static TradeReq sale(String msgType, String swipType) {
        PmSwipResult swip = new PmSwipResult();
        swip.setSwipType(swipType);
        swip.setCardNo("6222020200112233");
        swip.setTrk2Str("a1b2");
        TradeReq req = new TradeReq();
        req.setMsgType(msgType);
        req.setPmSwipResult(swip);
        req.setTradeMoney(new BigDecimal("12.50"));
        req.setSeqNo("000007");
        req.setDeviceID("10000001");
        req.setDealerID("M01");
        req.setBatchNo("000100");
        return req;
    }

    @Test
    public void signInPacksFixedFieldsAndUnpacksKeysOrMessage() throws Exception {
        RegisterReq req = new RegisterReq();
        req.setMsgType("0800");
        req.setSeqNo("000001");
        req.setDeviceID("10000001");
        req.setDealerID("M01");
        // b57 and b603 are fixed values the sign-in packer adds; they are not set on the request.
        assertEquals(tree("{'Req':{'bf01':'0800','b11':'000001','b41':'10000001','b42':'M01','b57':'00','b603':'001'}}"),
                tree(ISO8583Util.signinReqPack(req)));

        RegisterRes ok = ISO8583Util.signinResUnPack(("{'Code':'0000','m_sMessage':'ok','Detail':{'bf01':'0810','b11':'000001',"
                + "'b41':'10000001','b57':'01','b602':'000200','b621':'00112233','b63':'Shop','b99':'x'}}").replace('\'', '"'));
        assertEquals("000200", ok.getBatchNo());
        assertEquals("00112233", ok.getPinKey());
        // With no check number in the reply the field is the empty string, not null; the extra key
        // b99 is ignored.
        assertEquals("", ok.getPinKeyCkeckNo());
        assertEquals("01", ok.getTmsStatus());
        assertEquals("Shop", ok.getDealerName());

        // Without Detail, Code and m_sMessage become the status and the message.
        RegisterRes refused = ISO8583Util.signinResUnPack("{\"Code\":\"96\",\"m_sMessage\":\"no terminal\"}");
        assertEquals("96", refused.getTradeSatus());
        assertEquals("no terminal", refused.getTradeMessage());
    }

    @Test
    public void salePacksSwipeWithPinAndIcWithoutPin() throws Exception {
        TradeReq swipe = sale("0200", "MAGCARD");
        swipe.getPmSwipResult().setCardExpirationDate("2912xx");
        swipe.getPmSwipResult().setTrk3Str("c3");
        swipe.setPinData("0102030405060708");
        swipe.setKsn("SN01");
        // The expiry 2912xx is cut to its first four characters for b14; a swipe with a PIN packs
        // b22 as 0210 and the PIN as b52.
        assertEquals(tree("{'Req':{'bf01':'0200','b02':'6222020200112233','b03':'000000','b04':'12.50','b11':'000007',"
                + "'b14':'2912','b22':'0210','b35':'a1b2','b36':'c3','b41':'10000001','b42':'M01','b52':'0102030405060708',"
                + "'b601':'22','b602':'000100','ksn':'SN01'}}"), tree(ISO8583Util.tradeReqPack(swipe)));

        TradeReq ic = sale("0200", "ICCARD");
        ic.getPmSwipResult().setCardSequenceNumber("1");
        ic.getPmSwipResult().setIcData55("9f26");
        JsonNode icReq = tree(ISO8583Util.tradeReqPack(ic)).get("Req");
        // An IC sale packs b22 as 0520, pads sequence number 1 to 0001 in b23, and leaves out b52
        // because no PIN data was set.
        assertEquals("0520", icReq.get("b22").asText());
        assertEquals("0001", icReq.get("b23").asText());
        assertEquals("9f26", icReq.get("b55").asText());
        assertNull(icReq.get("b52"));
    }

    @Test
    public void revokePacksProcessingCodeWithoutAmount() throws Exception {
        JsonNode req = tree(ISO8583Util.tradeReqPack(sale("0220", "MAGCARD"))).get("Req");
        // Message type 0220 still packs as 0200, told apart by processing code 31000 and b601 01,
        // and no amount is sent.
        assertEquals("0200", req.get("bf01").asText());
        assertEquals("31000", req.get("b03").asText());
        assertEquals("01", req.get("b601").asText());
        assertNull(req.get("b04"));
    }

    @Test
    public void tooLongCardSequenceNumberFailsWithIsoException() {
        TradeReq ic = sale("0200", "ICCARD");
        // Five digits are more than the four that b23 holds, so packing throws ISOException.
        ic.getPmSwipResult().setCardSequenceNumber("12345");
        try {
            ISO8583Util.tradeReqPack(ic);
            fail();
        } catch (ISOException expected) {
        }
    }

    @Test
    public void tradeResultTakesAmountFromB04OrRevokeAmountFromB54() {
        TradeRes sale = ISO8583Util.tradeResUnPack(("{'Code':'0000','m_sMessage':'ok','Detail':{'bf01':'0210','b02':'6222020200112233',"
                + "'b04':'12.50','b11':'000007','b37':'123456789012','b38':'A1','b601':'22'}}").replace('\'', '"'));
        assertEquals("0000", sale.getTradeSatus());
        // The amount is read from b04 as a BigDecimal; b37 and b38 become the system number and
        // the auth number.
        assertEquals(new BigDecimal("12.50"), sale.getTradeMoney());
        assertEquals("123456789012", sale.getSystemNO());
        assertEquals("A1", sale.getAuthNo());

        TradeRes revoke = ISO8583Util.tradeResUnPack(
                "{\"Code\":\"0000\",\"Detail\":{\"b04\":\"99.00\",\"b54\":\"1002156C000000001234\",\"b601\":\"01\"}}");
        // With b601 01 the amount comes from b54, giving 12.34 even though b04 says 99.00.
        assertEquals(new BigDecimal("12.34"), revoke.getTradeMoney());

        TradeRes refused = ISO8583Util.tradeResUnPack("{\"Code\":\"51\",\"m_sMessage\":\"insufficient funds\"}");
        assertEquals("51", refused.getTradeSatus());
        assertEquals("insufficient funds", refused.getTradeMessage());
    }
}
