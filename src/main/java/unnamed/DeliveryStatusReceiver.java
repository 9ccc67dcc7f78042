/*
 * Reports the delivery result of an SMS sent by SmsSender as an event string, built from the
 * sender's status callback, to that sender's event handler; SmsSender.sendSms registers it.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeliveryStatusReceiver extends BroadcastReceiver {
    private SmsSender owner;

    DeliveryStatusReceiver(SmsSender sms){
        super();
    	owner = sms;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only OK and CANCELED produce an event; any other code, or a null status callback, is
        // dropped.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
            	if(owner.statusCallback != null) owner.eventHandler.OnEvent(owner.statusCallback + "(\\\"SMS delivered\\\")");
                break;
            case Activity.RESULT_CANCELED:
            	if(owner.statusCallback != null) owner.eventHandler.OnEvent(owner.statusCallback + "(\\\"SMS not delivered\\\")");
                break;
        }
    }
}
