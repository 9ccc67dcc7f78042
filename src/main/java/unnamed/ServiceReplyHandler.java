/*
 * Receives the messages the service sends to ServiceClient's replyMessenger, and turns those whose
 * cmd is msg into a script event on the owner's listener, but only when messageEventName is set.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

final class ServiceReplyHandler extends Handler
{
	private ServiceClient owner;

	ServiceReplyHandler(ServiceClient owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Log.d("Nxt", "handleMessage In"); 
		Bundle bundle = msg.getData();
		// Every message must carry a cmd string, since the equals call below needs one.
		String cmd = bundle.getString("cmd");
		Log.d("Nxt", "Service: Got command from service: " + cmd); 
	   	if (cmd.equals("msg")) { //commands given by scriptService
	   		if ( owner.messageEventName != null ) {
	   			String msgstr = bundle.getString("msg");
	   			// Pass the text Base64 encoded so it needs no escaping
	   			msgstr = Base64.encodeToString(msgstr.getBytes(), Base64.NO_WRAP);
	   			// The Base64 text is passed as the argument of an atob call inside
	   			// backslash-escaped quotes, so the script decodes it back; for example, the text
	   			// "hi" encodes to aGk=. getBytes uses the platform default charset.
	   			owner.listener.OnEvent(owner.scriptId, owner.messageEventName, "atob(\\\"" + msgstr + "\\\")"); 
	   		}
	   	}
	   	Log.d("Nxt", "handleMessage Out"); 
	}
}
