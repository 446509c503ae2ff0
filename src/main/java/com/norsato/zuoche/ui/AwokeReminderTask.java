/*
 * Builds a get-off reminder for each named station of the current plan in the background. It then
 * broadcasts the reminders as one JSON list and shows a toast. Each name is looked up through the
 * activity's trafficService, and the Awoke is filled from the station and the plan, then collected
 * in awokes. A name with no station or no point is skipped. onSuccess acts only when awokes is not
 * empty by StringUtils.isEmpty.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import com.norsato.util.StringUtils;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;
import geo.GeoPoint;
import geo.Place;

import java.util.ArrayList;
import java.util.List;

class AwokeReminderTask extends LoadingTask {
    /**
     * Starts empty, is filled by doInBackground and is read by onSuccess.
     */
    List awokes;
    final PlanDetailActivity planDetailActivity;
    List stationNames;

    public AwokeReminderTask(PlanDetailActivity planDetailActivity, Activity context, List stationNames) {
        super(planDetailActivity, context, "", true);
        this.planDetailActivity = planDetailActivity;
        this.awokes = new ArrayList();
        this.stationNames = stationNames;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // When stationNames counts as empty, no reminder is built and onSuccess sends nothing.
        if (!StringUtils.isEmpty(this.stationNames)) {
            for (Object object : this.stationNames) {
                String name = (String) object;
                Station station = (Station) ((TrafficRepository) this.planDetailActivity.trafficService).getObject(name);
                if (station != null) {
                    // The looked-up point is stored back on the station as a Place and also
                    // becomes the reminder's position.
                    GeoPoint oridinalPoint = station.lookupArea(1);
                    if (oridinalPoint != null) {
                        Place endAt = new Place(oridinalPoint);
                        station.setPoint(endAt);
                        Plannable manager = this.planDetailActivity.trafficService;
                        String id = station.getKey().getEscapedId();

                        // The reminder is fetched by the station's escaped id.
                        Awoke awoke = ((TrafficRepository) manager).getAwoke(id);
                        awoke.setPosition(oridinalPoint);
                        awoke.setName(station.getName());
                        // The group name joins start and destination with " - " (for example "A -
                        // B"), and the group id is the plan's escaped id, so every reminder from
                        // one run shares the plan's group.
                        awoke.setGroupName(this.planDetailActivity.plan.getStartName() + " - "
                                + this.planDetailActivity.plan.getDestination());
                        awoke.setCity(station.getCity());
                        awoke.setGroup(this.planDetailActivity.plan.getKey().getEscapedId());
                        awoke.enableVoice();
                        awoke.applyCreate();
                        awoke.openSwitch();
                        awoke.refresh();
                        awoke.flush();
                        this.awokes.add(awoke);
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected void onSuccess() {
        if (!StringUtils.isEmpty(this.awokes)) {
            // Serialises the list with the Awoke handler found on the event bus and sends it by
            // local broadcast, using add_awokes_list as both action and extra key.
            String json = JsonNode.toJsonList(
                    this.awokes,
                    this.planDetailActivity.appComponent.getEventBus().find(Awoke.class));
            Intent intent = new Intent();
            intent.setAction("add_awokes_list");
            intent.putExtra("add_awokes_list", json);

            this.planDetailActivity.localBroadcastManager.sendBroadcast(intent);
            this.planDetailActivity.showToast("下车提醒已打开，将在每个换乘站提醒你下车");
        }
    }
}
