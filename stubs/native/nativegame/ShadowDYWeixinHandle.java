package nativegame;

import com.game.dy.support.sns.DYWeixinHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's C++ half (native library "game") behind DYWeixinHandle.onResponse:
 * each WeChat response is recorded as "code text".
 */
@Implements(DYWeixinHandle.class)
public class ShadowDYWeixinHandle {

	public static final List<String> responses = new ArrayList<String>();

	@Implementation
	protected static void onResponse(int errorCode, String errorStr) {
		responses.add(errorCode + " " + errorStr);
	}

	/** Robolectric resets only its own shadows' state: a test calls this before it starts. */
	public static void reset() {
		responses.clear();
	}
}
