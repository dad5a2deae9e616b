// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served anywhere.
// Only what the app calls is here, and every payment it sends is answered as unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
