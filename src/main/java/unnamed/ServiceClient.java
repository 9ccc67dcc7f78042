/*
 * Lets a script talk to an Android service through Messengers. The constructor starts and binds
 * the named service, and ServiceBinding sets serviceMessenger when the connection comes up. The
 * send methods pack a command, plus an optional image or parameters, into a Bundle under cmd.
 * Replies come back through replyMessenger to ServiceReplyHandler, which raises messageEventName
 * on the listener. Sends made before the connection exists are dropped without error.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.ByteArrayOutputStream;

public final class ServiceClient implements IBase {
	/**
	 * Set by ServiceBinding, and true only while connected.
	 */
	boolean bound = false;
	// The bind asked for, connected or not (bound only while connected): it stays registered
	// until it is unbound.
	private boolean bindRequested = false;

	String messageEventName;
	private Intent serviceIntent;
	private ServiceConnection connection;
	/**
	 * Passed with every listener event; it stays null until SetId is called, yet the constructor's
	 * connect can already raise a failure event.
	 */
	public String scriptId;
	Context context;
	IEvent listener;
	String errorEventName;

	Messenger serviceMessenger;
	/**
	 * Sent as replyTo with every message so that the service's answers reach ServiceReplyHandler.
	 */
	Messenger replyMessenger;

	public ServiceClient(Context context, IEvent listener, String packageName, String className, String extra, String errEvent) {
		Log.d("Nxt", "Creating Service client object");
		// Both helpers are created before connect, so the connection and the reply target exist
		// when bindService is called.
		this.replyMessenger = new Messenger(new ServiceReplyHandler(this));
		this.connection = new ServiceBinding(this);
		this.context = context;
		this.listener = listener;
		errorEventName = errEvent;
		this.connect(packageName, className);
	}
	
	private void connect(String packageName, String className) {
		
		// "this" as the package means the app's own package, and "this" as the class selects the
		// built-in script service.
		if (packageName.equals("this")) packageName = context.getPackageName();
		if (className.equals("this")) className = "com.lanrino.droidscript.ScriptService";
		
		Log.d("Nxt", "Connecting to service: " + packageName + " : " + className);
		// Check if already bound to Service
		if (bound == true) { 
			// When called from the constructor, bound is still false, so this unbind is skipped.
			context.unbindService(connection);
		}
		// Start Service if not running
		serviceIntent = new Intent(); 
		serviceIntent.setClassName(packageName, className);
		// The service is started as well as bound, so it keeps running after unbinding until
		// stop() calls stopService.
		context.startService(serviceIntent);
		
		// Bind to service
		Log.d("Nxt", "Binding to service...");
	    bound = false;
	    // Flag 0 means bindService does not create the service itself and relies on startService
	    // above. A false result is reported through errorEventName, with the message wrapped in
	    // escaped quotes for script code.
	    bindRequested = context.bindService(serviceIntent, connection, 0);
	    if ( !bindRequested ) {
	    	String msg = "Failed to bind with Service " + packageName + " : " + className; 
	    	Log.d("Nxt", msg); 
	    	if ( errorEventName != null )
	    		listener.OnEvent(scriptId, errorEventName, "\\\"" + msg + "\\\""); 
	    }

	}
	
	private void unbind() 
	{
		// Unbind from service
		if (bindRequested) {
			Log.d("Nxt", "Unbinding from service");
			context.unbindService(connection);
			bound = false;
			bindRequested = false;
		}
	}

	@Override
	public final void SetId(String id) {
		scriptId = id;
	}
	
	/**
	 * Unbinds first, then stops the service that connect started.
	 */
	public void stop() {
		unbind();
		context.stopService(serviceIntent);
	}
	
	public void setMessageEventName(String callBack) {
		messageEventName = callBack;
	}

	public void sendImage(String command, ImageView image) {
		if (serviceMessenger != null)  {
			if (image != null) {
				// The view's drawable must be a BitmapDrawable, or this cast throws.
				Bitmap bmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
				Log.d("Nxt", "  BmpWidth=" + bmap.getWidth() + " BmpHeight=" + bmap.getHeight());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The image is sent as PNG bytes under img; PNG is lossless, so the quality value
				// 100 has no effect.
				bmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				// Commands use what 0; only the registration message from ServiceBinding uses 1.
				Message msg = Message.obtain(null, 0, 0, 0);
				msg.replyTo = replyMessenger;
				Bundle bundle = new Bundle();
   				bundle.putString("cmd", command);
   				bundle.putByteArray("img", byteArray);
   				msg.setData(bundle);
   				try {
   					serviceMessenger.send(msg);
   				} catch (RemoteException e) {
   					e.printStackTrace();
   				}
			}
		}
	}
	
	public void sendParams(String[] cmdArg)	{
		Log.d("Nxt", "SendParams In");
		if (serviceMessenger != null) {
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.replyTo = replyMessenger;
			Bundle bundle = new Bundle();
			// cmdArg[0] is not sent; index 1 holds the command name.
			bundle.putString("cmd", cmdArg[1]);
			Log.d("Nxt", "Params length = " + cmdArg.length);
			// Parameters follow as type/value pairs
			for (int i=2; i<cmdArg.length; i+=2) {
				Log.d("Nxt", "Params " + i + " = " + cmdArg[i]);
				// Pairs starting at index 2 map to keys p1, p2 and so on. For example, [x, move,
				// number, 5, string, up] gives cmd move, p1 as float 5.0 and p2 as "up". Types
				// other than string and number are skipped.
				if (cmdArg[i].equals("string")) bundle.putString("p"+(i/2), cmdArg[i+1]);
				if (cmdArg[i].equals("number")) bundle.putFloat("p"+(i/2), ExtensionUtil.parseFloat(cmdArg[i+1]));
			}
			msg.setData(bundle);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.d("Nxt", "SendParams Out");
		}
	}
	
	public void sendCommand(String command)
	{
		if (serviceMessenger != null) {
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.replyTo = replyMessenger;
			Bundle bundle = new Bundle();
			bundle.putString("cmd", command);
			msg.setData(bundle);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
