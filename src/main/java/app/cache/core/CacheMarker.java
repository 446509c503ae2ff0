/*
 * Declares no members and only tags implementing types.
 */
package app.cache.core;

public interface CacheMarker {

}
