/*
 * Reads the TIMEOUT_TERMINALES_LOGICAS setting, multiplies it by ten and stores it as a variable
 * in a copy of the local environment, then forwards the message unchanged on the out terminal. The
 * properties path comes from the PathProperties user-defined attribute the first time, because
 * Variables.pathProp is static state that the setting lookup depends on.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.UtilsMB;
import com.rensatec.mb.conf.Variables;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.util.Hashtable;

public class Request_SetTimeOut extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");
		// Create new message as a copy of the input
		MbMessage inMessage = inAssembly.getMessage();
		MbMessage outMessage = new MbMessage(inMessage);
		try {
			// Asignamos la ruta del archivo de properties
			if (Variables.pathProp == null) {
				// Set only while the static field is still null, so the first node to run fixes
				// the path for every later message.
				Variables.pathProp = (String) getUserDefinedAttribute("PathProperties");
			}
			// Obtiene referencia Variables locales
			MbMessage locEnv = inAssembly.getLocalEnvironment();
			MbMessage newLocEnv = new MbMessage(locEnv);

			// Variables para InputNode
			Hashtable params = new Hashtable();
			String temp = Variables.getParametoInicio("TIMEOUT_TERMINALES_LOGICAS");
			// A missing or non-numeric setting makes parseInt throw NumberFormatException, which
			// leaves evaluate; the finally block still clears outMessage.
			int timeOut = Integer.parseInt(temp);
			// For example, a configured 3 becomes 30.
			timeOut = timeOut * 10;
			// Downstream reads must use this exact key spelling, TimeOutTermnalesLogic.
			params.put("TimeOutTermnalesLogic", String.valueOf(timeOut));
			UtilsMB.createVariables(newLocEnv, params);

			// The variable is visible downstream only because newLocEnv, not the input's
			// environment, goes into the outgoing assembly.
			MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(),
					outMessage);

			out.propagate(outAssembly);
		} finally {
			// clear the outMessage
			outMessage.clearMessage();
		}
	}
}
