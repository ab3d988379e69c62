/*
 * Frees the terminal tied to the current request and passes on whatever parameters the release
 * returns. The key comes from the MQMD correlation id, or from the message id when the global
 * RRMode is "Request". The Hashtable returned by Terminales.freeTerminal is written into a copy of
 * the local environment. Routing then depends on the LOGGING_TIMEOUTS start-up parameter: "yes" in
 * any letter case sends the assembly to "alternate", and anything else sends it to "out".
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Terminales;
import com.rensatec.mb.conf.UtilsMB;
import com.rensatec.mb.conf.Variables;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.util.Hashtable;

public class FreeTerminal extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");
		MbOutputTerminal alt = getOutputTerminal("alternate");
		
		MbMessage inMessage = inAssembly.getMessage();
		

		// create new message as a copy of the input
		MbMessage outMessage = new MbMessage(inMessage);
		try {

			boolean alterno = false;
			
			
			String path="/MQMD/CorrelId";
			MbMessage environment = inAssembly.getGlobalEnvironment();
			MbElement env = environment.getRootElement();
			String tipo = UtilsMB.getValorVariable("RRMode", env);
			if (tipo != null && tipo.equals("Request"))
				path="/MQMD/MsgId";      	
	 		MbElement inRoot = outMessage.getRootElement();
	 		MbElement correlIdElement = inRoot.getFirstElementByPath(path);
	 		String msgId = correlIdElement.getValueAsString();
			
			MbMessage locEnv = inAssembly.getLocalEnvironment();
			// Variables go into a copy because the incoming local environment cannot be changed in
			// place.
			MbMessage newLocEnv = new MbMessage(locEnv);
			
			
			Hashtable params = Terminales.freeTerminal(msgId);
		    // A null result leaves the copy untouched, so the message still flows on without new
		    // variables.
		    if (params != null)		   	     
		    	 UtilsMB.createVariables(newLocEnv, params);
		    			 
		    // create new message assembly object using the new environment & message
		   	MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(), outMessage);
			
		  	
		  	String temp =  Variables.getParametoInicio("LOGGING_TIMEOUTS");  	    				
    		// The comparison ignores case, so "YES" and "Yes" also select alternate; a missing
    		// parameter falls through to out.
    		if (temp!= null && temp.toLowerCase().equals("yes"))
    			alterno= true;
    		
    		
		  	// Propagate the message
			if (alterno)
				alt.propagate(outAssembly);
			else
				out.propagate(outAssembly);
		
		} finally {
			// clear the outMessage
			outMessage.clearMessage ();

		}
	}

}
