/*
 * Lists saved route plans, each row with a start-to-destination title and a note that chains the
 * transport of the plan's legs. getView parses the legs from the application's data store, using
 * the plan's via name as the key, and then parses each leg's categories using the leg's via.
 * setData and remove change the list the caller passed in and redraw.
 */
package com.norsato.zuoche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cache.core.CodecUtil;
import app.value.QualifiedName;
import app.common.text.util.CacheKeyUtils;

import com.norsato.util.StringUtils;

import com.norsato.R;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.PlanCategory;
import com.norsato.zuoche.traffic.ZcPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:路线收藏的子项
 */  
public class PlanAdapter extends BaseAdapter{
	LayoutInflater inflater;
	private AppDataManager dataSource;
	public PlanAdapter(Context ctx){
		inflater = LayoutInflater.from(ctx);
		// The context's application must be ZuocheApplication, or this cast fails when the adapter
		// is built.
		dataSource = ((ZuocheApplication) ctx.getApplicationContext()).getDataStore();
	}
	private	List list=new ArrayList();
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

	public ZcPlan getPlanItem(int position) {
		return (ZcPlan)list.get(position);
	}

	public Object getItem(int position) {
		return (ZcPlan)list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PlanViewHolder holder;
		if(convertView == null){ 
			holder = new PlanViewHolder();
			convertView = inflater.inflate(R.layout.mine_favour_list_planitem_view,null);
			holder.name = (TextView)convertView.findViewById(R.id.mine_favour_planitem_name);
			holder.note = (TextView) convertView.findViewById(R.id.mine_favour_planitem_note);
			convertView.setTag(holder);
		}else{
			holder = (PlanViewHolder)convertView.getTag();
		}
		ZcPlan plan = (ZcPlan)list.get(position);

		// With start A and destination B the title reads "A - B".
		StringBuilder title = new StringBuilder();
		String startName = plan.getStartName();
		String destination = plan.getDestination();
		title.append(startName).append(" - ").append(destination);
		holder.name.setText(CodecUtil.toString(title));

		String  currentViaId = plan.getViaName();
		StringBuilder viaText = new StringBuilder();

		List legList = CacheKeyUtils.parseList(dataSource, Leg.class, currentViaId);
		if (!StringUtils.isEmpty(legList)) {
			// Each leg adds at most one label to viaText, followed by at most one arrow.
			for (int i = 0; i < legList.size(); i++) {
				Leg leg = (Leg)legList.get(i);
				if (leg != null) {
					String via = leg.getVia();
					List<PlanCategory> currentCates = CacheKeyUtils.parseList(dataSource, PlanCategory.class, via);
					StringBuilder categories = new StringBuilder();
					// Four mode ids have fixed labels: ferry, long-distance coach, plane and
					// train. Any other mode uses the suffixes of its parsed category labels
					// instead.
					if(leg.getModeId() == Leg.MODE_CODE_80.id){
						categories.append("轮渡");
					}else if(leg.getModeId() == Leg.MODE_CODE_16.id){
						categories.append("长途汽车");
					}else if(leg.getModeId() == Leg.MODE_CODE_32.id){
						categories.append("飞机");
					}else if(leg.getModeId() == Leg.MODE_CODE_64.id){
						categories.append("火车");
					}else{
						// Category labels are reduced to the suffix of their qualified name and
						// joined by slashes, so two categories X and Y give "X/Y".
						if (!StringUtils.isEmpty(currentCates)) {
							for (int j = 0; j < currentCates.size(); j++) {
								if(currentCates.get(j) !=null){
									String label = QualifiedName.valueOf(currentCates.get(j).getLabel()).getSuffix();
									categories.append(label);
									if (j != currentCates.size() - 1) {
										categories.append("/");
									}
								}
							}
						}
					}
					String textString1 = categories.toString();
					String cc = "[]";
					// A leg that yields no label adds neither text nor an arrow.
					if (!CodecUtil.isNullOrEmpty(textString1)) {
						viaText.append(CodecUtil.toString(textString1));
						// arrow only when a later leg has a real via
						for (int k = i + 1; k < legList.size(); k++) {
							// The scan stops at the first later leg whose via differs from cc, so
							// each label gets at most one arrow.
							if(!cc.equals(((Leg) legList.get(k)).getVia())){
								viaText.append(" -> ");
								break;
							}
						}
					}
				}
			}
			// A train leg followed by a bus leg with categories X and Y, whose via differs from
			// cc, gives the note "火车 -> X/Y".
			holder.note.setText(CodecUtil.toString(viaText.toString()));
		} else {
			// When no legs parse, the note is cleared so a recycled row shows no earlier route.
			holder.note.setText("");
		}
		return convertView;
	}
	public void remove(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
	}
}
