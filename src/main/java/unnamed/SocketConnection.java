package unnamed;

import android.util.Base64;

import com.lanrino.ioioscript.ChromeClient;

import org.eclipse.jetty.websocket.WebSocket;

/**
 * One web-socket client of a ClientSocketHandler: joins its clients when open, leaves them when
 * closed; what it sends goes to every client in reflect mode, and to the script's receive callback
 * (the handler's messageCallback) when one is set.
 */
public final class SocketConnection implements WebSocket.OnTextMessage {

	private final ClientSocketHandler handler;
	public final String remoteAddress;
	public WebSocket.Connection socket;

	public SocketConnection(ClientSocketHandler handler, String address) {
		this.handler = handler;
		this.remoteAddress = address;
	}

	@Override
	public void onOpen(WebSocket.Connection connection) {
		socket = connection;
		// Added on open and removed on close, so every member of clients has its socket set.
		handler.clients.add(this);
	}

	@Override
	public void onClose(int code, String message) {
		handler.clients.remove(this);
	}

	@Override
	public void onMessage(String data) {
		if (handler.reflect) handler.broadcast(data, null);
		if (handler.messageCallback != null) {
			// Base64, so quotes, backslashes or line breaks in data cannot end the script string.
			String b64 = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
			// The quotes are escaped, since runScript places this code inside a quoted _Run
			// string.
			ChromeClient.instance.scriptBridge.runScript(handler.messageCallback + "(atob(\\\"" + b64 + "\\\"),\\\"" + remoteAddress + "\\\")");
		}
	}
}
