// Stand-in for the Foundation framework's _NSStringUtilities: reads the text a URL names.
package com.brimemex.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class _NSStringUtilities {
	public static String stringFromPathURL(URL url) {
		try (InputStream stream = url.openStream()) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read " + url, e);
		}
	}
}
