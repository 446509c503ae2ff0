/*
 * Immutable list cell for DelayFlusher; new cells are prepended, so the newest registration comes
 * first.
 */
package com.norsato.tern.ext;

import app.cache.core.CacheMarker;

final class FlushNode {
    final FlushNode next;
    final CacheMarker cache;

    FlushNode(FlushNode next, CacheMarker cache) {
        this.next = next;
        this.cache = cache;
    }
}
