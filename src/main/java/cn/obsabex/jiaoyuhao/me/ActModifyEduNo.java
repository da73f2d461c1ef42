/*
 * Screen that only shows the modify_edu_no layout with the base class setup and adds no behaviour
 * of its own.
 */
package cn.obsabex.jiaoyuhao.me;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;

public class ActModifyEduNo extends ActBase {

	@Override
	protected int getLayoutId() {
		return R.layout.modify_edu_no;
	}

	@Override
	protected void initUI() {
		super.initUI();
	}
}
