/*
 * Builds a multipart/form-data body entirely in memory. Each part is appended to one
 * ByteArrayOutputStream, separated by delimiters that use a fresh UUID boundary, and
 * getContentType announces the same boundary. Text parts always end with a delimiter, while byte
 * and stream parts end with one only when last is false, so the final part is added with last set
 * to true. getContentLength appends the closing delimiter once, and getContent and writeTo hand
 * out copies of the buffer.
 */
package com.albetor.sdk.request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

final class MultipartEntity implements HttpEntity {
    private String boundary = UUID.randomUUID().toString();
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Keeps the closing delimiter from being written twice; set by both writeBoundaryEnd and
     * getContentLength.
     */
    private boolean ended = false;
    /**
     * Only the first part writes the opening delimiter; each later part relies on the delimiter
     * the part before it wrote after itself.
     */
    private boolean headerWritten = false;

    public MultipartEntity() {
    }

    private void writeBoundaryStart() {
        if (!headerWritten) {
            try {
                buffer.write(("--" + boundary + "\r\n").getBytes());
            } catch (IOException e) {
            }
        }
        headerWritten = true;
    }

    /**
     * The stream opened here is closed by addOctetStream's finally block; a missing file adds
     * nothing to the body.
     */
    private void addFile(String key, File file, boolean last) {
        try {
            String fileName = file.getName();
            InputStream is = new FileInputStream(file);
            addOctetStream(key, fileName, is, last);
        } catch (FileNotFoundException e) {
        }
    }

    private void addStream(String key, String fileName, InputStream is, String contentType, boolean last) {
        writeBoundaryStart();
        try {
            String type = "Content-Type: " + contentType + "\r\n";
            buffer.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
            buffer.write(type.getBytes());
            buffer.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes());
            
            byte[] tmp = new byte[4096];
            int length = 0;
            // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
            while ((length = is.read(tmp)) != -1) {
                buffer.write(tmp, 0, length);
            }
            if (!last) {
                buffer.write(("\r\n--" + boundary + "\r\n").getBytes());
            }
            buffer.flush();
        } catch (IOException e) {
        } finally {
            // The stream is closed whether or not the copy succeeded, so the caller gives up
            // ownership of it.
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private void addOctetStream(String key, String fileName, InputStream is, boolean last) {
        writeBoundaryStart();
        try {
            String type = "Content-Type: " + "application/octet-stream" + "\r\n";
            buffer.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
            buffer.write(type.getBytes());
            buffer.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes());
            
            byte[] tmp = new byte[4096];
            int length = 0;
            while ((length = is.read(tmp)) != -1) {
                buffer.write(tmp, 0, length);
            }
            if (!last) {
                buffer.write(("\r\n--" + boundary + "\r\n").getBytes());
            }
            buffer.flush();
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private void addTypedBytes(String key, String fileName, byte[] bytes, String contentType, boolean last) {
        writeBoundaryStart();

        try {
            String type = "Content-Type: " + contentType + "\r\n";
            buffer.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
            buffer.write(type.getBytes());
            buffer.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes());
            buffer.write(bytes);
            if (!last) {
                buffer.write(("\r\n--" + boundary + "\r\n").getBytes());
            }
            buffer.flush();
        } catch (Exception e) {
        }
    }

    private void writeBoundaryEnd() {
        if (!ended) {
            try {
                buffer.write(("\r\n--" + boundary + "--\r\n").getBytes());
            } catch (IOException e) {
            }
            ended = true;
        }
    }

    public final void addText(String key, String value) {
        writeBoundaryStart();
        try {
            // Text parts carry no Content-Type header, and getBytes uses the platform default
            // charset; a null value throws NullPointerException, which this IOException catch does
            // not handle.
            buffer.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes());
            buffer.write(value.getBytes());
            // A delimiter always follows a text part, so a text part can never be the last one.
            buffer.write(("\r\n--" + boundary + "\r\n").getBytes());
        } catch (IOException e) {
        }
    }

    public final void addBytes(String key, String fileName, byte[] bytes, boolean last) {
        writeBoundaryStart();
        try {
            String type = "Content-Type: " + "application/octet-stream" + "\r\n";
            buffer.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
            buffer.write(type.getBytes());
            buffer.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes());
            buffer.write(bytes);
            if (!last) {
                buffer.write(("\r\n--" + boundary + "\r\n").getBytes());
            }
            buffer.flush();
        } catch (Exception e) {
        }
    }

    @Override
	public final void consumeContent() {
        // isStreaming always returns false, so this never throws; the content is in memory and
        // there is nothing to release.
        if (this.isStreaming()) {
            throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
        }
	}

    @Override
	public final InputStream getContent() {
        // Each call returns a new stream over a copy of the buffer as it stands at that moment.
        return new ByteArrayInputStream(buffer.toByteArray());
	}

    @Override
	public final Header getContentEncoding() {
		return null;
	}

    @Override
	public final long getContentLength() {
        // 写入结尾边界
        if (!ended) {
            try {
                buffer.write(("\r\n--" + boundary + "--\r\n").getBytes());
            } catch (IOException e) {
            }
            ended = true;
        }
        // The length is counted by copying the whole buffer.
        return buffer.toByteArray().length;
	}

    @Override
	public final Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

    @Override
	public final boolean isChunked() {
		return false;
	}

    @Override
	public final boolean isRepeatable() {
		return false;
	}

    @Override
	public final boolean isStreaming() {
		return false;
	}

    @Override
	public final void writeTo(OutputStream outstream) throws IOException {
        // Writes the buffer as it stands, which includes the closing delimiter only if
        // getContentLength has already run.
        outstream.write(buffer.toByteArray());
	}
}
