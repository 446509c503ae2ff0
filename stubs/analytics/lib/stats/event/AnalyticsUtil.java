// Stand-in for the outside analytics SDK (not available) whose AnalyticsUtil the G2 screens call:
// it sends nothing, it keeps what it is told, one line a call, in told.
package lib.stats.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsUtil {

    /** What the app told it, oldest first: "event <id>", "resume <screen>", "page start <name>"... */
    public static final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        told.add("event " + eventId);
    }

    public static void logEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void recordEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onResume(Context context) {
        told.add("resume " + context.getClass().getSimpleName());
    }

    public static void resumeSession(Context context) {
        onResume(context);
    }

    public static void onPause(Context context) {
        told.add("pause " + context.getClass().getSimpleName());
    }

    public static void pauseSession(Context context) {
        onPause(context);
    }

    public static void onPageStart(String page) {
        told.add("page start " + page);
    }

    public static void startPage(String page) {
        onPageStart(page);
    }

    public static void onPageEnd(String page) {
        told.add("page end " + page);
    }

    public static void endPage(String page) {
        onPageEnd(page);
    }
}
