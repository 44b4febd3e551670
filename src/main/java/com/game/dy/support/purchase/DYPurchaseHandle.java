/*
 * Base for per-channel payment handles. Each handle wraps one DYPurchaseInfo and creates an order
 * number on first use. It reports will-pay, success and failure to native code through runnables
 * posted with runOnGLThread. Subclasses supply pay(), and their payment callbacks call
 * didPaySuccess or didPayFail. The first call to generalOrderNo stores the number through
 * setOrderNo, which posts willPay, so the will-pay, success and failure reports of one handle
 * share one number.
 */
package com.game.dy.support.purchase;

import com.game.dy.support.DYSupportActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public abstract class DYPurchaseHandle {

	private DYPurchaseInfo purchaseInfo;
	/**
	 * Empty until generalOrderNo or setOrderNo fills it; once it is non-empty, setOrderNo no
	 * longer replaces it.
	 */
	protected String orderNo;

	public DYPurchaseHandle(DYPurchaseInfo purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
		this.orderNo = "";
	}

	public void didPayFail(final String errorMsg) {
		DYSupportActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The number is read inside the runnable, so if it is created here, the willPay
				// runnable is posted from the GL thread.
				String orderNo = generalOrderNo();
				DYPurchaseManager.nativeDidPayProductFail(orderNo, getChannel(), errorMsg);
			}
		});
	}

	public void didPaySuccess() {

		DYSupportActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String orderNo = generalOrderNo();
				DYPurchaseManager.nativeDidPayProductSuccess(orderNo, getChannel());
			}
		});
	}

	/**
	 * Builds a number only when none is stored: the ten digits of MMddHHmmss followed by a random
	 * int, cut to 15 characters; e.g. "0315142530" + "-123456789" gives "0315142530-1234". Later
	 * calls return the stored value unchanged.
	 */
	public String generalOrderNo() {
		if (orderNo == null || "".equals(orderNo)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmss");
			Date date = new Date();
			String strDate = simpleDateFormat.format(date);
			Random random = new Random();
			String orderNO = strDate + random.nextInt();
			orderNO = orderNO.substring(0, 15);
			setOrderNo(orderNO);
		}

		return orderNo;
	}

	public final int getChannel() {
		return this.purchaseInfo.getChannel();
	}

	public final String getChannelName() {
		return this.purchaseInfo.getChannelName();
	}

	public final float getPrice() {
		return this.purchaseInfo.getPrice();
	}

	public final String getProductName() {
		return this.purchaseInfo.getProductName();
	}

	public abstract void pay();

	/**
	 * Stores the number only if none is set yet and returns whether it did; a second call keeps
	 * the first number and returns false. Storing also posts a will-pay report.
	 */
	public boolean setOrderNo(String orderNo) {
		boolean stored = false;
		if (this.orderNo == null || "".equals(this.orderNo)) {
			this.orderNo = orderNo;
			willPay();
			stored = true;
		}
		return stored;
	}

	public void willPay() {
		DYSupportActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Reads the number when the runnable runs rather than capturing it, so it reports
				// whatever is stored at that moment.
				String orderNO = generalOrderNo();
				DYPurchaseManager.nativeWillPayProduct(orderNO, getChannel());
			}
		});
	}
}
