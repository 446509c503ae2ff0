/*
 * Adapts FAQ items to rows for ComementQuestion, showing each topic and solution. Rows whose key
 * is "zhuxiaoaccount" get an arrow and a click target tagged with their position, handled by
 * ComementQuestion. All other rows have the arrow, listener and tag cleared.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.zuoche.fqa.FqaItem;

import java.util.ArrayList;
import java.util.List;

class QuestionAdapter extends BaseAdapter {
	List list = new ArrayList();

	LayoutInflater inflater;

	final ComementQuestion comementQuestion;

	QuestionAdapter(ComementQuestion question) {
		super();
		this.comementQuestion = question;
		inflater = question.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FqaItem getItem(int position) {
		return (FqaItem) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder H = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.question_list_tem, null);
			H = new QuestionViewHolder(this, convertView);
			convertView.setTag(H);
		} else {
			H = (QuestionViewHolder) convertView.getTag();
		}
		FqaItem item = (FqaItem) H.adapter.list.get(position);
		H.title.setText(item.getTopic());
		H.content.setText(item.getSolution());

		// The key check ignores case. Both branches set every field, so a recycled row never keeps
		// a listener or tag from an item that needs one.
		if (((FqaItem) list.get(position)).key.equalsIgnoreCase("zhuxiaoaccount")) {
			convertView.findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
			View lv_op = convertView.findViewById(R.id.lv_op);
			// The position tag lets the shared click handler tell which row was tapped.
			lv_op.setTag(position);
			lv_op.setOnClickListener(comementQuestion);
		} else {
			convertView.findViewById(R.id.img_arrow).setVisibility(View.GONE);
			View lv_op = convertView.findViewById(R.id.lv_op);
			lv_op.setOnClickListener(null);
			lv_op.setTag(null);
		}

		return convertView;
	}
}
