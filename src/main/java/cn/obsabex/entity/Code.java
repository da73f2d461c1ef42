/*
 * Dictionary entry pairing a stored value with display text. CodeAdapter shows its descript.
 */
package cn.obsabex.entity;

import java.io.Serializable;

/**   
 * 描述：  字典Entity <br>
 *
 */
public class Code implements Serializable {
	private static final long serialVersionUID = 1L;
	//描述
	private String descript;
	private String descript1;
	//值
	private String value;
	
	/**
	 * Value comes first, then the descriptions; swapping them would show raw values as labels.
	 */
	public Code(String val,String des,String des1){
		this.descript1 = des1;
		this.descript = des;
		this.value = val;
	}
	
	/**
	 * This form leaves descript1 null.
	 */
	public Code(String val,String des){
		this.descript = des;
		this.value = val;
	}
	
	
	public String getDescript1() {
		return descript1;
	}

	public void setDescript1(String descript1) {
		this.descript1 = descript1;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
