/*
 * Resets a pooled object by clearing it, so it must be a List.
 */
package app.pool;

import java.util.List;

class ListResetter implements Resetter {

    @Override
    public void reset(Object object) {
        ((List<Object>) object).clear();
    }

}
