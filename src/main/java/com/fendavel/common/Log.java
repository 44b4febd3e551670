package com.fendavel.common;

/**
 * The SDK's logging: lines go to android.util.Log only while LOG is on (PlayDataAgent.setDebugMode).
 */
public class Log
{
	public static boolean LOG = false;

	public static void info(String tag, String text)
	{
		if (LOG)
		{
			android.util.Log.i(tag, text);
		}
	}
}
