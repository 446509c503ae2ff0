// Stand-in for the app's server (not available): one answer record, its fields by name under the record name the app looks up.
package server;

import java.util.LinkedHashMap;

public final class Rec extends LinkedHashMap<String, Object> {
    public final String type;

    public Rec(String type) {
        this.type = type;
    }

    public Rec with(String key, Object value) {
        put(key, value);
        return this;
    }
}
