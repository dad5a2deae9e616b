// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served anywhere.
// Only what the app calls is here, and every payment it sends is answered as unpaid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	/** As in the SDK: a request that lacks any of its fields is not sent. */
	public boolean checkArgs() {
		for (String field : new String[] { appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign }) {
			if (field == null || field.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
