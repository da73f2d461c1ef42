/*
 * Stand-in for the bundled multipart entity (package internal.org.apache.http.entity.mime): hands
 * on to httpmime 4.5's MultipartEntity, so an upload sends a real multipart/form-data body. It is an
 * org.apache.http.HttpEntity with addPart, writeTo, getContentType and getContentLength.
 */
package internal.org.apache.http.entity.mime;

import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	/** boundary null: httpmime makes one. */
	public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()), boundary, charset);
	}
}
