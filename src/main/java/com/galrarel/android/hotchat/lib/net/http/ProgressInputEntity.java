/*
 * Upload entity that streams an InputStream or a named file and reports the running count of bytes
 * written to a ProgressListener. writeTo wraps the transport stream in EntityProgressStream, whose
 * write methods forward the bytes and then call the listener on the writing thread.
 */
package com.galrarel.android.hotchat.lib.net.http;

import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * A entity that from input stream with progress callback listener
 */
public class ProgressInputEntity extends InputStreamEntity {

    private ProgressListener listener;

    public ProgressInputEntity(InputStream is, ProgressListener listener) throws IOException {
        // The declared length is taken from available() when the entity is constructed.
        super(is, is.available());
        this.listener = listener;
    }

    public ProgressInputEntity(String name, ProgressListener listener) throws IOException {
        this(new FileInputStream(name), listener);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new wrapper is made on each call, so the count restarts at zero every time the entity
        // is written.
        super.writeTo(new EntityProgressStream(out));
    }

    class EntityProgressStream extends FilterOutputStream {

        private long bytesWritten = 0;

        public EntityProgressStream(OutputStream out) {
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
            // Overridden so a buffer is passed on in one call rather than byte by byte, and
            // counted once. For example, writes of 4096 and 1000 bytes report 4096, then 5096.
            out.write(buffer, offset, length);
            bytesWritten += length;
            listener.onProgress(bytesWritten);

            reportProgress();
        }

        private void reportProgress() {
        }
    }
}
