/*
 * Payment handle that DYPurchaseManager creates for the Upay channel key.
 */
package com.game.dy.support.purchase;

public class UpayPurchaseHandle extends DYPurchaseHandle {

	public UpayPurchaseHandle(DYPurchaseInfo purchaseInfo) {
		super(purchaseInfo);
	}

	public void pay() {
	}

}
