/*
 * Immutable id/value snapshot of a counter node, built from a BaseNode or from decoded remote
 * fields.
 */
package counter;

import com.norsato.tern.ext.BaseNode;

class CounterEntry {
    public final String id;
    public final int value;

    CounterEntry(BaseNode node) {
        id = node.id;
        value = node.value;
    }

    CounterEntry(String id, int value) {
        this.id = id;
        this.value = value;
    }
}
