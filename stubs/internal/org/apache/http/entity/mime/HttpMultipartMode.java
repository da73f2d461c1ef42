/*
 * Stand-in for the bundled multipart mode (package internal.org.apache.http.entity.mime): named as
 * httpmime 4.5's HttpMultipartMode, to which MultipartEntity maps it.
 */
package internal.org.apache.http.entity.mime;

public enum HttpMultipartMode {
	BROWSER_COMPATIBLE
}
