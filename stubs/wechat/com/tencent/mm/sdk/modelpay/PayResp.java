// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served anywhere.
// Only what the app calls is here, and every payment it sends is answered as unpaid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
