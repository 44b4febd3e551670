/*
 * Thin wrappers over android.util.Log that write every message under the single tag DYLOG, one
 * method per level from verbose to error, so all output can be filtered by that tag.
 */
package com.game.dy.support;

import android.util.Log;

public final class DYLog {
	private static final String AppTag = "DYLOG";

	private static final boolean isDebug = true;
	
	public static final void v(String _logString) {
		Log.v(AppTag, _logString);
	}

	public static final void d(String _logString) {
		Log.d(AppTag, _logString);
	}

	public static final void i(String _logString) {
		Log.i(AppTag, _logString);
	}

	public static final void w(String _logString) {
		Log.w(AppTag, _logString);
	}

	public static final void e(String _logString) {
		Log.e(AppTag, _logString);
	}
}
