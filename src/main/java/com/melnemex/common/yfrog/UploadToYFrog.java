package com.melnemex.common.yfrog;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Uploads a PNG to yfrog and returns the short address that yfrog gives it. The upload address is
 * the system property yfrog.url, or yfrog's own when that is not set.
 */
public class UploadToYFrog {

	public static final String UPLOAD_URL = "http://yfrog.com/api/upload";

	private static final String BOUNDARY = "----melnemexPaintingBoundary";

	/**
	 * Posts the image as multipart/form-data in the part "media" and returns the mediaurl of the
	 * answer; an answer that is not stat="ok" throws with its err msg.
	 */
	public String upload(byte[] image) throws IOException {
		// The property is read on every call, so it can be set or cleared between uploads.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("yfrog.url", UPLOAD_URL)).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// This boundary must match the delimiters written around the part below.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = connection.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"painting.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("US-ASCII"));
			out.write(image);
			// The CRLF before the closing delimiter belongs to the delimiter, not to the image
			// bytes.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("US-ASCII"));
			out.close();

			InputStream in = connection.getInputStream();
			Element rsp;
			try {
				rsp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} catch (Exception e) {
				throw new IOException("Unreadable yfrog answer", e);
			} finally {
				in.close();
			}
			// An answer with no stat attribute, or with any value but ok, counts as a failure.
			if (!"ok".equals(rsp.getAttribute("stat"))) {
				Element err = (Element) rsp.getElementsByTagName("err").item(0);
				// A fixed message is used when the answer holds no err element.
				throw new IOException(err == null ? "yfrog upload failed" : err.getAttribute("msg"));
			}
			return rsp.getElementsByTagName("mediaurl").item(0).getTextContent().trim();
		} finally {
			// Runs even when writing, parsing or the stat check throws.
			connection.disconnect();
		}
	}
}
