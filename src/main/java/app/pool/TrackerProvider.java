package app.pool;

/**
 * Provides instances of {@link ReleaseTracker}.
 */
public interface TrackerProvider {

    /**
     * Acquires a {@link ReleaseTracker}.
     * @return the tracker
     */
    ReleaseTracker acquire();

}
