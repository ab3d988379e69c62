/*
 * Stand-in for the message broker's Java API, written from what this project calls: the broker
 * itself is not part of this project. The message with its local environment, global environment
 * and exception list, as a node receives and propagates them.
 */
package com.ibm.broker.plugin;

public class MbMessageAssembly {
	private final MbMessage localEnvironment;
	private final MbMessage globalEnvironment;
	private final MbMessage exceptionList;
	private final MbMessage message;

	/** The first assembly of a flow, as the host builds it from an input message. */
	public MbMessageAssembly(MbMessage message) {
		this(new MbMessage(), new MbMessage(), new MbMessage(), message);
	}

	private MbMessageAssembly(MbMessage localEnvironment, MbMessage globalEnvironment, MbMessage exceptionList, MbMessage message) {
		this.localEnvironment = localEnvironment;
		this.globalEnvironment = globalEnvironment;
		this.exceptionList = exceptionList;
		this.message = message;
	}

	public MbMessageAssembly(MbMessageAssembly assembly, MbMessage message) {
		this(assembly.localEnvironment, assembly.globalEnvironment, assembly.exceptionList, message);
	}

	public MbMessageAssembly(MbMessageAssembly assembly, MbMessage localEnvironment, MbMessage exceptionList, MbMessage message) {
		this(localEnvironment, assembly.globalEnvironment, exceptionList, message);
	}

	public MbMessage getMessage() {
		return message;
	}

	public MbMessage getLocalEnvironment() {
		return localEnvironment;
	}

	public MbMessage getGlobalEnvironment() {
		return globalEnvironment;
	}

	public MbMessage getExceptionList() {
		return exceptionList;
	}
}
