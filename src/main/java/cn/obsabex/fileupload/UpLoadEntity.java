/*
 * Plain holder with no logic: each field stays null until set, and each getter returns what its
 * setter last received.
 */
package cn.obsabex.fileupload;

/**
 * 待上传的一个文件：本地路径、文件类型，以及随文件一起提交的json描述（由UpLoadFileUtil生成）
 */
public class UpLoadEntity {
	private String filePath;
	private String type;
	private String json;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
