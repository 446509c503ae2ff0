package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

/**
 * Caches the topic and solution views of a question row, so recycled rows skip the view lookup.
 */
class QuestionViewHolder {
    QuestionViewHolder(QuestionAdapter adapter, View view) {
        this.adapter = adapter;
        this.title = (TextView) view.findViewById(R.id.question_list_item_title);
        this.content = (TextView) view.findViewById(R.id.question_list_item_content);
    }
    final QuestionAdapter adapter;
    TextView title;
    TextView content;
}
