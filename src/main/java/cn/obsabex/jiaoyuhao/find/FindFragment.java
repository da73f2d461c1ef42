/*
 * Shows the discovery page, whose entries open the nearby-people list or the love pen show screen.
 */
package cn.obsabex.jiaoyuhao.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.BaseFragment;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.main.lovepen.ActLovePenShow;

public class FindFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_find, container, false);

		TextView txtNearStudent = (TextView) view.findViewById(R.id.txt_near_student);
		TextView txtNearTeacher = (TextView) view.findViewById(R.id.txt_near_teacher);
		TextView txtNearParent = (TextView) view.findViewById(R.id.txt_near_parent);
		TextView txtLovePenStore = (TextView) view.findViewById(R.id.txt_love_pen_store);

		txtNearStudent.setOnClickListener(this);
		txtNearTeacher.setOnClickListener(this);
		txtNearParent.setOnClickListener(this);
		txtLovePenStore.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each nearby entry starts ActNearPerson with a title and a type of 1, 2 or 3, which that
		// screen sends to the server as the kind of user to find.
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActNearPerson.class);
		switch (v.getId()) {
		case R.id.txt_near_student:
			intent.putExtra("title", "附近的同学");
			intent.putExtra("type", 1);
			getActivity().startActivity(intent);
			break;
		case R.id.txt_near_teacher:
			intent.putExtra("title", "附近的老师");
			intent.putExtra("type", 2);
			getActivity().startActivity(intent);
			break;
		case R.id.txt_near_parent:
			intent.putExtra("title", "附近的家长");
			intent.putExtra("type", 3);
			getActivity().startActivity(intent);
			break;
		case R.id.txt_love_pen_store:
			// This entry ignores the prepared intent and opens ActLovePenShow through
			// BaseFragment's transfer.
			transfer(ActLovePenShow.class);
			break;
		// Clicks from other views are ignored, as only the four text views register this listener.
		default:
			break;
		}
	}
}
