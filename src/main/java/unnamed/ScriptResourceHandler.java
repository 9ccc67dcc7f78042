package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

// The ResourceHandler that serves a JettyServer's folder (the app's, or the one set).
public final class ScriptResourceHandler extends ResourceHandler {

	/**
	 * Fixed at construction.
	 */
	final JettyServer server;

	public ScriptResourceHandler(JettyServer server) {
		this.server = server;
	}
}
