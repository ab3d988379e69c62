/*
 * Collects the chain of paged message ids that starts from the incoming message's correlation id,
 * or its message id in Request mode, and hands them downstream as local-environment variables. It
 * reads the RRMode flag from the global environment to pick the MQMD field. It then follows
 * Paginacion links from that id until an empty id comes back, storing each one as datoMsgId_0,
 * datoMsgId_1 and so on. The count goes to datoIndex and MsgIdDelete is seeded with a blank. The
 * copied message and the new environment are sent on "out", and the copy is cleared afterwards.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Paginacion;
import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.util.Hashtable;

public class AdminPaginacion_EndPaginacion extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");
		MbMessage inMessage = inAssembly.getMessage();

		// create new message as a copy of the input
		MbMessage outMessage = new MbMessage(inMessage);
		try {
			
			String path="/MQMD/CorrelId";
			
			MbMessage environment = inAssembly.getGlobalEnvironment();
			MbElement env = environment.getRootElement();
			// Only the exact value "Request" switches the key to the message id; a missing
			// variable or any other value keeps the correlation id.
			String tipo = UtilsMB.getValorVariable("RRMode", env);
			if (tipo != null && tipo.equals("Request"))
				path="/MQMD/MsgId";      	
	 		MbElement inRoot = outMessage.getRootElement();
	 		MbElement correlIdElement = inRoot.getFirstElementByPath(path);
	 		String msgId = correlIdElement.getValueAsString();
			
	 		MbMessage locEnv = inAssembly.getLocalEnvironment();
			MbMessage newLocEnv = new MbMessage(locEnv);

			
			
			Hashtable variables = new Hashtable();
			variables.put("datoMsgId_0", msgId);
			
			// The loop below stops only on an empty string, so this lookup must return "" rather
			// than null when no linked id exists.
			String correlId = Paginacion.readPaginacion(msgId);
			int index = 0;
			
			// walk the chain of paged message ids
			while (!correlId.equals("")){
				// The index is bumped before storing, so datoMsgId_0 keeps the starting id and a
				// chain of two linked ids ends with index 2.
				index++;
				variables.put("datoMsgId_"+index, correlId);
				
				Paginacion.getPaginacion(msgId);
				Paginacion.getDataPaginacion(msgId);
				
				
				correlId = Paginacion.findMsgIdPaginacion(msgId);
				// The next lookup starts from the id just found, walking one link per pass.
				msgId = correlId;
				
			}
			
			// datoIndex equals the number of linked ids found, or 0 when readPaginacion returns ""
			// at once; AdminTerminal_DeleteColas counts down from this value.
			variables.put("datoIndex", String.valueOf(index));
			// AdminTerminal_DeleteColas sets MsgIdDelete by path and does not create it, so the
			// element has to exist here.
			variables.put("MsgIdDelete", " ");
			
			UtilsMB.createVariables(newLocEnv, variables);
						
			// create new message assembly object using the new environment & message
			MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(), outMessage);

			// Propagate message assembly to the primary output terminal
			out.propagate(outAssembly);
		} finally {
			// clear the outMessage
			outMessage.clearMessage ();

		} // end of try / finally

	}

}
