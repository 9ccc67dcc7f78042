/*
 * Connection callbacks for ServiceClient. On connect, they store a Messenger for the service in
 * the owner and mark it bound. They then send a message with what 1 and cmd register, carrying the
 * app name, script file and options, with replies directed to the owner's replyMessenger. On
 * disconnect, they clear the messenger and the bound flag.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

final class ServiceBinding implements ServiceConnection
{
	private ServiceClient owner;
	
	ServiceBinding(ServiceClient owner)
	{
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d("Nxt", "Service connected");
		
		owner.serviceMessenger = new Messenger(service);
		owner.bound = true;
		// Setup the connection
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = owner.replyMessenger;
			Bundle bundle = new Bundle();
			bundle.putString("cmd", "register");     				//Register this client
   		
			//Pass extra info
			bundle.putString("name", IOIOScript.appName); 
			// The owner's context must be an IOIOScript, or these casts throw a
			// ClassCastException.
			bundle.putString("file", ( (IOIOScript) owner.context ).scriptFile);
			bundle.putString("options", ( (IOIOScript) owner.context ).scriptOptions);
				
			msg.setData(bundle);
			owner.serviceMessenger.send(msg);
			// The error event name is also used to signal a successful connection, with an empty
			// argument.
			if ( owner.errorEventName != null )
				owner.listener.OnEvent(owner.scriptId, owner.errorEventName, "");  //inform the script we are connected
		} catch (RemoteException e) {
 // In this case the service itself has crashed
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	   	Log.d("Nxt", "Service disconneted"); 
	   	// With the messenger cleared, ServiceClient's send methods skip sending until the next
	   	// connect, while the bind request itself stays registered.
	   	owner.serviceMessenger = null;
	   	owner.bound = false;
	}
}
