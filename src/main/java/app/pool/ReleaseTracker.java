package app.pool;

/**
 * Tracks whether an instance has been released.
 */
public abstract class ReleaseTracker {

	/**
	 * Package-private constructor with a package-private parameter type keeps subclasses inside
	 * app.pool; TrackerImpl passes null.
	 */
	ReleaseTracker(final AccessMarker marker) {
	}

	/**
	 * Checks that the instance has not already been released.
	 * @throws IllegalStateException if already released
	 */
	public abstract void checkNotReleased();

	/**
	 * Package-private, so only app.pool code can change the released state.
	 */
	abstract void setReleased(boolean released);

	/**
	 * Constructs a new {@link ReleaseTracker}.
	 * @return the tracker
	 */
	public static ReleaseTracker newInstance() {
		return new TrackerImpl();
	}

}
