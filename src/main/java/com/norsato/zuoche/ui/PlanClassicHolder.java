/*
 * Binds one row of PlanListAdapter's plan list. It shows a mode icon, a description with tagged
 * parts coloured blue, and a summary line of time, transfer count and fare. The formatted
 * description is computed once per index and stored in the array the adapter passes in, so later
 * binds of the same row reuse it. The number of changes is derived from how many legs carry a
 * non-empty category list.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.PlanCategory;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.app.AppUtils;
import com.norsato.util.StringUtils;
import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;

import java.util.List;
import java.util.regex.Matcher;

class PlanClassicHolder {
    private View noteView;
    private TextView info;
    private ImageView iconView;
    private TextView content;

    View rootView;

    final PlanListAdapter adapter;

    public PlanClassicHolder(PlanListAdapter adapt, View view) {
        this.adapter = adapt;
        this.rootView = view;
        noteView = rootView.findViewById(R.id.planlist_course_listitem_note_view);
        info = (TextView) rootView.findViewById(R.id.planlist_msg_listitem_info);
        iconView = (ImageView) rootView.findViewById(R.id.img_icon);
        content = (TextView)rootView.findViewById(R.id.tv_content);
    }

    /**
     * textArray must be non-null and at least as long as the plan list; a null entry is filled in
     * here and read back on later calls.
     */
    public void bind(int index, CharSequence[] textArray) {
        info.setVisibility(View.VISIBLE);

        String colorString = ((CityVisibility) adapter.activity.systemManager).getUserColor();
        // Color.parseColor throws IllegalArgumentException when the colour string is not a colour
        // it can parse.
        noteView.setBackgroundColor(Color.parseColor(colorString));

        ZcPlan plan = (ZcPlan) adapter.list.get(index);
        // A null plan returns after only the info visibility and background are set, so the icon,
        // content and info text keep whatever the recycled row held.
        if (plan == null) {
            return;
        }

        String viaUnitName = plan.getViaName();
        int res = adapter.getModeIcon(plan);
        iconView.setImageResource(res);

        CharSequence seq = textArray[index];
        if(seq==null) {
            ZcPlan planItem = adapter.getPlanItem(index);
            try{
                // HTML tags are removed first. Each ctagPattern match is then replaced by its
                // first group, coloured blue, while the text between matches is copied through
                // unchanged; if the pattern has no group, the matched text is dropped. Any
                // exception falls back to the raw content without colour.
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
                        // The span covers exactly the group text just appended: it ends at the
                        // builder's current end and starts group1.length() characters earlier.
                        builder.setSpan(span,builder.length() - group1.length(),builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    end = m.end();
                }
                builder.append(content.substring(end));
                seq = builder;
            }catch (Exception e){
                seq = planItem.getContent();
            }

            textArray[index] = seq;
        }
        content.setText(seq);

        // Counts the legs whose via JSON parses to a non-empty PlanCategory list. The number of
        // changes is one less than that count.
        int count = 0;
        List<Leg> courseList = CacheKeyUtils.parseList(adapter.activity.appComponent, Leg.class, viaUnitName);
        if (!StringUtils.isEmpty(courseList)) {
            for (int i = 0; i < courseList.size(); i++) {
                List<PlanCategory> list = JsonNode.parseList(courseList.get(i).getVia(), adapter.activity.appComponent.getEventBus().find(PlanCategory.class));
                if (!StringUtils.isEmpty(list)) {
                    count++;
                }
            }
        }
        int changeCount = count - 1;
        StringBuilder str = new StringBuilder();
        String time = AppUtils.formatDuration(((ZcPlan) adapter.list.get(index)).getTime());
        str.append("约"+time);
        // changeCount 1 or more gives e.g. "换乘2次" for three counted legs, exactly 0 gives "直达",
        // and -1 (no counted legs) adds nothing.
        if(changeCount-1 >= 0){
            str.append(" \u2022 ");
            str.append("换乘"+ CodecUtil.toString(changeCount)+"次");
        }else if(changeCount == 0){
            str.append(" \u2022 ");
            str.append("直达");
        }
        // The fare is (getTransferCount() + 90) / 100 in integer arithmetic, e.g. 250 gives 340 /
        // 100 = 3, so "约3元"; values below 10 give a sum under 100 and no fare is shown.
        if(((ZcPlan) adapter.list.get(index)).getTransferCount()+90>= 100){
            str.append(" \u2022 ");
            str.append("约"+(((ZcPlan) adapter.list.get(index)).getTransferCount()+90)/100+"元");
        }
        info.setText(str.toString());
    }
}
