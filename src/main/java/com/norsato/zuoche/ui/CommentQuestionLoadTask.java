/*
 * Loads the FAQ items of one category in the background and gives them to the question screen's
 * adapter. doInBackground fetches the category passed as the first string parameter. Its result is
 * true whenever the repository returned a list, even an empty one. For the 其他问题 category an
 * account-deletion item is added to the adapter's list, whether loading succeeds or fails.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.fqa.FqaItem;
import com.norsato.zuoche.fqa.internal.FqaRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.ArrayList;
import java.util.List;

class CommentQuestionLoadTask extends LoadingTask {
    public CommentQuestionLoadTask(ComementQuestion comementQuestion, Activity activity){
        super(comementQuestion,activity,"请稍候",true);
        this.question=comementQuestion;
    }
    final ComementQuestion question;
    List list;
@Override
protected Object doInBackground(Object[] params) {
    String category = ((String[]) params)[0];
    list=((FqaRepository)question.routeManager).fetchFqasByCategory(category);
    // A null result from the repository is the only fetch outcome that gives false.
    return list!=null;
}
@Override
protected void onFailure() {
    // the account-deletion entry is shown even when loading fails
    if (question.extraValue.equalsIgnoreCase("其他问题")) {
        List l = new ArrayList();
        FqaItem item = new FqaItem("zhuxiaoaccount", null);
        item.setTopic("如何注销账号？");
        item.setSolution("注销账号是不可恢复的操作，请您谨慎操作并且确保您的账号处于安全状态");
        l.add(item);
        list=l;
        question.questionAdapter.list=list;
        question.questionAdapter.notifyDataSetChanged();
    }
}
@Override
protected void onSuccess() {
    if (question.extraValue.equalsIgnoreCase("其他问题")) {
        // The fetched list is copied before the extra item is appended, so the list the repository
        // returned is not modified.
        List l = new ArrayList(list);
        FqaItem item = new FqaItem("zhuxiaoaccount", null);
        item.setTopic("如何注销账号？");
        item.setSolution("注销账号是不可恢复的操作，请您谨慎操作并且确保您的账号处于安全状态");
        l.add(item);
        list=l;
    }
    question.questionAdapter.list=list;
    question.questionAdapter.notifyDataSetChanged();
}
}
