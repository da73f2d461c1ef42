/*
 * Shows a list of Code entries in a spinner-style widget, one TextView from R.layout.simple_text
 * per entry, filled with the entry's descript. The adapter keeps the list itself and reads it
 * directly, so getCount and getItem are overridden to use it.
 */
package cn.obsabex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.obsabex.entity.Code;
import cn.obsabex.jiaoyuhao.R;

import java.util.List;

/**   
 * 描述：  字典下拉列表展示adapter <br>
 *
 */
public class CodeAdapter extends ArrayAdapter<Code> {
	
	private List<Code> codeList;
	private Context context;
	private int gravity;
	
	public CodeAdapter(Context context,List<Code> codeList, int gravity){
		// No list is passed to super, so ArrayAdapter's own storage stays empty and the overrides
		// below are the only source of rows. codeList is held by reference, not copied.
		super(context,R.layout.simple_text);
		this.codeList = codeList;
		this.context = context;
		this.gravity = gravity;
	}
	
	 @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        // A new view is inflated only when no recycled one is offered; otherwise the old view
	        // is refilled.
	        if (convertView == null) {  
	            convertView = LayoutInflater.from(context).inflate(  
	                    R.layout.simple_text,parent, false);
	        }  
	        TextView tv = (TextView) convertView  
	                .findViewById(R.id.text1);  
	        tv.setText(this.codeList.get(position).getDescript());
	        // Gravity is set on every call because a recycled view may come from a row that had
	        // different settings.
	        tv.setGravity(this.gravity);
	        return convertView;  
	    }  
	  
	 @Override  
	    public View getDropDownView(int position, View convertView,  
	            ViewGroup parent) {  
	        if (convertView == null) {  
	            convertView = LayoutInflater.from(context).inflate(  
	                    R.layout.simple_text,parent, false);  
	        }  
	  
	        TextView tv = (TextView) convertView  
	                .findViewById(R.id.text1);  
	        tv.setText(this.codeList.get(position).getDescript());  
	        // Rows in the open list are always centered, whatever gravity the constructor was
	        // given.
	        tv.setGravity(Gravity.CENTER);  
	        return convertView;  
	    }  
	 
	   @Override  
	    public int getCount() {  
	        // Reads the held list, so a null list passed to the constructor fails here.
	        return this.codeList.size();  
	    }  
	  
	    @Override  
	    public Code getItem(int position) {  
	        return this.codeList.get(position);  
	    }  
}
