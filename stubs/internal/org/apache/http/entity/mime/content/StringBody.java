/*
 * Stand-in for the bundled text part (package internal.org.apache.http.entity.mime.content): hands
 * on to httpmime 4.5's StringBody, which sends the text in the given charset.
 */
package internal.org.apache.http.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super(text, charset);
	}
}
