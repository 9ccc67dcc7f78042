/*
 * Gathers each request's parameters into a JSON object and Base64-encodes it. It then runs the
 * function named by the init param "callback" on the current ChromeClient's script bridge and
 * answers with status 200 and no body. Because of the encoding, parameter text needs no escaping
 * inside the generated call.
 */
package unnamed;

import android.util.Base64;

import com.lanrino.ioioscript.ChromeClient;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Hands each request to the script function named by the init param "callback": its parameters
 * (an object) and {remoteAddress}.
 */
public final class CallbackServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject params = new JSONObject();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			// Only the first value of a repeated parameter is kept: a=1&a=2 sends a as "1".
			try { params.put(e.getKey(), e.getValue()[0]); } catch (Exception ignored) {}
		}
		String b64 = Base64.encodeToString(params.toString().getBytes(), Base64.NO_WRAP);
		ChromeClient.instance.scriptBridge.runScript(getInitParameter("callback") + "(JSON.parse(atob(\\\"" + b64
				+ "\\\")),{remoteAddress:\\\"" + request.getRemoteAddr() + "\\\"})");
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
