/*
 * Payment handle that DYPurchaseManager creates for the AlixPay channel key.
 */
package com.game.dy.support.purchase;

public class AlixpayPruchaseHandle extends DYPurchaseHandle {

	public AlixpayPruchaseHandle(DYPurchaseInfo purchaseInfo) {
		super(purchaseInfo);
	}

	public void pay() {
	}
}
