// Stand-in for org.apache.http.conn.HttpHostConnectException of the Apache HTTP client that older
// Android platforms carried (android-all 35 has no such class); DidRequestTask checks for it.
package org.apache.http.conn;

import java.net.ConnectException;

/** A refused connection to a host. */
public class HttpHostConnectException extends ConnectException {
}
