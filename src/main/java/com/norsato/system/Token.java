/*
 * Contract for a token that exposes its string value and a time.
 */
package com.norsato.system;

import java.util.Date;

public interface Token {

	String getTokenValue();
	Date getTokenTime();

}
