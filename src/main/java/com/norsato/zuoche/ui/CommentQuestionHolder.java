/*
 * Keeps the name TextView of one comment-question list row, looked up once from the row view,
 * together with the adapter that owns the row.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class CommentQuestionHolder {
	final QuestionAdapter outer;
	TextView nameText;
	CommentQuestionHolder (QuestionAdapter outer,View parent) {
		this.outer = outer;
		nameText=(TextView) parent.findViewById(R.id.comment_question_list_item_name);
	}
}
