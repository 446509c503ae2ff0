/*
 * Empty interface whose class MessageServiceImpl passes to getService to reach the current user.
 */
package com.norsato.zuoche.system;

public interface SystemProvider {
}
