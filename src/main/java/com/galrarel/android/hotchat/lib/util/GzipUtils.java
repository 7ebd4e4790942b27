/*
 * Gzip-compresses a string's default-charset bytes into an in-memory BufferOutputStream whose
 * starting size is the string length.
 */
package com.galrarel.android.hotchat.lib.util;

import com.galrarel.android.hotchat.lib.io.BufferOutputStream;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
	public static BufferOutputStream gzipCompress(String source) throws IOException {
		BufferOutputStream bufferOutputStream = new BufferOutputStream(source.length());
		GZIPOutputStream gzip = new GZIPOutputStream(bufferOutputStream);
		gzip.write(source.getBytes(), 0, source.getBytes().length);
		// Closing finishes the deflate stream and writes the gzip trailer; without it the output
		// would be incomplete.
		gzip.close();
		return bufferOutputStream;
	}
}
