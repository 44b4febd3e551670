package nativegame;

import com.game.dy.support.DYUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's C++ half (native library "game") behind DYUtils' native methods: the
 * getters answer what a caller set, the alert button callbacks are recorded in order.
 */
@Implements(DYUtils.class)
public class ShadowDYUtils {

	public static int versionCode;
	public static String versionName;
	public static int channelId;

	/** "positive" or "negative", one per alert button click. */
	public static final List<String> clicks = new ArrayList<String>();

	@Implementation
	protected static void nativeAlertDialogOnPositiveClick() {
		clicks.add("positive");
	}

	@Implementation
	protected static void nativeAlertDialogOnNegativeClick() {
		clicks.add("negative");
	}

	@Implementation
	protected static int nativeGetVersionCode() {
		return versionCode;
	}

	@Implementation
	protected static String nativeGetVersionName() {
		return versionName;
	}

	@Implementation
	protected static int nativeGetChannelID() {
		return channelId;
	}

	/** Robolectric resets only its own shadows' state: a test calls this before it starts. */
	public static void reset() {
		versionCode = 0;
		versionName = null;
		channelId = 0;
		clicks.clear();
	}
}
