/*
 * Stand-in for the message broker's Java API, written from what this project calls: the broker
 * itself is not part of this project. Error raised by the broker's API and by the nodes.
 */
package com.ibm.broker.plugin;

public class MbException extends Exception {

	public MbException(String mensaje) {
		super(mensaje);
	}
}
