package unnamed;

import android.util.Log;

import java.io.IOException;

// Sends one message to a client of a ClientSocketHandler on its own thread.
public final class AsyncMessageSender implements Runnable {

	private final SocketConnection connection;
	private final String data;

	public AsyncMessageSender(ClientSocketHandler handler, SocketConnection connection, String data) {
		this.connection = connection;
		this.data = data;
	}

	@Override
	public void run() {
		try {
			// Sent on its own thread so a slow socket never blocks the caller. A failed send is
			// only logged.
			connection.socket.sendMessage(data);
		}
		catch (IOException e) {
			Log.d(ClientSocketHandler.logTag, "Failed to send message to client");
		}
	}
}
