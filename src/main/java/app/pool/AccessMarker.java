package app.pool;

/**
 * Parameter type of the {@link ReleaseTracker} constructor.
 */
class AccessMarker {

}
