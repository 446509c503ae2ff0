/*
 * Contract for a session identified by an id and a time.
 */
package com.norsato.system;

import java.util.Date;

public interface Session {
	
	String getSessionId();
	Date getSessionTime();

}
