package unnamed;

import static org.junit.Assert.*;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.StartTest;
import com.lanrino.ioioscript.UserActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.file.Files;
import java.util.concurrent.*;

import org.eclipse.jetty.websocket.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JettyServerTest {
	UserActivity a;
	String id;
	int port;
	WebSocketClientFactory ws = new WebSocketClientFactory();

	@Before
	public void start() throws Exception {
		a = StartTest.start("", "").get();
		// Port 0 lets the system choose a free port. try-with-resources closes the socket at once,
		// so the server can bind that port.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
	}

	void serve(String options, String... cmds) throws Exception {
		id = StartTest.call(a, "#", "CreateWebServer\f" + port + "\f" + options);
		for (String c : cmds) StartTest.call(a, id, c);
		StartTest.call(a, id, "StartServer");
	}

	@After
	public void stop() throws Exception {
		StartTest.call(a, id, "StopServer\ffalse");
		ws.stop();
	}

	String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay visible.
		c.setInstanceFollowRedirects(false);
		int code = c.getResponseCode();
		return code + " " + (code == 200 ? new String(c.getInputStream().readAllBytes()) : c.getHeaderField("Location"));
	}

	String waitRun(String part) throws Exception {
		// Tries up to 100 times at 20 ms, about two seconds in all. String.valueOf covers a null
		// lastRun before the view has loaded any URL.
		for (int i = 0; i < 100 && !String.valueOf(StartTest.lastRun(a)).contains(part); i++) Thread.sleep(20);
		return StartTest.lastRun(a);
	}

	// Opens a client from the loopback address ip; what it gets goes to q.
	WebSocket.Connection client(String ip, BlockingQueue<String> q) throws Exception {
		if (!ws.isStarted()) ws.start();
		WebSocketClient c = ws.newWebSocketClient();
		// Port 0 with this address sets the client's source address, which is the remote address
		// the server reports for it.
		c.setBindAddress(new InetSocketAddress(ip, 0));
		// open waits up to five seconds for the handshake. Every text message received goes into
		// q.
		return c.open(new URI("ws://127.0.0.1:" + port + "/"), new WebSocket.OnTextMessage() {
			public void onOpen(Connection c) {}
			public void onClose(int code, String m) {}
			public void onMessage(String m) { q.add(m); }
		}, 5, TimeUnit.SECONDS);
	}

	@Test
	public void servesTheFolderWithIndexAndRedirects() throws Exception {
		Files.writeString(new File(IOIOScript.appDir, "index.html").toPath(), "hi");
		new File(IOIOScript.appDir, "sub").mkdir();
		serve("", "SetResourceBase\f" + IOIOScript.appDir, "AddRedirect\f/old/*\f/index.html");
		assertEquals("200 hi", get("/"));
		assertTrue(get("/old/x").matches("302 .*/index.html"));
		// Without ListDir, the test expects a folder with no index.html to answer 403.
		assertTrue(get("/sub/").startsWith("403"));
	}

	@Test
	public void listdirAndNowelcomeListTheFolder() throws Exception {
		Files.writeString(new File(IOIOScript.appDir, "index.html").toPath(), "hi");
		// With ListDir and NoWelcome the root answers with a listing that names Hello.js, even
		// though index.html exists.
		serve("ListDir,NoWelcome", "SetResourceBase\f" + IOIOScript.appDir);
		assertTrue(get("/").contains("Hello.js"));
	}

	@Test
	public void servletHandsTheRequestToTheScript() throws Exception {
		serve("", "AddServlet\f/hello\fOnHello");
		assertTrue(get("/hello?name=Ann").startsWith("200"));
		// The query parameters reach OnHello as Base64 JSON that the script parses, followed by an
		// object holding the caller's address.
		assertEquals("javascript:_Run(\"OnHello(JSON.parse(atob(\\\"eyJuYW1lIjoiQW5uIn0=\\\")),{remoteAddress:\\\"127.0.0.1\\\"})\")", waitRun("OnHello"));
	}

	@Test
	public void uploadSavesPostedFiles() throws Exception {
		File dir = Files.createTempDirectory("up").toFile();
		serve("upload", "SetUploadFolder\f" + dir);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/upload").openConnection();
		c.setDoOutput(true);
		// This is a hand-built multipart body with boundary XX, holding one file part named up.txt
		// whose content is "data".
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
		try (OutputStream o = c.getOutputStream()) {
			o.write(("--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"up.txt\"\r\n\r\ndata\r\n--XX--\r\n").getBytes());
		}
		assertEquals(200, c.getResponseCode());
		// The upload is saved under the file name the client gave.
		assertEquals("data", Files.readString(new File(dir, "up.txt").toPath()));
	}

	@Test
	public void socketsSendToOneAddressAndReachTheScript() throws Exception {
		serve("", "SetIndexName\fOnWs");
		BlockingQueue<String> q1 = new LinkedBlockingQueue<>(), q2 = new LinkedBlockingQueue<>();
		WebSocket.Connection c1 = client("127.0.0.1", q1);
		client("127.0.0.2", q2);
		// GetScriptOutput lists the connected clients as {remoteAddress:...} objects. The loop
		// waits until the second client has registered.
		for (int i = 0; i < 100 && !StartTest.call(a, id, "GetScriptOutput").contains("127.0.0.2"); i++) Thread.sleep(20);
		assertTrue(StartTest.call(a, id, "GetScriptOutput").contains("{remoteAddress:\"127.0.0.1\"}"));
		// A route to one address sends only to that client; the isEmpty check below shows that q1
		// never got "hi".
		StartTest.call(a, id, "AddRoute\fhi\f127.0.0.2");
		assertEquals("hi", q2.poll(5, TimeUnit.SECONDS));
		c1.sendMessage("yo");
		// A client's message reaches OnWs Base64-encoded, together with the sender's address.
		assertEquals("javascript:_Run(\"OnWs(atob(\\\"eW8=\\\"),\\\"127.0.0.1\\\")\")", waitRun("OnWs"));
		// The address "null" sends to every connected client.
		StartTest.call(a, id, "AddRoute\fall\fnull");
		assertEquals("all", q1.poll(5, TimeUnit.SECONDS));
		assertEquals("all", q2.poll(5, TimeUnit.SECONDS));
		assertTrue(q1.isEmpty());
		c1.close();
		// Waits until the closed client has left the list.
		for (int i = 0; i < 100 && StartTest.call(a, id, "GetScriptOutput").contains("127.0.0.1"); i++) Thread.sleep(20);
		assertEquals("[{remoteAddress:\"127.0.0.2\"}]", StartTest.call(a, id, "GetScriptOutput"));
	}

	@Test
	public void reflectSendsWhatAClientSendsToAll() throws Exception {
		// With reflect, a message from one client is sent back to all of them, the sender
		// included.
		serve("reflect");
		BlockingQueue<String> q1 = new LinkedBlockingQueue<>(), q2 = new LinkedBlockingQueue<>();
		WebSocket.Connection c1 = client("127.0.0.1", q1);
		client("127.0.0.1", q2);
		// Two client entries split the text into three pieces, so the loop waits until both
		// clients have registered.
		for (int i = 0; i < 100 && StartTest.call(a, id, "GetScriptOutput").split("remote").length < 3; i++) Thread.sleep(20);
		c1.sendMessage("x");
		assertEquals("x", q1.poll(5, TimeUnit.SECONDS));
		assertEquals("x", q2.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void stopClosesThePort() throws Exception {
		serve("");
		StartTest.call(a, id, "StopServer\ftrue");
		// After StopServer with true, nothing listens on the port any more and the connection is
		// refused.
		assertThrows(ConnectException.class, () -> get("/"));
	}
}
