/*
 * Multipart upload entity with a single file part named data that reports cumulative bytes written
 * to a ProgressListener. writeTo wraps the output in MultipartProgressStream, which forwards each
 * write and then calls the listener.
 */
package com.galrarel.android.hotchat.lib.net.http;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * A multipart entity which provide the progress call back.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    private ProgressListener listener;

    public ProgressMultipartEntity(String fileName, ProgressListener listener) {
        super();
        FileBody fileBody = new FileBody(new File(fileName));
        // The count includes multipart boundaries and part headers, so the final value exceeds the
        // file's size.
        addPart("data", fileBody);

        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The stream is wrapped afresh on each call, so the count starts at zero every time the
        // entity is written.
        super.writeTo(new MultipartProgressStream(out));
    }

    class MultipartProgressStream extends FilterOutputStream {

        private long bytesWritten = 0;

        public MultipartProgressStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            listener.onProgress(bytesWritten);
            reportProgress();
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
            throws IOException {
            // Forwards the whole buffer at once, since FilterOutputStream's inherited version
            // would write it one byte at a time.
            out.write(buffer, offset, length);
            bytesWritten += length;
            listener.onProgress(bytesWritten);
            reportProgress();
        }

        private void reportProgress() {
        }
    }
}
