/*
 * Base of the four main tabs (home, contacts, find, me) shown by ActMains.
 */
package cn.obsabex.jiaoyuhao;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	/** 打开另一个界面 */
	public void transfer(Class<?> clazz) {
		startActivity(new Intent(getActivity(), clazz));
	}

	/** str 为 null 时返回 defaultStr */
	public static String getUnNullString(String str, String defaultStr) {
		return ActBase.getUnNullString(str, defaultStr);
	}
}
