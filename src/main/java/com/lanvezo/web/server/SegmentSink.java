/*
 * Builds and writes one HTTP response in one of two ways. In the first, the body sits in an
 * InputStream that drainTo() reads fully into memory before writing headers with a matching
 * Content-Length. In the second, a DataSender receives this sink and the stream and writes the
 * response itself, and the public sendHeaders(), writeBody() and writeChunk() are there for that.
 * respond() picks between the two and reports whether the connection may stay open. headersSent
 * records whether the status line is already out, which decides whether a failing sender can still
 * become a 404.
 */
package com.lanvezo.web.server;

import com.lanvezo.aplayer.httplive.DataSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * The response to one request: a status and a body held as a stream, or a DataSender that streams
 * a segment into the connection when the server writes the response.
 */
public class SegmentSink {
    private static final byte[] CRLF = "\r\n".getBytes();

    private ResponseStatus status = ResponseStatus.OK;
    private final String mime;
    private InputStream data;
    private boolean keepAlive;
    private boolean partialContent;
    private boolean chunked;
    /**
     * -1 means the length is unknown, so no Content-Length header is sent.
     */
    private long contentLength = -1;
    private boolean headersSent;
    private DataSender sender;
    private int offset;
    private int length = -1;

    public SegmentSink(String text) {
        this(ResponseStatus.OK, "text/plain", text);
    }

    /**
     * The status stays OK from the field default. Null bytes give an empty body, which drainTo()
     * sends with Content-Length 0.
     */
    public SegmentSink(byte[] bytes) {
        mime = "application/octet-stream";
        data = bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public SegmentSink(ResponseStatus status, String mime, String text) {
        this.status = status;
        this.mime = mime;
        // The text is encoded with the platform's default charset.
        data = new ByteArrayInputStream(text.getBytes());
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setData(InputStream data) {
        this.data = data;
    }

    /**
     * The response answers Range requests: a given range is sent as 206.
     */
    public void setPartialContent(boolean partialContent) {
        this.partialContent = partialContent;
    }

    /**
     * The sender writes the byte range (offset, length; -1 to the end) when the response is sent.
     */
    public void setSender(DataSender sender, int offset, int length) {
        this.sender = sender;
        this.offset = offset;
        this.length = length;
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void sendHeaders(OutputStream out) {
        // 206 is used only for an OK response that allows ranges and was given a range, meaning a
        // non-zero offset or a known length.
        ResponseStatus s = partialContent && status == ResponseStatus.OK && (offset > 0 || length >= 0)
                ? ResponseStatus.PARTIAL_CONTENT : status;
        // Without chunking or a known length, the client can only find the end of the body when
        // the socket closes, so keep-alive is turned off.
        keepAlive &= chunked || contentLength >= 0;
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(s.code).append(' ').append(s.reason).append("\r\n");
        h.append("Content-Type: ").append(mime).append("\r\n");
        if (chunked) {
            h.append("Transfer-Encoding: chunked\r\n");
        } else if (contentLength >= 0) {
            h.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        long rangeLength = chunked ? length : contentLength;
        if (s == ResponseStatus.PARTIAL_CONTENT && rangeLength >= 0) {
            h.append("Content-Range: bytes ").append(offset).append('-').append(offset + rangeLength - 1).append("/*\r\n");
        }
        if (partialContent) {
            h.append("Accept-Ranges: bytes\r\n");
        }
        h.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        try {
            out.write(h.toString().getBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set only after the header bytes were written. respond() reads it to decide whether a
        // failed sender can still be answered with 404.
        headersSent = true;
    }

    public void writeBody(OutputStream out, byte[] buf, int len) throws IOException {
        out.write(buf, 0, len);
    }

    public void writeChunk(OutputStream out, byte[] buf, int off, int len, boolean last) throws IOException {
        if (len > 0) {
            // Each chunk is its size in hex, CRLF, the bytes, then CRLF, so 4096 bytes start with
            // "1000". An empty chunk is skipped because a zero size would end the body.
            out.write(Integer.toHexString(len).getBytes());
            out.write(CRLF);
            out.write(buf, off, len);
            out.write(CRLF);
        }
        if (last) {
            out.write("0\r\n\r\n".getBytes());
        }
    }

    public void feed(InputStream in) {
        data = in;
    }

    /**
     * Sends the headers, if not sent yet, and the whole held body.
     */
    public void drainTo(OutputStream out) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (data != null) {
                byte[] buf = new byte[4096];
                int n;
                // The whole body is read into memory first so its size is known before the headers
                // go out.
                while ((n = data.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            if (!headersSent) {
                if (!chunked) {
                    contentLength = body.size();
                }
                sendHeaders(out);
            }
            if (chunked) {
                writeChunk(out, body.toByteArray(), 0, body.size(), true);
            } else {
                body.writeTo(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the response; a sender that fails before its headers gives 404. Returns whether the
     * connection may stay open.
     */
    boolean respond(OutputStream out) throws IOException {
        // A sender that fails after its headers were written is left as it is: no body is added,
        // and keepAlive alone decides the return value.
        if (sender != null && !sender.send(this, out, offset, length) && !headersSent) {
            status = ResponseStatus.NOT_FOUND;
            data = new ByteArrayInputStream("error".getBytes());
            sender = null;
        }
        if (sender == null) {
            drainTo(out);
        }
        out.flush();
        // keepAlive starts false, so a connection stays open only when the sink was told to keep
        // it and sendHeaders() left it set.
        return keepAlive;
    }
}
