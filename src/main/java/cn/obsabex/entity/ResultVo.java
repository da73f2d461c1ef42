/*
 * Envelope of every server answer: resultCode 0 means success, resultMsg carries the server's
 * message (or a code sent by SMS or e-mail), list the items and hasNextPage whether a paged list
 * goes on. Callers subclass it with a fixed T so that Gson knows the item type.
 */
package cn.obsabex.entity;

import java.io.Serializable;
import java.util.List;

public class ResultVo<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private int resultCode;
	private String resultMsg;
	private List<T> list;
	private boolean hasNextPage;

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public List<T> getList() {
		return list;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}
}
