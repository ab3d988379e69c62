/*
 * Writes the page index held in the local environment into a field of the outgoing request before
 * propagating it. Indice_pag_input supplies the value and campoPaginacion supplies the field's
 * path below trama.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

public class ResponsePaginacion_SetIndicacorPag extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");
		// Create new message as a copy of the input
		MbMessage inMessage = inAssembly.getMessage();
		MbMessage outMessage = new MbMessage(inMessage);
		// The assembly is built before the edit, but it already holds outMessage, so the change
		// below still reaches out.propagate; the local environment passes on unchanged.
		MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, outMessage);
		try {
			// Obtain reference to local environment variables
			MbMessage localEnvironment = inAssembly.getLocalEnvironment();
			MbElement env = localEnvironment.getRootElement();

			String valorIndice = UtilsMB.getValorVariable("Indice_pag_input", env);
			String campoIndice = UtilsMB.getValorVariable("campoPaginacion", env);
			// The root's last child is the body parsed by the message domain; the headers come
			// before it.
			MbElement modifyMessage = outMessage.getRootElement().getLastChild();
			// campoIndice is appended to trama with no separator, so a value of /pag gives
			// ./requestTransaccion/trama/pag; a path that matches nothing leaves dato null and
			// setValue throws.
			MbElement dato = modifyMessage.getFirstElementByPath("./requestTransaccion/trama"+campoIndice);
			dato.setValue(valorIndice);
			out.propagate(outAssembly);
		} finally {
			// clear the outMessage
			outMessage.clearMessage();
		}
	}
}
