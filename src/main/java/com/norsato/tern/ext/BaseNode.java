/*
 * Holds an immutable id and three volatile int fields for subclasses.
 */
package com.norsato.tern.ext;

public class BaseNode {
    public volatile int state;
    public volatile int value, generation;

    public final String id;

    public BaseNode(String id) {
        this.id = id;
    }
}
