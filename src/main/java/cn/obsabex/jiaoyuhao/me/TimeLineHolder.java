/*
 * Caches one time-line row's views, filled by TimeLineAdapter.findView.
 */
package cn.obsabex.jiaoyuhao.me;

import android.widget.ImageView;
import android.widget.TextView;

class TimeLineHolder{
	TextView txtTime;
	TextView txtSchool;
	ImageView iv;
	TextView txtContent;
}
