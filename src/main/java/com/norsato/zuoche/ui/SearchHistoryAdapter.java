/*
 * List adapter for the course search history. It holds CourseMode entries and renders each one as
 * a row showing the course name and its city. Rows are recycled, with a SearchHistoryHolder kept
 * in each view's tag. setData replaces the list and clearData empties it in place, and both
 * refresh the list view.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.zuoche.traffic.CourseMode;

import java.util.ArrayList;
import java.util.List;

/*
 搜索历史适配器
 */
class SearchHistoryAdapter extends BaseAdapter {
    final SearchCourseActivity activity;
    private List list = new ArrayList<>();
    LayoutInflater inflater;

    SearchHistoryAdapter(SearchCourseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    // 清空搜索历史数据
    public void clearData() {
        // setData can store null, in which case there is nothing to clear.
        if (this.list == null)
            return;
        // Clears in place, so the same list object that was handed to setData is emptied as well.
        this.list.clear();
        notifyDataSetChanged();
    }

    // 设置搜索历史数据
    public void setData(List list) {
        // Stores the caller's list by reference, so later changes to it show up after the next
        // refresh.
        this.list = list;
        notifyDataSetChanged();
    }

    // 获取搜索历史的总条数
    @Override
    public int getCount() {
        return list.size();
    }

    // 获取历史数据
    public List getData() {
        return list;
    }

    // 加载搜索历史的每一项视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        SearchHistoryHolder holder = null;
        // A holder is inflated and created only for a new row; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.search_history_list_item, null);
            holder = new SearchHistoryHolder(this, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SearchHistoryHolder) view.getTag();
        }

        CourseMode mode = this.getItem(position);
        if (mode != null) {
            String courseName = mode.getName();
            String cityName = mode.getCity();

            holder.contentText.setText(courseName);
            holder.noteText.setText(cityName);
        }

        return view;
    }

    // 获取搜索历史的每一项实体
    @Override
    public CourseMode getItem(int position) {
        // Throws ClassCastException if an element is not a CourseMode.
        return (CourseMode) this.list.get(position);
    }

    // 获取搜索历史项的id
    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the data changes.
        return position;
    }

}
