// Stand-in for the outside analytics SDK (not available) whose EventTracker the G2 screens call:
// it sends nothing, it keeps what it is told, one line a call, in told.
package com.stats.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventTracker {

    /** What the app told it, oldest first: "resume <screen>", "pause <screen>", "event <id>". */
    public static final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        told.add("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        told.add("pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        told.add("event " + eventId);
    }
}
