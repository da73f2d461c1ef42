/*
 * Stand-in for the bundled file part (package internal.org.apache.http.entity.mime.content): hands
 * on to httpmime 4.5's FileBody, which sends the file's bytes under its name.
 */
package internal.org.apache.http.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
