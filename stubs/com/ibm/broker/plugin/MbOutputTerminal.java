/*
 * Stand-in for the message broker's Java API, written from what this project calls: the broker
 * itself is not part of this project. An output terminal of a node: propagate hands the assembly,
 * synchronously, to what the host connected to it, and does nothing when nothing is connected.
 */
package com.ibm.broker.plugin;

public class MbOutputTerminal {

	/** What the host connects to a terminal: the next node's evaluate, or its own end of the path. */
	public interface Destino {
		void evaluate(MbMessageAssembly assembly) throws MbException;
	}

	private Destino destino;

	public void connect(Destino destino) {
		this.destino = destino;
	}

	public void propagate(MbMessageAssembly assembly) throws MbException {
		if (destino != null) destino.evaluate(assembly);
	}
}
