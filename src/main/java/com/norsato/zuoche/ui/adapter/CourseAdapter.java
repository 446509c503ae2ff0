/*
 * Lists saved courses with one row each: the course name above its first and last station names
 * joined by a dash. setData and remove change the list and redraw, and getData returns that same
 * list object, so a caller that changes it shares state with the adapter.
 */
package com.norsato.zuoche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.Course;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter{
	LayoutInflater inflater;
	public CourseAdapter(Context ctx){
		inflater = LayoutInflater.from(ctx);
	}
	List list=new ArrayList();
	/**
	 * Keeps the caller's list itself rather than a copy; it must not be null.
	 */
	public void setData(List list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}
	public List getData(){
		return list;
	}

	public Course getCourseItem(int position) {
		return (Course)list.get(position);
	}

	public Object getItem(int position) {
		return (Course)list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CourseViewHolder holder;
		if(convertView == null){ 
			holder = new CourseViewHolder();
			convertView = inflater.inflate(R.layout.mine_favour_list_planitem_view,null);
			holder.name = (TextView)convertView.findViewById(R.id.mine_favour_planitem_name);
			holder.note = (TextView) convertView.findViewById(R.id.mine_favour_planitem_note);
			convertView.setTag(holder);
		}else{
			holder = (CourseViewHolder)convertView.getTag();
		}
		// For a course from A to B the note reads "A - B"; a null station name shows as the text
		// null because of string concatenation.
		Course course = (Course)list.get(position);
		String startName = course.getFirstStationName();
		String destination = course.getLastStationName();
		String courseName = course.getName();
		holder.name.setText(courseName);
		holder.note.setText(startName +" - "+ destination);
		return convertView;
	}
	/**
	 * Removes by index, so position must be in range; later rows each move up one position and
	 * their ids change with them.
	 */
	public void remove(int position){
		list.remove(position);
		this.notifyDataSetChanged();
	 }
}
