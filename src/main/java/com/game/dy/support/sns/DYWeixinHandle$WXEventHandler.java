/*
 * Registered by DYWeixinHandle.init. It ignores requests and passes each response's two fields to
 * the native onResponse as errorCode and errorStr.
 */
package com.game.dy.support.sns;

import com.tencent.mm.sdk.openapi.a;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.f;

class DYWeixinHandle$WXEventHandler implements f
{
	@Override
	public final void onReq(a req)
	{
	}

	@Override
	public void onResp(b resp)
	{
		DYWeixinHandle.onResponse(resp.a,resp.b);
	}
}
