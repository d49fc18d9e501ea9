/*
 * Static helpers for HTTP bodies: reading a stream into a String, writing a String to a stream,
 * and cutting the host prefix off a URL. I/O errors are printed and swallowed rather than thrown,
 * so callers get "" instead of an exception, and each stream is closed before return.
 */
package fm.player.data.api;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class RestHelperUtils {

	// Returns the url up to (not including) the first slash after the scheme
	public static String getHostFromUrl(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		int doubleslash = url.indexOf("//");
		if (doubleslash == -1) {
			doubleslash = 0;
		} else {
			doubleslash += 2;
		}
		int end = url.indexOf('/', doubleslash);
		end = end >= 0 ? end : url.length();
		return url.substring(0, end);
	}

	public static String readFully(InputStream inputStream) {
		String result = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read;
			while ((read = inputStream.read(buf)) != -1) {
				baos.write(buf, 0, read);
			}
			// Decoding all collected bytes at once keeps a multi-byte UTF-8 character that spans
			// two 1024-byte reads intact. On an IOException, any data already read is dropped and
			// "" is returned.
			result = new String(baos.toByteArray(), "UTF-8");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String readStream(InputStream inputStream) {
		StringBuilder answer = null;
		BufferedReader br = null;
		try {
			answer = new StringBuilder();
			// Uses the platform default charset and reads line by line. Every line gets "\n", so
			// "\r\n" endings become "\n" and a trailing newline is added even if the input had
			// none.
			br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null) {
				answer.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			answer = null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return (answer != null) ? answer.toString() : "";
	}

	public static void writeStream(OutputStream outputStream, String content) {
		BufferedWriter writer = null;
		try {
			// buffer sized to hold the whole content
			writer = new BufferedWriter(new OutputStreamWriter(outputStream), Math.max(1, content.getBytes().length));
			writer.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
