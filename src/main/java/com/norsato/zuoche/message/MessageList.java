/*
 * Empty type that message-list decoding returns as its result.
 */
package com.norsato.zuoche.message;

public class MessageList {
}
