package com.fendavel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings.
 */
public class PreferencesUtils
{
	private static final String AGENT_USER_PREFERENCES = "playdata_agent_user";

	/**
	 * The user's profile: "age", "gender", "user_id" and "id_source".
	 */
	public static SharedPreferences getAgentUserPreferences(Context context)
	{
		return context.getSharedPreferences(AGENT_USER_PREFERENCES, Context.MODE_PRIVATE);
	}
}
