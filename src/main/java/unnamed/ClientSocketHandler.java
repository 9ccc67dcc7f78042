/*
 * WebSocket endpoint that records each connecting client as a SocketConnection and pushes text to
 * them. Connections live in a copy-on-write set, so broadcast and getClientsJson iterate over a
 * snapshot while clients join or leave. Whether a send blocks the caller depends on
 * ChromeClient.isServiceHost.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

public final class ClientSocketHandler extends WebSocketHandler {

	final Set clients = new CopyOnWriteArraySet();

	static String logTag = "Nxt";
	
	boolean reflect = false;
	
	public String messageCallback = null;
	
	private String mode;

	/**
	 * Joins one object per client with commas, e.g. [{remoteAddress:"a"},{remoteAddress:"b"}], and
	 * returns [] when there are no clients.
	 */
	public final String getClientsJson() {
		String result = "";

		for(Object obj : clients) {
			SocketConnection connection = (SocketConnection) obj;

			if(result.length() > 0) {
				result += ",";
			}

			result += "{remoteAddress:\"" + connection.remoteAddress + "\"}";
		}

		return "[" + result + "]";
	}
	
	/**
	 * The mode must be non-null, and reflect is true when the text contains reflect anywhere, e.g.
	 * "echo,reflect".
	 */
	public final void setMode(String mode) {
		this.mode = mode;
		
		if(this.mode.indexOf("reflect") >= 0) {
			reflect = true;
		}
		else {
			reflect = false;
		}
	}

	@Override
	public final WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
		String address = request.getRemoteAddr(); 
		Log.d(logTag, "WebSock connected: " + address);

		return new SocketConnection(this, address);
	}

	/**
	 * On the direct path an IOException is only logged, so the caller is not told that the client
	 * missed the message.
	 */
	private void sendTo(SocketConnection connection, String data) {
		if(!ChromeClient.isServiceHost) {
			try {
				connection.socket.sendMessage(data);
			} 
			catch (IOException e) {
				Log.d(logTag, "Failed to send message to client");
			}
		}
		// Send on a separate thread so the caller does not block
		else {
			new Thread(new AsyncMessageSender(this, connection, data)).start();
		}
	}

	public final void broadcast(String data, String address) {
		for(Object obj : clients) {
			SocketConnection connection = (SocketConnection) obj;

			// A null address sends to every client; otherwise only clients whose address matches
			// exactly.
			if(address == null || connection.remoteAddress.equals(address)) {
				sendTo(connection, data);
			}
		}
	}
}
