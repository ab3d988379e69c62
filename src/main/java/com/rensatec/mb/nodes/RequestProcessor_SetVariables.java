/*
 * Looks up the configuration for the request's application and operation and loads it into a copy
 * of the local environment, passing the message on unchanged. Aplicacion and Operacion are read
 * from /requestTransaccion by XPath and passed to Transaccion.getTx. The node then fails with a
 * user exception if the SIN_SERVICIO start-up parameter contains "true", or if no configuration
 * exists. setVariables adds a WTX folder naming the map Map_To_CPY and its location from the
 * format table, then copies every transaction property as a variable.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Formato;
import com.rensatec.mb.conf.Transaccion;
import com.rensatec.mb.conf.UtilsMB;
import com.rensatec.mb.conf.Variables;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;
import com.ibm.broker.plugin.MbUserException;

import java.util.Hashtable;

public class RequestProcessor_SetVariables extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");
		
		MbMessage inMessage = inAssembly.getMessage();

		// create new message as a copy of the input
		MbMessage outMessage = new MbMessage(inMessage);
		try {
			
			// XPath string() gives an empty string, not null, when the element is missing.
			String aplicacion = (String) inMessage.evaluateXPath("string(/requestTransaccion/Aplicacion)");
		    String tranx = (String) inMessage.evaluateXPath("string(/requestTransaccion/Operacion)");
		  	
		    Hashtable propiedades = Transaccion.getTx(aplicacion, tranx);
		    
		    //**************** LEER LOS PARAMETROS INICIALES ****************************************
		    //*****************************************************************************************
		    String sinServicio = Variables.getParametoInicio("SIN_SERVICIO");	    
	    			  		    			  	    					
		    // This is a substring test, so any value containing "true" blocks every request. It
		    // runs before the null check, so a service-off setting is reported ahead of an unknown
		    // transaction.
		    if (sinServicio.indexOf("true") != -1)
		       throw new MbUserException(this,"RequestProcessor_SetVariables","","","1525-ErrorUsuario No hay servicio, el sistema no esta disponible ", null);
	    
		    if (propiedades== null)			    	
		   	     throw new MbUserException(this,"getTx","","","1525-ErrorUsuario Aplicacion - Operacion no definidas",null);
		    
		    MbMessage locEnv = inAssembly.getLocalEnvironment();
		    MbMessage newLocEnv = new MbMessage(locEnv);
		    
		    setVariables(newLocEnv, propiedades);			   
		    			  
		    // create new message assembly object using the new environment & message
	    	MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(), outMessage);
	    	
	    							
			// Propagate message assembly to the primary output terminal
			out.propagate(outAssembly);
		} finally {
			// clear the outMessage
			outMessage.clearMessage ();

		} // end of try / finally
	}
	
/**
 * The transaction's "formato" property selects a format entry whose requestWTXpath becomes
 * MapServerLocation, so each format named by a transaction needs an entry in Formato.
 */
private void setVariables(MbMessage newLocEnv, Hashtable params) throws MbException{  		
  		
  		String fmt = (String) params.get("formato");
	    Hashtable formatos =  Formato.getFmts(fmt);
	    
	    String pathMap = (String) formatos.get("requestWTXpath");
	    
	    // WTX is added as the last child of the environment root; RequestProcessor_Set_Terminal
	    // later detaches this folder by that name.
	    MbElement wtx = newLocEnv.getRootElement().createElementAsLastChild(MbElement.TYPE_NAME, "WTX",  null);			 			 
		UtilsMB.setValorVariable(wtx, "MapName", "Map_To_CPY");			 
		UtilsMB.setValorVariable(wtx, "MapServerLocation", pathMap);			 
		UtilsMB.createVariables(newLocEnv, params);		
	}
}
