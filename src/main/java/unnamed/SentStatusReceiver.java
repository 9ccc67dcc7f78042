/*
 * Maps the radio's send result for an SMS from SmsSender to a short status text. It passes that
 * text, as a call to the sender's status callback, to the sender's event handler, sharing the
 * callback with the delivery receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

final class SentStatusReceiver extends BroadcastReceiver {
	    private SmsSender owner;

	    SentStatusReceiver(SmsSender sms){
	        super();
	    	owner = sms;
	    }

	    @Override
	    public final void onReceive(Context context, Intent intent) {
        // Only these five codes produce an event; other codes, and any code while the status
        // callback is null, are ignored. For example, a radio-off failure yields cb(\"Radio off\")
        // with backslashed quotes.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
            	if(owner.statusCallback != null) owner.eventHandler.OnEvent(owner.statusCallback + "(\\\"Message sent\\\")");
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            	if(owner.statusCallback != null) owner.eventHandler.OnEvent(owner.statusCallback + "(\\\"Generic failure\\\")");
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
            	if(owner.statusCallback != null) owner.eventHandler.OnEvent(owner.statusCallback + "(\\\"No service\\\")");
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
            	if(owner.statusCallback != null) owner.eventHandler.OnEvent(owner.statusCallback + "(\\\"Null PDU\\\")");
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            	if(owner.statusCallback != null) owner.eventHandler.OnEvent(owner.statusCallback + "(\\\"Radio off\\\")");
                break;
        }
	    }
}
