/*
 * Records the link between this message's id and its correlation id, then sets the pagination
 * timeout. Both ids are read from the MQMD and stored with Paginacion.putPagiancion. The
 * TIMEOUT_PAGINACION start-up parameter is multiplied by ten and written to a copy of the local
 * environment as TimeOutPaginacion, and the unchanged message then goes to "out".
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Paginacion;
import com.rensatec.mb.conf.UtilsMB;
import com.rensatec.mb.conf.Variables;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

public class RequestProcessor_StoreIndice extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");

		MbMessage inMessage = inAssembly.getMessage();

		// create new message as a copy of the input
		MbMessage outMessage = new MbMessage(inMessage);
		try {
			MbMessage localEnvironment = inAssembly.getLocalEnvironment();
			MbMessage newLocEnv = new MbMessage(localEnvironment);
			
		    MbElement inputRoot = inMessage.getRootElement();
		    MbElement idElement = inputRoot.getFirstElementByPath("/MQMD/MsgId");
		    MbElement correlIdElement = inputRoot.getFirstElementByPath("/MQMD/CorrelId");
	
		    String msgId = idElement.getValueAsString();	
		    String correlId = correlIdElement.getValueAsString();	
		    
		    // The link is stored before the timeout is read, so a bad parameter below still leaves
		    // it recorded.
		    Paginacion.putPagiancion(msgId, correlId);
		   
		    // Leer tiempo TIMEOUT INICIAL FLUJO PAGINACION
		    String temp =  Variables.getParametoInicio("TIMEOUT_PAGINACION");
		    // A missing or non-numeric parameter throws NumberFormatException here, and nothing is
		    // propagated.
		    int timeOut = Integer.parseInt(temp);
		    // Example: a TIMEOUT_PAGINACION of "30" is stored as "300".
		    timeOut = timeOut * 10;
		    UtilsMB.setDatoVariable(newLocEnv, "TimeOutPaginacion", String.valueOf(timeOut));
		    
	
		 // create new message assembly object using the new environment & message
		   	MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(), outMessage);

			// Propagate the message
			out.propagate(outAssembly);
		} finally {
			// clear the outMessage
			outMessage.clearMessage();

		}
	}

}
