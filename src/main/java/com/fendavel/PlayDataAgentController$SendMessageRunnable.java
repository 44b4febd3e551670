/*
 * Sends one batch of JSON records for the controller while holding controller.lock, so this send
 * never overlaps other code that locks the same object.
 */
package com.fendavel;

import android.content.Context;

import org.json.JSONObject;

class PlayDataAgentController$SendMessageRunnable implements Runnable
{

	final PlayDataAgentController controller;
	private Context context;
	private JSONObject[] datas;

	PlayDataAgentController$SendMessageRunnable(PlayDataAgentController controller, Context context, JSONObject[] datas)
	{
		this.controller = controller;
		// Keeps the application context, so a queued task does not keep a possibly finished
		// Activity reachable.
		this.context = context.getApplicationContext();
		this.datas = datas;
	}

	public void run()
	{
		synchronized(controller.lock){
			controller.sendMessage(this.context, datas);
		}
	}
}
