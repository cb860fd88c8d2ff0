/* Stand-in for the Cling UPnP library's response to a failed action (the stand-in's never fail). */
package org.teleal.cling.model.message;

public class UpnpResponse {
}
