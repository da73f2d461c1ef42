/*
 * Has setters but no getters, so no code in this class reads the values back.
 */
package cn.obsabex.fileupload;

/**
 * 上传文件的描述（文件名、类型、字节数），序列化为json后放在"json"字段里提交
 */
public class UpLoadJson {
	private String name;
	private String type;
	private long size;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
