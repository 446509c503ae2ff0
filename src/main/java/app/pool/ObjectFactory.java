package app.pool;

/**
 * Factory for creating pooled objects.
 */
public interface ObjectFactory {
    /**
     * Creates a new pooled object.
     * @return the new object to be used by the pool.
     */
    Object create();

}
