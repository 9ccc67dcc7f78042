/*
 * Sends SMS messages and listens for incoming ones for a script, passing results back as event
 * strings to the IEvent handler given at construction. sendSms registers sent and delivery
 * receivers that report through statusCallback. setReceiveCallback switches IncomingSmsReceiver on
 * or off. The receivers read the callbacks and handler directly from this object.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.ArrayList;

public final class SmsSender implements IBase {
        private Context context;
        private final BroadcastReceiver incomingReceiver = new IncomingSmsReceiver(this);
        /**
         * Tracks whether incomingReceiver is registered, so it is only unregistered when it was
         * registered.
         */
        private boolean receiving;

        public String statusCallback, receiveCallback;
        IEvent eventHandler;

        public SmsSender(Context context, IEvent handler){
            this.context = context;
            eventHandler = handler;
        }

        public final void SetId(String id){}

        public final void setStatusCallback(String callback){
            statusCallback = callback;
        }

        public final void sendSms(String number, String message, String enablemultipart){
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";

            // Both pending intents carry the action that the receivers below listen for, so the
            // sent and delivered results come back as broadcasts.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,	new Intent(SENT), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

            // Use a Receiver to determine result
            context.registerReceiver(new SentStatusReceiver(this), new IntentFilter("SMS_SENT"));
            context.registerReceiver(new DeliveryStatusReceiver(this), new IntentFilter("SMS_DELIVERED"));

            SmsManager sms = SmsManager.getDefault();
            // Messages over 160 characters, or any call whose third argument contains multipart in
            // any case, are split by divideMessage. A 300-character text, for example, becomes
            // several parts, each given the same two pending intents, so status events can arrive
            // once per part.
            if(message.length() > 160 || enablemultipart.toLowerCase().contains("multipart")) {
                ArrayList < PendingIntent > sentPIS = new ArrayList < PendingIntent > ();
                ArrayList < PendingIntent > deliveredPIS = new ArrayList < PendingIntent > ();
                ArrayList < String > parts = sms.divideMessage(message);
                for (int n = 0; n < parts.size(); n++) {
                    sentPIS.add(n, sentPI);
                    deliveredPIS.add(n, deliveredPI);
                }
                sms.sendMultipartTextMessage(number, null, parts, sentPIS, deliveredPIS);

            }else{
                sms.sendTextMessage(number, null, message, sentPI, deliveredPI);
            }
        }

        public final void setReceiveCallback(String callback){
            receiveCallback = callback;

            // The text null or an empty string turns receiving off.
            if(callback.compareTo("null")==0 || callback.compareTo("")==0){
                if(receiving) context.unregisterReceiver(incomingReceiver);
                receiving = false;
                return;
            }

            IntentFilter filter = new  IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            context.registerReceiver(incomingReceiver, filter);
            receiving = true;
        }
}
