/*
 * Stand-in for the message broker's Java API, written from what this project calls: the broker
 * itself is not part of this project. A Java Compute node: the host sets its user-defined
 * attributes, connects its output terminals and calls evaluate for each message.
 */
package com.ibm.broker.javacompute;

import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.util.Hashtable;

public abstract class MbJavaComputeNode {
	private final Hashtable<String, MbOutputTerminal> terminales = new Hashtable<String, MbOutputTerminal>();
	private final Hashtable<String, Object> atributos = new Hashtable<String, Object>();

	public abstract void evaluate(MbMessageAssembly assembly) throws MbException;

	public MbOutputTerminal getOutputTerminal(String name) {
		return terminales.computeIfAbsent(name, n -> new MbOutputTerminal());
	}

	public Object getUserDefinedAttribute(String name) {
		return atributos.get(name);
	}

	public void setUserDefinedAttribute(String name, Object value) {
		atributos.put(name, value);
	}
}
