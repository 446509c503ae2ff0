/*
 * Keyed receiver of LocationResult values that also reports whether it is running or stopped.
 */
package location;

public interface LocationListener {
    String getKey();

    void onLocation(LocationResult locationResult);

    boolean isRunning();

    boolean isStopped();

}
