package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

public class ResponseProcessor_Union_Response extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");

		// Create new message as a copy of the input
		MbMessage inMessage = inAssembly.getMessage();
		MbElement inputRoot = inMessage.getRootElement();
		
		MbMessage outMessage = new MbMessage(inMessage);
		MbElement outputRoot = outMessage.getRootElement();
		
		// The input local environment is reused because this node only rebuilds the body.
		MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, outMessage);
		try {
			// Obtain reference to local environment variables
			MbMessage localEnvironment = inAssembly.getLocalEnvironment();
			MbElement env = localEnvironment.getRootElement();
			
			String mensaje = UtilsMB.getMensaje(inputRoot);
			String trama = UtilsMB.getValorVariable("cabecera_respuesta_host", env);
			// The stored prefix ends right after the opening tramaRespuesta tag, so appending the
			// body and these closing tags completes the XML; with no stored prefix the result
			// begins with the body.
			trama += mensaje + "</tramaRespuesta>\r\n</responseTransaccion>";
			outputRoot.getFirstElementByPath("/BLOB/BLOB").setValue(trama.getBytes());
			
			out.propagate(outAssembly);
		} finally {
			outMessage.clearMessage();
		}
	}
}
