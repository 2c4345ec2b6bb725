/*
 * Returns the next six-digit sequence number, read from and saved back to device info slot
 * KEY_CusInfo_SEQ.
 */
package cn.com.garvotia.sdk.base;

import com.garvotia.tools.encrypt.StringUtil;
import com.cylalix.mpos.api.DeviceApi;

public class SeqNoTools {
	private static int maxSeqNo = 999999;

	public static String getTYSeqNo(DeviceApi mdevice) {
		String t = mdevice.getCusInfo(KeyConstants.KEY_CusInfo_SEQ);
		int f = Integer.parseInt(StringUtil.isEmpty(t) ? "0" : t);
		// Wraps around: a stored 999999 gives 000001 and a stored 000041 gives 000042; an empty
		// slot counts as 0.
		if (f == maxSeqNo)
			f = 0;
		if (f < maxSeqNo) {
			f++;
			mdevice.updateCusInfo(KeyConstants.KEY_CusInfo_SEQ,ISOUtil.zeropad(f,6));
		}
		return ISOUtil.zeropad(f, 6);
	}
}
