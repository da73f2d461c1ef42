/*
 * An application as the apply call returns it.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class Application implements Serializable {
	private static final long serialVersionUID = 1L;
}
