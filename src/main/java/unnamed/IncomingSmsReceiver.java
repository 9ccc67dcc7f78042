/*
 * Collects an incoming text message from the system broadcast and joins its parts into one string.
 * When a receive callback is set on the owning SmsSender, it passes the sender address and text to
 * that SmsSender's handler as one event string. SmsSender.setReceiveCallback registers and
 * unregisters it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

final class IncomingSmsReceiver extends BroadcastReceiver{
        private SmsSender owner;

        IncomingSmsReceiver(SmsSender sms){
            super();
        	owner = sms;
        }

        @Override
        public final void onReceive(Context context, Intent intent){
            String smsString = "", sender = "";
            SmsMessage[] msgs = null;
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                // A long message arrives as several PDUs; their bodies are appended in order, and
                // only the address of the last one is kept.
                for (int i = 0; i < msgs.length; i++) {
                	msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    sender = msgs[i].getOriginatingAddress();
                    smsString += msgs[i].getMessageBody().toString();
                }
                if(owner.receiveCallback != null){
                	// Escaped once for the handler's string, then again for _Run("...").
                	String text = IconResolver.encode(IconResolver.encode(smsString));
                	sender = IconResolver.encode(IconResolver.encode(sender));
                    owner.eventHandler.OnEvent(owner.receiveCallback + "(\\\"" + sender + "\\\",\\\"" + text + "\\\")");
                }
            }
        }
}
