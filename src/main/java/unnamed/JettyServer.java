/*
 * Configures and runs an embedded Jetty web server for the script. addRedirect, setResourceBase
 * and setUploadFolder only store values, and startServer reads them to build a handler list. That
 * list holds redirect rules first when any exist, then the static file handler, then the servlet
 * context when upload is enabled. The list is wrapped in a ClientSocketHandler that becomes the
 * server's top handler, so getScriptOutput and addRoute need startServer to have run. The
 * lowercased mode string turns features on by substring.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jetty.rewrite.handler.RedirectPatternRule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class JettyServer implements IBase {

    public static volatile String baseUrl;
    private static String TAG = "Nxt";
    private ClientSocketHandler socketHandler;
    private String resourceBase = null;
    private String uploadFolder = null;
    private HandlerList handlers = new HandlerList();
    private String options;
    private ServletContextHandler servletContext;
    private String indexName = null;
    private Server server;
    /**
     * Maps a redirect pattern to its target. A repeated pattern replaces the earlier target, and
     * HashMap iteration gives the rules no fixed order.
     */
    private HashMap redirects = new HashMap();

    public JettyServer(IEvent eventSink, int portNumber, String mode) {
        // Lowercased once so that the indexOf checks in startServer also match "Upload" or
        // "LISTDIR".
        this.options = mode.toLowerCase();
        Log.d(TAG, "Creating Jetty server on port " + portNumber);
        this.server = new Server(portNumber);
        this.servletContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
        this.servletContext.setContextPath("/");
    }

    public static void setBaseUrl(String url) {
        JettyServer.baseUrl = url;
    }

    @Override
    public final void SetId(String id) {
    }

    public final void startServer() throws Exception {
        // The rewrite handler is built only when redirects exist. It is added before the resource
        // handler, so the HandlerList offers each request to the redirect rules ahead of the file
        // lookup.
        if(!this.redirects.isEmpty()) {
            RewriteHandler handler = new RewriteHandler();
            Iterator pattern = this.redirects.keySet().iterator();
            while(pattern.hasNext()) {
                String key = (String) pattern.next();
                String target = (String) this.redirects.get(key);
                RedirectPatternRule rule = new RedirectPatternRule();
                rule.setPattern(key);
                rule.setLocation(target);
                handler.addRule(rule);
            }
            this.handlers.addHandler(handler);
        }
        ScriptResourceHandler resourceHandler = new ScriptResourceHandler(this);
        if(this.resourceBase != null) {
            resourceHandler.setResourceBase(this.resourceBase);
        } else {
            // Without setResourceBase, files are served from "/sdcard/" plus the app name.
            resourceHandler.setResourceBase("/sdcard/" + IOIOScript.appName);
        }
        if(this.options.indexOf("listdir") >= 0) {
            resourceHandler.setDirectoriesListed(true);
        }
        // With "nowelcome", a directory request looks for "__index__.html" instead of
        // "index.html".
        if(this.options.indexOf("nowelcome") >= 0) {
            resourceHandler.setWelcomeFiles(new String[]{"__index__.html"});
        } else {
            resourceHandler.setWelcomeFiles(new String[]{"index.html"});
        }
        this.handlers.addHandler(resourceHandler);
        // The upload servlet mapped to "/upload" receives the stored upload folder, so
        // setUploadFolder has to be called before startServer.
        if(this.options.indexOf("upload") >= 0) {
            ServletHolder uploadServlet = new ServletHolder(UploadServlet.class);
            uploadServlet.setInitParameter("IsIDE", "no");
            uploadServlet.setInitParameter("Folder", this.uploadFolder);
            this.servletContext.addServlet(uploadServlet, "/upload");
            this.handlers.addHandler(this.servletContext);
        }
        // The socket handler wraps the whole handler list and receives the same mode string and
        // the current index name.
        this.socketHandler = new ClientSocketHandler();
        this.server.setHandler(this.socketHandler);
        this.socketHandler.setHandler(this.handlers);
        this.socketHandler.setMode(this.options);
        this.socketHandler.messageCallback = this.indexName;
        Log.d(TAG, "Starting Jetty server...");
        this.server.start();
    }

    public final void setResourceBase(String folder) {
        this.resourceBase = folder;
    }

    public final void addRedirect(String pattern, String target) {
        this.redirects.put(pattern, target);
    }

    public final void stopServer(boolean destroy) throws Exception {
        Log.d(TAG, "Stopping Jetty server...");
        this.server.stop();
        if(destroy) {
            this.server.destroy();
        }
    }

    public final String getScriptOutput() {
        // socketHandler is created only in startServer, so calling this earlier throws
        // NullPointerException.
        return this.socketHandler.getClientsJson();
    }

    public final void setUploadFolder(String folder) {
        this.uploadFolder = folder;
    }

    public final void addServlet(String pathPattern, String callbackName) {
        ServletHolder servletHolder = new ServletHolder(CallbackServlet.class);
        servletHolder.setInitParameter("callback", callbackName);
        this.servletContext.addServlet(servletHolder, pathPattern);
        // The shared servlet context is added to the handler list on every call. It is the same
        // context that startServer adds for uploads.
        this.handlers.addHandler(this.servletContext);
    }

    public final void addRoute(String data, String address) {
        this.socketHandler.broadcast(data, address);
    }

    public final void setIndexName(String value) {
        // Stored for startServer, and pushed straight into the socket handler when the server has
        // already started.
        this.indexName = value;
        if(this.socketHandler != null) {
            this.socketHandler.messageCallback = this.indexName;
        }
    }
}
