package nativegame;

import com.game.dy.support.purchase.DYPurchaseManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's C++ half (native library "game") behind DYPurchaseManager's native
 * methods: the getters answer what a caller set (a key of 0 matches no channel), the payment
 * callbacks are recorded in order as "willPay orderNo channel", "success orderNo channel" and
 * "fail orderNo channel text".
 */
@Implements(DYPurchaseManager.class)
public class ShadowDYPurchaseManager {

	public static String productName = "";
	public static String productDesc = "";
	public static float totalPrice;
	public static int aliPayKey;
	public static int mmPayKey;
	public static int msmPayKey;
	public static int upayPayKey;
	public static String aliPayInfo = "";
	public static String mmPayCode = "";
	public static String msmPayCode = "";

	public static final List<String> callbacks = new ArrayList<String>();

	@Implementation
	protected static String nativeGetAliPayInfo() {
		return aliPayInfo;
	}

	@Implementation
	protected static int nativeGetAlixPayChannelKey() {
		return aliPayKey;
	}

	@Implementation
	protected static int nativeGetMMPayChannelKey() {
		return mmPayKey;
	}

	@Implementation
	protected static String nativeGetMMPayCode() {
		return mmPayCode;
	}

	@Implementation
	protected static int nativeGetMsmPayChannelKey() {
		return msmPayKey;
	}

	@Implementation
	protected static String nativeGetMsmPayCode() {
		return msmPayCode;
	}

	@Implementation
	protected static String nativeGetProductDesc() {
		return productDesc;
	}

	@Implementation
	protected static String nativeGetProductName() {
		return productName;
	}

	@Implementation
	protected static float nativeGetTotalProductPrice() {
		return totalPrice;
	}

	@Implementation
	protected static int nativeGetUpayPayChannelKey() {
		return upayPayKey;
	}

	@Implementation
	protected static void nativeDidPayProductFail(String orderNo, int channel, String failInfo) {
		callbacks.add("fail " + orderNo + " " + channel + " " + failInfo);
	}

	@Implementation
	protected static void nativeDidPayProductSuccess(String orderNo, int channel) {
		callbacks.add("success " + orderNo + " " + channel);
	}

	@Implementation
	protected static void nativeWillPayProduct(String orderNo, int channel) {
		callbacks.add("willPay " + orderNo + " " + channel);
	}

	/** Robolectric resets only its own shadows' state: a test calls this before it starts. */
	public static void reset() {
		productName = "";
		productDesc = "";
		totalPrice = 0;
		aliPayKey = 0;
		mmPayKey = 0;
		msmPayKey = 0;
		upayPayKey = 0;
		aliPayInfo = "";
		mmPayCode = "";
		msmPayCode = "";
		callbacks.clear();
	}
}
