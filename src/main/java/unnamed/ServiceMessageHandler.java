/*
 * Handler that passes each message to the service's messageListener, read when the message is
 * delivered, and then calls the default Handler handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanrino.ioioscript.SampleExtensionService;

public final class ServiceMessageHandler extends Handler {
    private SampleExtensionService service;
    
    public ServiceMessageHandler(SampleExtensionService service) {
    	this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
    	if (this.service.messageListener != null)
    		this.service.messageListener.onMessage(msg);
    	super.handleMessage(msg);
	}
}
