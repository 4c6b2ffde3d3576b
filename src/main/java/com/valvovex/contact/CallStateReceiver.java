/*
 * Forwards a call-state broadcast to PhoneCallService, with the same action and extras, when the
 * setting to show the call UI is on. It skips the broadcast when the "subscription" extra equals
 * Long.MAX_VALUE; a missing extra reads as Long.MIN_VALUE and is forwarded.
 */
package com.valvovex.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvovex.common.util.LogUtil;
import com.valvovex.settings.SettingsManager;

/**
 * 来电、挂断广播接收
 */
public class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug("CallStateReceiver", "onReceive, intent=", intent);
        Long subId = intent.getLongExtra("subscription", Long.MIN_VALUE);

        if (!SettingsManager.getInstance(context).isShowCallUi() || subId >= Long.MAX_VALUE) {
            return;
        }

        Intent phoneCallIntent = new Intent(context, PhoneCallService.class);
        phoneCallIntent.setAction(intent.getAction());
        // All extras are copied, so the service sees the same data as the broadcast.
        phoneCallIntent.putExtras(intent.getExtras());
        context.startService(phoneCallIntent);
    }

}
