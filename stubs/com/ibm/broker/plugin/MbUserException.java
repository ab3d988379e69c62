/*
 * Stand-in for the message broker's Java API, written from what this project calls: the broker
 * itself is not part of this project. Error that a node throws to send the message down the
 * broker's catch path; its message is the text.
 */
package com.ibm.broker.plugin;

public class MbUserException extends MbException {

	public MbUserException(Object source, String method, String key, String trace, String text, Object[] inserts) {
		// Only text is kept here; the broker's own exception also keeps key and inserts.
		super(text);
	}
}
