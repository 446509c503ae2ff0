/*
 * Contract for an item that exposes a string key and a date.
 */
package com.norsato.system;

import java.util.Date;

public interface Record {

	String getRecordKey();

	Date getRecordDate();

}
