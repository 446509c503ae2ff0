/*
 * Broadcast receiver that keeps the awoke service's in-memory list in step with four actions:
 * adding a JSON list, adding one awoke, deleting one awoke, or deleting a JSON list. Each payload
 * is parsed from JSON through the service's app component. Awoke equality decides what is replaced
 * or removed. Deleting an awoke that is ring-stopped, closed or deleted also stops the service's
 * alarm.
 */
package com.norsato.service;

import app.cache.core.CodecUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


import com.norsato.util.StringUtils;

import app.common.text.util.CacheKeyUtils;

import com.norsato.zuoche.traffic.Awoke;

import java.util.ArrayList;
import java.util.List;

class AwokeReceiver extends BroadcastReceiver{

	final AwokeService service;
	
	AwokeReceiver(AwokeService s){
		this.service = s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Ensures the branches below have a list to change, whatever action arrives.
		if(StringUtils.isEmpty(service.awokes))
			service.awokes = new ArrayList<Awoke>();
		if("add_awokes_list".equals(intent.getAction())){
			String json = intent.getStringExtra("add_awokes_list");
			if(!CodecUtil.isNullOrEmpty(json)){
				List<Awoke> awokeList = CacheKeyUtils.parseList(service.appComponent,Awoke.class, json);
				// Equal awokes are removed before adding, so each appears once. Removal happens
				// of those already present happens before the new list is added.
				if(!service.awokes.isEmpty())
					service.awokes.removeAll(awokeList);
				service.awokes.addAll(awokeList);
			}
		}else if("add_awoke".equals(intent.getAction())){
			String json = intent.getStringExtra("json");
			if(!CodecUtil.isNullOrEmpty(json)){
				Awoke awoke = (Awoke)CacheKeyUtils.fromJson(service.appComponent,Awoke.class, json);
				// Removing before adding puts the newer copy of an equal awoke at the end of the
				// list in place of the old one.
				if(service.awokes.contains(awoke))
					service.awokes.remove(awoke);
				service.awokes.add(awoke);
			}
		}else if("delete_awoke".equals(intent.getAction())){
			String json = intent.getStringExtra("json");
			if(!CodecUtil.isNullOrEmpty(json)){
				Awoke awoke = (Awoke)CacheKeyUtils.fromJson(service.appComponent,Awoke.class, json);
				// The alarm stops before the list is touched, even when this awoke was never in
				// the list.
				if(awoke.isRingStopped() || awoke.isClosed()
						|| awoke.isDelete())
					service.stopAlarm();
				if(service.awokes.contains(awoke))
					service.awokes.remove(awoke);
			}
		}else if("delete_awokes_list".equals(intent.getAction())){
			String json = intent.getStringExtra("delete_awokes_list");
			if(!CodecUtil.isNullOrEmpty(json)){
				List<Awoke> awokeList = CacheKeyUtils.parseList(service.appComponent,Awoke.class, json);
				// Every parsed awoke that the list holds is removed.
				if(!service.awokes.isEmpty())
					service.awokes.removeAll(awokeList);
			}
		}
	}

}
