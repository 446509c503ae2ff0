/*
 * Resetter that leaves objects untouched, for pools needing no reset step.
 */
package app.pool;

class NoOpResetter implements Resetter {

    @Override
    public void reset(Object object) {
    }
}
