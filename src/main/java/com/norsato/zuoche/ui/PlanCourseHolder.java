/*
 * Binds one row of PlanListAdapter2 in one of two ways, chosen by whether the plan's legs parse to
 * a non-empty list. With no legs it shows a cached, blue-highlighted description, either as a
 * single text for modes 4 and 5 or hidden behind an empty flow layout. With legs it fills a
 * FlowLayout with one label per leg plus separators, shows the first boarding stop, and totals the
 * walking distance. Both paths end with the same summary line of time, walking metres and fare.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.ui.myview.FlowLayout;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.PlanCategory;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.util.StringUtils;
import app.cache.core.CodecUtil;
import app.value.QualifiedName;
import app.common.text.util.CacheKeyUtils;

import java.util.List;
import java.util.regex.Matcher;

class PlanCourseHolder {
    private FlowLayout layout;
    private View aboardView;
    private TextView info,aboardTextView,taxiView;
    View rootView;
    View noteView;

    final PlanListAdapter2 adapter;

    public PlanCourseHolder(PlanListAdapter2 adapt, View view) {
        this.adapter = adapt;
        this.rootView = view;
        noteView = rootView.findViewById(R.id.planlist_course_listitem_note_view);
        layout = (FlowLayout) rootView.findViewById(R.id.planlist_msg_item_detali);
        info = (TextView) rootView.findViewById(R.id.planlist_msg_listitem_info);
        aboardView = rootView.findViewById(R.id.aboard_view);
        aboardTextView = (TextView)rootView.findViewById(R.id.aboard_tv);
        taxiView = (TextView)rootView.findViewById(R.id.tv_taxi);
    }

    /**
     * Clears any labels left in the flow layout by a recycled row before anything else is bound.
     */
    public void init(int index) {
        layout.removeAllViews();
        String colorString =((BaseActivity)adapter.activity).themeColor;
        noteView.setBackgroundColor(Color.parseColor(colorString));

        ZcPlan plan = (ZcPlan) adapter.list.get(index);
        // A null plan returns after only the layout is cleared and the colour is set, so the other
        // views keep the recycled row's state.
        if (plan == null) {
            return;
        }

        String viaUnitName = plan.getViaName();
        // Walking metres stay 0 on the no-leg path, so the summary only shows walking when legs
        // were parsed.
        int walkcourse = 0;
        String start_name = "";
        List<Leg> courseList = CacheKeyUtils.parseList(adapter.activity.appComponent, Leg.class, viaUnitName);
        if (StringUtils.isEmpty(courseList)) {
            // adapter.labels caches one formatted description per index; it must be at least as
            // long as the list, and a null slot is built once and stored.
            CharSequence seq = adapter.labels[index];
            if(seq==null) {
                ZcPlan planItem = adapter.getPlan(index);
                try{
                    // Same highlighting as the classic row: tags are stripped, the first group of
                    // each ctagPattern match is coloured blue, and any exception falls back to the
                    // plain content.
                    String content = planItem.getContent().replaceAll(PlanListActivity.htmlTagRegex,"");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    Matcher m = PlanListActivity.ctagPattern.matcher(content);
                    int end = 0;
                    while(m.find()){
                        builder.append(content.substring(end,m.start()));
                        if(m.groupCount()>0){
                            String group1 = m.group(1);
                            builder.append(group1);
                            ForegroundColorSpan span = new ForegroundColorSpan(adapter.activity.getResources().getColor(R.color.option_color_blue));
                            builder.setSpan(span,builder.length() - group1.length(),builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        end = m.end();
                    }
                    builder.append(content.substring(end));
                    seq = builder;
                }catch (Exception e){
                    seq = planItem.getContent();
                }

                adapter.labels[index] = seq;
            }
            // Modes 5 and 4 show the description as plain text in taxiView. Every other mode shows
            // the flow layout, which is empty on this path, and the description is cached but not
            // displayed.
            if(5 == plan.getMode() || 4 == plan.getMode()) {
                layout.setVisibility(View.GONE);
                aboardView.setVisibility(View.GONE);
                taxiView.setVisibility(View.VISIBLE);
                taxiView.setText(seq);
            } else {
                layout.setVisibility(View.VISIBLE);
                aboardView.setVisibility(View.GONE);
                taxiView.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.VISIBLE);
            aboardView.setVisibility(View.VISIBLE);
            taxiView.setVisibility(View.GONE);

            layout.removeAllViews();
            for (int i = 0; i < courseList.size(); i++) {

                Leg course = courseList.get(i);
                if(course == null) continue;
                // start_name is taken from the first non-null leg that yields a non-empty suffix
                // and is not overwritten by later legs.
                if(CodecUtil.isNullOrEmpty(start_name))start_name = QualifiedName.valueOf(course.getStart()).getSuffix();

                // Only legs with egress MODE_CODE_0 and an empty via "[]" add to the walking
                // total, e.g. two such legs of 300 and 200 give "步行500米".
                if(Leg.MODE_CODE_0.id == course.getEgressId()){
                    if(course.getVia().equals("[]")){
                        walkcourse+=course.getDistance();
                    }
                }

                String via = course.getVia();
                List<PlanCategory> categories = CacheKeyUtils.parseList(adapter.activity.appComponent, PlanCategory.class, via);
                StringBuilder stringBuilder1 = new StringBuilder();
                // The four long-distance modes get a fixed label (ferry, coach, plane, train) no
                // matter what their categories are; every other leg joins its category label
                // suffixes with "/", e.g. "1路/2路".
                if(course.getModeId() == Leg.MODE_CODE_80.id || course.getModeId() == Leg.MODE_CODE_16.id||course.getModeId() ==Leg.MODE_CODE_32.id || course.getModeId() ==Leg.MODE_CODE_64.id){
                    if(course.getModeId() == Leg.MODE_CODE_80.id){
                        stringBuilder1.append("轮渡");
                    }else if(course.getModeId() == Leg.MODE_CODE_16.id){
                        stringBuilder1.append("长途汽车");
                    }else if(course.getModeId() ==Leg.MODE_CODE_32.id){
                        stringBuilder1.append("飞机");
                    }else if(course.getModeId() ==Leg.MODE_CODE_64.id){
                        stringBuilder1.append("火车");
                    }
                }else{
                    if (!StringUtils.isEmpty(categories)) {
                        for (int j = 0; j < categories.size(); j++) {
                            if (categories.get(j) != null) {
                                stringBuilder1.append(QualifiedName.valueOf(categories.get(j).getLabel()).getSuffix());
                                if (j != categories.size() - 1) {
                                    stringBuilder1.append("/");
                                }
                            }
                        }
                    }
                }

                // Fresh label and separator views are inflated for each leg and attached to the
                // flow layout, so each leg owns its own pair of views.
                ViewGroup view1 = (ViewGroup)adapter.inflater.inflate(R.layout.planlist_course_item,layout,false);
                ViewGroup viewb = (ViewGroup)adapter.inflater.inflate(R.layout.planlist_course_item_next, layout,false);
                TextView content = (TextView)view1.findViewById(R.id.planlist_course_item_content);
                String s = stringBuilder1.toString();
                // A leg with an empty label, such as a walking leg with no categories, adds
                // neither a label nor a separator.
                if(!CodecUtil.isNullOrEmpty(s)) {
                    content.setText(CodecUtil.toString(s));

                    layout.addView(view1);
                    // the separator is added only when a later leg has a non-empty via
                    for(int j = i;j<courseList.size()-1;j++){
                        if(!"[]".equals(courseList.get(j+1).getVia())) {
                            layout.addView(viewb);
                            break;
                        }
                    }
                }

            }

            if(!CodecUtil.isNullOrEmpty(start_name)){
                aboardTextView.setText(start_name);
            }else{
                // With no boarding name found, the aboard view that was just made visible is
                // hidden again through the activity.
                adapter.activity.hideViews(aboardView);
            }

        }

        StringBuilder str = new StringBuilder();
        String time = AppUtils.formatDuration(((ZcPlan) adapter.list.get(index)).getTime());
        str.append("约"+time);

        if(walkcourse>0){
            str.append(" \u2022 ");
            str.append("步行"+ CodecUtil.toString(walkcourse)+"米");
        }
        // The fare is worked out as in the classic row: (getTransferCount() + 90) / 100 in integer
        // arithmetic, shown only when the sum reaches 100.
        if(((ZcPlan) adapter.list.get(index)).getTransferCount()+90>= 100){
            str.append(" \u2022 ");
            str.append("约"+(((ZcPlan) adapter.list.get(index)).getTransferCount()+90)/100+"元");
        }

        info.setText(str.toString());
    }


}
