package cn.game189.sms;

import android.content.Context;

/**
 * Stand-in for the telecom SMS billing SDK. No SMS is sent and no one is charged: every charge
 * is refused (smsFail) unless a test's own call to setPaidForTest has said it is paid.
 */
public class SMS {

	/** The reason given to smsFail when the charge is not paid. */
	public static final int NOT_PAID = 1;

	private static boolean paid = false;

	/** For tests only: whether the next charges are paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static boolean checkFee(String productName, Context context, SMSListener listener,
			String payCode, String tip, String okTip, boolean isRepeat) {
		if (paid) {
			listener.smsOK(payCode);
		} else {
			listener.smsFail(payCode, NOT_PAID);
		}
		return paid;
	}
}
