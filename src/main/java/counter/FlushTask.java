/*
 * Timer task that runs one flush of its store, logging any RuntimeException so it does not escape
 * run.
 */
package counter;

import app.cache.core.CodecUtil;

import java.util.TimerTask;

class FlushTask extends TimerTask {
    final CounterStore store;

    FlushTask(CounterStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        try {
            store.flush();
        } catch (RuntimeException e) {
            CodecUtil.log.error(e.toString(), e);
        }
    }
}
