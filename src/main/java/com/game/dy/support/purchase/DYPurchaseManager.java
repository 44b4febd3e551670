/*
 * Static entry point for purchases, driven from native code. openPayForChannel reads the price,
 * the product name and four channel keys from native code. It collects one DYPurchaseInfo for each
 * key that shares a bit with the fixed mask, then posts a message to the Handler. With exactly one
 * option, the fee confirmation appears at once; otherwise PurchaseDialog lists the options, and
 * each of its buttons leads to the same confirmation. Confirming builds a handle by channel key
 * and calls pay(). init must run before openPayForChannel, because it creates both the Handler and
 * the shared purchaseInfos list.
 */
package com.game.dy.support.purchase;

import static com.game.dy.support.DYConstan.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.game.dy.support.DYLog;
import com.game.dy.support.DYSupportActivity;

import java.util.ArrayList;

public class DYPurchaseManager {

	/**
	 * Shared between openPayForChannel, which clears and refills it, and the Handler and dialog
	 * code, which read it; raw list, so entries are cast to DYPurchaseInfo.
	 */
	static ArrayList purchaseInfos;
	/**
	 * The no-argument Handler binds to the Looper of the thread that calls init, so messages are
	 * handled on that thread.
	 */
	private static Handler handler;

	/**
	 * Compares the channel with each native key in turn and takes the first match; returns null
	 * when no key equals the channel.
	 */
	final static DYPurchaseHandle getPurchaseHandle(DYPurchaseInfo purchaseInfo) {
		DYPurchaseHandle dyPurchaseHandle = null;
		int channel = purchaseInfo.getChannel();
		if (channel == nativeGetAlixPayChannelKey()) {
			dyPurchaseHandle = new AlixpayPruchaseHandle(purchaseInfo);
		} else if (channel == nativeGetMMPayChannelKey()) {
			dyPurchaseHandle = new MMPurchaseHandle(purchaseInfo);
		} else if (channel == nativeGetMsmPayChannelKey()) {
			dyPurchaseHandle = new SmsPurchaseHandle(purchaseInfo);
		} else if (channel == nativeGetUpayPayChannelKey()) {
			dyPurchaseHandle = new UpayPurchaseHandle(purchaseInfo);
		}
		return dyPurchaseHandle;
	}

	public static void init() {
		handler = new Handler() {
			public final void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				case PURCHASE_PRODUCT_TAG: {
					// This tag is only sent when the list holds exactly one entry, so index 0 is
					// that entry.
					notifyPayDialog((DYPurchaseInfo) purchaseInfos.get(0));
					break;
				}
				case SHOW_PURCHASE_DIALOG_TAG: {
					showPurchaseDialog();
					break;
				}
				}
			}
		};
		purchaseInfos = new ArrayList();
	}

	/**
	 * True when any bit is shared: 16 & 24 = 16 gives true, 16 & 8 = 0 gives false.
	 */
	private static final boolean matchChannelID(int channelID, int flag) {
		return (channelID & flag) != 0;
	}

	// 支付宝
	public native static String nativeGetAliPayInfo();

	public native static int nativeGetAlixPayChannelKey();

	// 话费支付
	public native static int nativeGetMMPayChannelKey();

	public native static String nativeGetMMPayCode();

	// 电信话费支付
	public native static int nativeGetMsmPayChannelKey();

	public native static String nativeGetMsmPayCode();

	// 道具
	public native static String nativeGetProductDesc();

	public native static String nativeGetProductName();

	public native static float nativeGetTotalProductPrice();

	// Upay话费支付
	public native static int nativeGetUpayPayChannelKey();

	// 信息回调给C++
	public native static void nativeDidPayProductFail(String orderNo, int channel,
			String failInfo);

	public native static void nativeDidPayProductSuccess(String orderNo, int channel);

	public native static void nativeWillPayProduct(String orderNo, int channel);

	/**
	 * Shows the fee prompt for one option. The message text is picked by exact match on the
	 * current native product name, and no match leaves the prompt without a message. "否" passes a
	 * null listener, so it only closes the dialog; "是" builds the handle for this option's channel
	 * and starts pay().
	 */
	public final static void notifyPayDialog(final DYPurchaseInfo purchaseInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(DYSupportActivity.getInstance());
		builder.setTitle("资费提示");
		if(nativeGetProductName().equals("挡板凿子")){
			builder.setMessage("凿碎一个档板，仅需1元（不含通信费），通过短信代收，是否确定");
		}else if(nativeGetProductName().equals("50点体力")){
			builder.setMessage("体力不够？立即为你补充50体力，仅需5元（不含通信费），通过短信代收，是否确定？");
		}else if(nativeGetProductName().equals("答案提示")){
			builder.setMessage("提示一个字，仅需2元（不含通信费），通过短信代收，是否确定？");
		}else if(nativeGetProductName().equals("自由拼图")){
			builder.setMessage("立即转化为自由拼图，作弊神器！你值得拥有！仅需3元（不含通信费），通过短信代收，是否确定");
		}else if(nativeGetProductName().equals("激活关卡")){
			builder.setMessage("想看更多萌图吗！想挑战自己吗！立即开启所有关卡，仅需4元（不含通信费），通过短信代收，是否确定？");	
		}
		builder.setNegativeButton("否", null);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialogInterface, int whichButton) {
				DYPurchaseHandle dyPurchaseHandle = getPurchaseHandle(purchaseInfo);
				dyPurchaseHandle.pay();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Keys are tested independently in the order Alix, MM, Msm, Upay, so several options can be
	 * added, and this order becomes the button order in PurchaseDialog. Clearing first keeps
	 * options from an earlier call out of the list.
	 */
	public static final void openPayForChannel(int channel) {
		DYLog.i("CHANNEL: 16");
		// 先把缓冲中的支付信息清除
		purchaseInfos.clear();

		float price = nativeGetTotalProductPrice();
		String desc = nativeGetProductName();

		int alixPayChannelKey = nativeGetAlixPayChannelKey();
		int mmPayChannelKey = nativeGetMMPayChannelKey();
		int msmPayChannelKey = nativeGetMsmPayChannelKey();
		int upayPayChannelKey = nativeGetUpayPayChannelKey();

		// 渠道掩码固定为16，参数channel不参与匹配
		if (matchChannelID(16, alixPayChannelKey)) {
			DYPurchaseInfo purchaseInfo = new DYPurchaseInfo(alixPayChannelKey, price, "支付宝", desc);
			purchaseInfos.add(purchaseInfo);
		}

		if (matchChannelID(16, mmPayChannelKey)) {
			DYPurchaseInfo purchaseInfo = new DYPurchaseInfo(mmPayChannelKey, price, "话费支付", desc);
			purchaseInfos.add(purchaseInfo);
		}

		if (matchChannelID(16, msmPayChannelKey)) {
			DYPurchaseInfo purchaseInfo = new DYPurchaseInfo(msmPayChannelKey, price, "电信话费", desc);
			purchaseInfos.add(purchaseInfo);
		}
		if (matchChannelID(16, upayPayChannelKey)) {
			DYPurchaseInfo purchaseInfo = new DYPurchaseInfo(upayPayChannelKey, price, "Upay话费", desc);
			purchaseInfos.add(purchaseInfo);
		}
		
		
		// Exactly one option goes straight to the prompt; zero or several go to the chooser
		// dialog.
		Message message = new Message();
		if (purchaseInfos.size() == 1) {
			message.what = PURCHASE_PRODUCT_TAG;
		} else {
			message.what = SHOW_PURCHASE_DIALOG_TAG;
		}
		handler.sendMessage(message);
	}

	/**
	 * A new dialog is built on each call, and all buttons are added in list order before it is
	 * shown.
	 */
	public final static void showPurchaseDialog() {
		PurchaseDialog purchaseDialog = new PurchaseDialog();
		purchaseDialog.initChannels();
		for (int i = 0; i < purchaseInfos.size(); i++) {
			DYPurchaseInfo purchaseInfo = (DYPurchaseInfo) purchaseInfos.get(i);
			purchaseDialog.addChannel(purchaseInfo);
		}
		purchaseDialog.show();
	}
}
