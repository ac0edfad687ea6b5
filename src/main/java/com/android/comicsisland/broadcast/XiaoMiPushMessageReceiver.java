/*
 * Push receiver subclass whose message and command-result callbacks both have empty bodies, so any
 * message or command result it gets is ignored.
 */
package com.android.comicsisland.broadcast;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {

	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {

	}
}
