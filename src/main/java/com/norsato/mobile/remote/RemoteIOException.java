/*
 * Checked IOException subtype that carries only a message.
 */
package com.norsato.mobile.remote;

import java.io.IOException;

public class RemoteIOException extends IOException {
    public RemoteIOException(String msg) {
        super(msg);
    }
}
