/*
 * Login response type: a ResultVo whose payload is a User.
 */
package cn.obsabex.vo;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;

/**
 * 登录响应类
 * 
 */
public class LoginResultVo extends ResultVo<User> {

	private static final long serialVersionUID = 1L;

}
