/*
 * Typed upload response, carrying a result list of UpLoadResultVo items.
 */
package cn.obsabex.fileupload;

import cn.obsabex.entity.ResultVo;

/**
 * 上传文件返回
 */
public class UpLoadResult extends ResultVo<UpLoadResultVo> {

	private static final long serialVersionUID = 1190671899025396166L;

}
