// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served anywhere.
// Only what the app calls is here, and every payment it sends is answered as unpaid.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
