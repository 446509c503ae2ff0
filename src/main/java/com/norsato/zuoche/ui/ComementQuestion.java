/*
 * Shows a list of FqaItem questions under a header titled by the "extra_value" extra. With a
 * non-empty "unite_id", CommentQuestionLoadTask fills the list. Otherwise a single FqaItem passed
 * as "object" becomes the whole list, and with neither the list stays empty. Tapping a row's lv_op
 * view for an item keyed "zhuxiaoaccount" opens UnRegisterRuleActivity.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.zuoche.fqa.FqaItem;
import com.norsato.zuoche.ui.base.BaseActivity;

import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.List;

public class ComementQuestion extends BaseActivity implements OnItemClickListener,
		android.view.View.OnClickListener {
	private ListView questionListView;
	String extraValue;
	QuestionAdapter questionAdapter;

	private void initContent() {
		setContentView(R.layout.comment_question_view);
		Intent it = getIntent();
		extraValue = it.getStringExtra("extra_value");
		String unite_id = it.getStringExtra("unite_id");
		FqaItem object = (FqaItem)it.getSerializableExtra("object");
		setupHeader(extraValue, true);
		questionListView = (ListView) findViewById(R.id.questions_listview);
		questionAdapter = new QuestionAdapter(this);
		questionListView.setAdapter(questionAdapter);
		// unite_id takes precedence: when it is set, any "object" extra is ignored.
		if (!CodecUtil.isNullOrEmpty(unite_id))
			new CommentQuestionLoadTask(this, this).execute(new String[]{unite_id});
		else if(object!=null){
			List<FqaItem> list = new ArrayList<FqaItem>();
			list.add(object);
			// The list is assigned directly, so notifyDataSetChanged is needed for the ListView to
			// redraw.
			questionAdapter.list = list;
			questionAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
        if(!BaseActivity.isNetworkAvailable(this)){
        	Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Adapter adapter = arg0.getAdapter();
		if (adapter == questionAdapter) {
			FqaItem fqaitem = (FqaItem) questionAdapter.list.get(arg2);
			if (fqaitem.key.equalsIgnoreCase("zhuxiaoaccount")) {
				showToast("hahahha");
			}

		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lv_op) {
			try{
				// The tag must hold the row position as an Integer; a missing tag, a bad position
				// or a null key throws, and the catch below drops the click.
				Integer i = (Integer) v.getTag();
				FqaItem fqaitem = questionAdapter.getItem(i);
				if(fqaitem!=null&&fqaitem.key.equalsIgnoreCase("zhuxiaoaccount")){
					startActivity(new Intent(this,UnRegisterRuleActivity.class));
				}
			}catch(Throwable e){
				
			}
		}
	}
}
