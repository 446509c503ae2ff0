/*
 * Keeps one released flag; checkNotReleased throws IllegalStateException while it is true.
 */
package app.pool;

class TrackerImpl extends ReleaseTracker {

	/**
	 * Marked volatile so a write on one thread is seen by checks on others.
	 */
	private volatile boolean released;

	TrackerImpl() {
		super(null);
	}

	@Override
	public void checkNotReleased() {
		if (released) {
			throw new IllegalStateException("Already released");
		}
	}

	@Override
	public void setReleased(final boolean released) {
		this.released = released;
	}

}
