package com.dalrotia.jiaxt.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenStatusReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			Intent screenOnIntent = new Intent();
			screenOnIntent.setAction("com.dalrotia.jiaxt.app.action.SCREEN_ON");
			context.sendBroadcast(screenOnIntent);
		}
	}
}
