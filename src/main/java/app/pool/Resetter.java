package app.pool;

/**
 * Resets an object to its initial state.
 */
public interface Resetter {

	/**
	 * Restores an object to its initial state.
	 * @param object the object to be reset
	 */
	void reset(Object object);

}
