/*
 * Pays by SMS through SMS.checkFee, using the native pay code, product name and total price. The
 * listener maps smsOK to didPaySuccess and smsFail to didPayFail with "支付失败"; smsCancel sends
 * nothing to native code. The two branches differ only in the last boolean argument: false for
 * "激活关卡", true for every other product.
 */
package com.game.dy.support.purchase;

import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import com.game.dy.support.DYSupportActivity;
import com.game.dy.support.DYUtils;

public class SmsPurchaseHandle extends DYPurchaseHandle {

	public SmsPurchaseHandle(DYPurchaseInfo purchaseInfo) {
		super(purchaseInfo);

	}

	public void pay() {
		String tip;
		String payCode = DYPurchaseManager.nativeGetMsmPayCode();
		String productName = DYPurchaseManager.nativeGetProductName();
		float totalProductPrice = DYPurchaseManager.nativeGetTotalProductPrice();
		if ("激活关卡".equals(productName)) {

			// With a price of 4.0f the tip reads "点击确定将会发送一条4.0元短信,不含信息费".
			tip = "点击确定将会发送一条" + totalProductPrice + "元短信,不含信息费";
			try {
				SMS.checkFee(productName,
						DYSupportActivity.getInstance(), new SMSListener() {

							@Override
							public void smsOK(String code) {
								didPaySuccess();
							}

							@Override
							public void smsFail(String code, int reason) {
								didPayFail("支付失败");
							}

							// A cancel leaves native code with no success or failure report from
							// this handle.
							@Override
							public void smsCancel(String code, int reason) {

							}
						}, payCode, tip, "发送成功", false);
			} catch (Exception e) {
				// A thrown exception is printed and the activity indicator is cancelled through
				// DYUtils; native code gets no failure report.
				e.printStackTrace();
				DYUtils.cancelActivityIndicator();
			}
		} else {
			tip = "点击确定将会发送一条" + totalProductPrice + "元短信,不含信息费";
			try {
				SMS.checkFee(productName,
						DYSupportActivity.getInstance(), new SMSListener() {

							@Override
							public void smsOK(String code) {
								didPaySuccess();
							}

							@Override
							public void smsFail(String code, int reason) {
								didPayFail("支付失败");
							}

							@Override
							public void smsCancel(String code, int reason) {

							}
						}, payCode, tip, "发送成功", true);
			} catch (Exception e) {
				e.printStackTrace();
				DYUtils.cancelActivityIndicator();
			}
		}
	}
}
