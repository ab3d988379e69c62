package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.UtilsMB;
import com.rensatec.mb.conf.Variables;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.util.Hashtable;

/**
 * Stores the SCA timeout, scaled by ten, in the local environment.
 */
public class RequestSCA_GetTimeOuts extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");

		MbMessage inMessage = inAssembly.getMessage();

		// create new message as a copy of the input
		MbMessage outMessage = new MbMessage(inMessage);
		try {
			// The properties path is read once, on the first message, and kept in static state for
			// all later calls.
			if (Variables.pathProp == null){
	 			Variables.pathProp = (String) getUserDefinedAttribute("PathProperties");
		  	}
			 
		    MbMessage locEnv = inAssembly.getLocalEnvironment();
			MbMessage newLocEnv = new MbMessage(locEnv);
		    
		    Hashtable params = new Hashtable();
						    
	  		// Leer tiempo TIMEOUT FLUJO SCA	   		
		    String temp =  Variables.getParametoInicio("TIMEOUT_SCA");
	   		// A missing or non-numeric TIMEOUT_SCA throws; for example "5" is stored as "50".
	   		int timeOut = Integer.parseInt(temp);
	   		timeOut = timeOut * 10;	
	   		params.put("TimeOutSCA", String.valueOf(timeOut));
 		
		    UtilsMB.createVariables(newLocEnv, params);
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
