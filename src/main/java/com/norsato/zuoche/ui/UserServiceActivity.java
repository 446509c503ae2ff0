/*
 * Shows the user service screen. A background task loads FQA categories and common FQAs into two
 * lists. A tap on an FQA shows its solution, a tap on a category opens that category's question
 * list, and the online view opens the chat. The loaded lists are kept so that a row's position
 * maps straight to its item, and coming back from the chat reports to the caller that no unread
 * messages remain.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsato.R;
import com.norsato.zuoche.fqa.FqaCategory;
import com.norsato.zuoche.fqa.FqaItem;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户服务：FQA 分类和常见问题两个列表，另有入口进入在线客服 ServiceOnline。
 */
public class UserServiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Boolean extra of the result: true while there are unread chat messages.
     */
    public static String unreadKey = "extra_unread_chat";
    private ListView categoryList;
    private ListView fqaList;
    private TimerSelectAdapter categoryAdapter;
    private TimerSelectAdapter fqaAdapter;
    private View onlineView;
    /**
     * Set by showFqaLists and null until the load task delivers; the click handler checks for that
     * null.
     */
    private List fqas;
    private List categories;

    /**
     * Called by UserServiceLoadTask with the categories and the common FQAs. The rows show the
     * category names and the FQA topics.
     */
    static void showFqaLists(UserServiceActivity activity, List categories, List fqas) {
        // Each item gives one row, in the same order, so adapter row i is item i of the kept list,
        // and a null list gives no rows. Example: two categories give two rows, and a tap on row 1
        // reads categories.get(1).
        List names = new ArrayList();
        if (categories != null) {
            for (Object category : categories) {
                names.add(((FqaCategory) category).getName());
            }
        }
        List topics = new ArrayList();
        if (fqas != null) {
            for (Object fqa : fqas) {
                topics.add(((FqaItem) fqa).getTopic());
            }
        }
        activity.fqas = fqas;
        activity.categories = categories;
        activity.categoryAdapter.setItems(names);
        activity.fqaAdapter.setItems(topics);
    }

    @Override
    public void onClick(View v) {
        if (v == onlineView) {
            // Request code 1 is the one matched in onActivityResult.
            startActivityForResult(new Intent(this, ServiceOnline.class), 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A common FQA shows its solution.
        if (parent == fqaList && fqas != null) {
            showToast(((FqaItem) fqas.get(position)).getSolution());
        }
        // A category opens its questions (ComementQuestion reads the name as its title).
        if (parent == categoryList && categories != null) {
            FqaCategory category = (FqaCategory) categories.get(position);
            startActivity(new Intent(this, ComementQuestion.class)
                    .putExtra("extra_value", category.getName()).putExtra("unite_id", category.key));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the chat the messages have been read, so the caller hides its marker.
        if (requestCode == 1) {
            // The result is set whatever the chat returned; resultCode and data are not read.
            Intent intent = new Intent();
            intent.putExtra(unreadKey, false);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_service_view);
        setupHeader("用户服务", true);
        categoryList = (ListView) findViewById(R.id.user_service_category_list);
        fqaList = (ListView) findViewById(R.id.user_service_fqa_list);
        onlineView = findViewById(R.id.user_service_online);
        // Both adapters start with no items and are filled when the load task calls showFqaLists.
        categoryAdapter = new TimerSelectAdapter(this, null);
        fqaAdapter = new TimerSelectAdapter(this, null);
        categoryList.setAdapter(categoryAdapter);
        fqaList.setAdapter(fqaAdapter);
        fqaList.setOnItemClickListener(this);
        categoryList.setOnItemClickListener(this);
        onlineView.setOnClickListener(this);
        // The task gets no arguments, only an empty array.
        new UserServiceLoadTask(this, this).execute(new String[0]);
    }
}
