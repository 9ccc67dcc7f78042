/*
 * Copies every named file of a multipart POST into the configured folder and answers 200. The
 * multipart config attribute is set before getParts(), which parses the body with it.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.util.MultiPartInputStream;

/**
 * Saves the files of a multipart POST in the init param "Folder" (the app's folder when not set).
 */
public final class UploadServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String folder = getInitParameter("Folder");
		if (folder == null) folder = IOIOScript.appDir;
		request.setAttribute(Request.__MULTIPART_CONFIG_ELEMENT, new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		for (Part part : request.getParts()) {
			String name = ((MultiPartInputStream.MultiPart) part).getContentDispositionFilename();
			// Parts without a file name, such as plain form fields, are skipped; getName() keeps
			// only the last path segment, so a sent name dir/a.txt is written as a.txt in the
			// folder.
			if (name != null && !name.isEmpty()) try (InputStream in = part.getInputStream();
					OutputStream out = new FileOutputStream(new File(folder, new File(name).getName()))) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			}
			// Each part's temporary data is removed after its copy, whether or not the part was
			// saved.
			part.delete();
		}
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
