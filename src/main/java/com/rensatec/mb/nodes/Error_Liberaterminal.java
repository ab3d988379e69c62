/*
 * Releases the terminal held for the current request and forwards the input assembly unchanged.
 * The key is the MQMD correlation id, or the message id when the global RRMode variable is
 * "Request". That key is handed to Terminales.freeTerminal.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Terminales;
import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

public class Error_Liberaterminal extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly assembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");

		MbMessage message = assembly.getMessage();
		
		String path="/MQMD/CorrelId";
		MbMessage environment = assembly.getGlobalEnvironment();
		MbElement env = environment.getRootElement();
		String tipo = UtilsMB.getValorVariable("RRMode", env);
		if (tipo != null && tipo.equals("Request"))
			path="/MQMD/MsgId";      	
 		MbElement inRoot = message.getRootElement();
 		MbElement correlIdElement = inRoot.getFirstElementByPath(path);
 		String msgId = correlIdElement.getValueAsString();
 		
 		// The returned parameters are ignored, so no variables are added for later nodes.
 		Terminales.freeTerminal(msgId);

		// Propagate the message
		out.propagate(assembly);
	}

}
