/*
 * Only getters here: nothing in this class sets id or url, so both start null.
 */
package cn.obsabex.fileupload;

import java.io.Serializable;

/**
 * 上传成功的一个文件：服务器给的文件id和访问地址
 */
public class UpLoadResultVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
