/*
 * Contract for producing the response to one request routed by path.
 */
package com.lanvezo.aplayer.httpservice;

import com.lanvezo.web.server.HttpRequest;
import com.lanvezo.web.server.SegmentSink;

public interface RequestHandler {
    SegmentSink handle(HttpRequest request);

}
