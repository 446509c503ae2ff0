/*
 * Waits up to delaySeconds on its own monitor, then calls the owner's flush, repeating while it is
 * still the owner's flusherThread. DelayFlusher.startDelayed replaces it and calls notify to wake
 * it early.
 */
package com.norsato.tern.ext;

import app.cache.core.CodecUtil;

class DelayFlushThread extends Thread {
    final DelayFlusher owner;
    private final int delaySeconds;

    DelayFlushThread(DelayFlusher owner, String name, int delaySeconds) {
        super(name);
        this.owner = owner;
        this.delaySeconds = delaySeconds;
    }

    public void run() {
        long delay = delaySeconds * 1000L;
        while (this == owner.flusherThread) {
            synchronized (owner.flusherThread) {
                // Checked again under the monitor so that a thread replaced in the meantime stops
                // before it waits again.
                if (this != owner.flusherThread) break;
                try {
                    owner.flusherThread.wait(delay);
                } catch (InterruptedException e) {
                    CodecUtil.log.error(CodecUtil.appendStackTrace(e, null).toString());
                }
            }
            owner.flush();
        }
    }

}
