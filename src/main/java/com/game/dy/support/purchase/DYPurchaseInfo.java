/*
 * Mutable holder for one payment option: the channel key, the price, a display name for the
 * channel and the product name. DYPurchaseManager fills it from native values, PurchaseDialog
 * shows its channel name on a button, and handles read it through DYPurchaseHandle's getters.
 */
package com.game.dy.support.purchase;

public class DYPurchaseInfo {

	private int channel;
	private float price;
	private String channelName;
	private String productName;

	public DYPurchaseInfo(int channel, float price, String channelName, String productName) {
		super();
		this.channel = channel;
		this.price = price;
		this.channelName = channelName;
		this.productName = productName;
	}

	public final int getChannel() {
		return this.channel;
	}

	public final String getChannelName() {
		return this.channelName;
	}

	public final float getPrice() {
		return this.price;
	}

	public final String getProductName() {
		return this.productName;
	}

	public final void setChannel(int channel) {
		this.channel = channel;
	}

	public final void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public final void setPrice(float price) {
		this.price = price;
	}

	public final void setProductName(String productName) {
		this.productName = productName;
	}
}
