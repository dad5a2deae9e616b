// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served anywhere.
// Only what the app calls is here, and every payment it sends is answered as unpaid.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
