package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Paginacion;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

public class ResponsePaginacion_GetIndices extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		
		MbOutputTerminal out = getOutputTerminal("out");
		MbOutputTerminal alt = getOutputTerminal("alternate");

		// Create new message as a copy of the input
		MbMessage inMessage = inAssembly.getMessage();
		MbMessage outMessage = new MbMessage(inMessage);

		try {
			// Asigna referencia del root message MQ
			MbElement inputRoot = outMessage.getRootElement();
			// The correlation id of the reply is the key used to look up the stored page indices.
			MbElement correlIdElement = inputRoot.getFirstElementByPath("/MQMD/CorrelId");
			// Obtiene referencia Variables locales
			MbMessage locEnv = inAssembly.getLocalEnvironment();
			MbMessage newLocEnv = new MbMessage(locEnv);

			// Obtenemos el objeto correl id. para tomar indices
			String correlId = correlIdElement.getValueAsString();
			// An empty result is the signal that no pagination entry exists for this correlation
			// id, and it routes the message to the alternate terminal.
			String msgId = Paginacion.getPaginacion(correlId);
		
			MbElement env = newLocEnv.getRootElement();
			MbElement paginaMsgIdElement = env.getFirstElementByPath("Variables/paginaMsgId");
			// Assumes Variables/paginaMsgId already exists in the local environment; if it is
			// absent, paginaMsgIdElement is null and setValue throws.
			paginaMsgIdElement.setValue(msgId);
			
			MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(),	outMessage);
			
			// Empty msgId goes to alternate, any other value to out; both branches carry the same
			// assembly.
			if (msgId.equals("")){
				alt.propagate(outAssembly);
			}else{
				out.propagate(outAssembly);
			}
		} finally {
			// clear the outMessage
			outMessage.clearMessage();
		}
	}
	
}
