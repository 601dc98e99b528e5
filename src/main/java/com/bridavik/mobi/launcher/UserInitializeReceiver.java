/*
 * Broadcast receiver that takes no action on any broadcast it receives.
 */
package com.bridavik.mobi.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserInitializeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	
	}
}
