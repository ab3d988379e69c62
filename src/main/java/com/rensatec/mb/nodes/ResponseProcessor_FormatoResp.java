/*
 * Splits a host response into a header and a body and routes it by cod_respuesta. When the code is
 * "1", the tramaRespuesta content becomes the outgoing BLOB, the text through the opening
 * tramaRespuesta tag is saved as cabecera_respuesta_host in a copied local environment, and WTX
 * map settings are added; the message then goes to out. Any other code sends the whole text to
 * alternate. A null message sends an empty BLOB to out.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Formato;
import com.rensatec.mb.conf.Utils;
import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.util.Hashtable;

public class ResponseProcessor_FormatoResp extends MbJavaComputeNode {
	public void evaluate(MbMessageAssembly inAssembly) throws MbException {	
		MbOutputTerminal out = getOutputTerminal("out");
		MbOutputTerminal alt = getOutputTerminal("alternate");

		// Create new message as a copy of the input
			
		MbMessage inMessage = inAssembly.getMessage();
		MbElement inputRoot = inMessage.getRootElement();
		
		MbMessage outMessage = new MbMessage(inMessage);
		MbElement outputRoot = outMessage.getRootElement();

		try {			
			// Obtiene referencia Variables locales
			MbMessage localEnvironment = inAssembly.getLocalEnvironment();
			MbMessage newLocEnv = new MbMessage(localEnvironment);
			
			String mensaje = UtilsMB.getMensaje(inputRoot);
			String salida = "";
			boolean alterno = false;
			
			if (mensaje != null) {
				String cod_repuesta = Utils.getValorByTag(mensaje,"cod_respuesta");
				if (cod_repuesta.equals("1")) {
					salida = Utils.getValorByTag(mensaje,"tramaRespuesta");
					// indexOf finds the tag name, and adding 15 covers its 14 characters plus the
					// closing '>': if "<tramaRespuesta>" starts at 40, ini is 41 and the cut at 56
					// keeps the '>' at 55.
					int ini = mensaje.indexOf("tramaRespuesta");
					// Cabecera hasta el cierre de la etiqueta tramaRespuesta inclusive
					mensaje = mensaje.substring(0,ini+15);
					// The saved header ends with the opening tag so that a later node can append
					// the body and the closing tags.
					setVariable( newLocEnv, mensaje,"cabecera_respuesta_host");
					MbElement env = newLocEnv.getRootElement();
					// setPathWTX reads formato from this same root, so the variable must already
					// be in the local environment.
					setPathWTX( env );
				} else {
					salida = mensaje;
					alterno = true;
				}
			}			
			// The bytes use the platform default charset, and the path assumes the BLOB domain.
			outputRoot.getFirstElementByPath("/BLOB/BLOB").setValue(salida.getBytes());
			
			MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly,newLocEnv, inAssembly.getExceptionList(), outMessage);
					
			if (alterno) {
				alt.propagate(outAssembly);
			} else {
				out.propagate(outAssembly);
			}
		} finally {
			// clear the outMessage
			outMessage.clearMessage();
		}
	}
	
	/**
	 * Looks up the format table for the formato variable and adds a WTX folder under the local
	 * environment root. MapName is fixed, and MapServerLocation comes from responseWTXpath; each
	 * call adds another WTX folder.
	 */
	private void setPathWTX(MbElement env) throws MbException {	
		String fmt = UtilsMB.getValorVariable("formato", env);
		Hashtable formatos = Formato.getFmts(fmt);
		String pathMap = (String)formatos.get("responseWTXpath");
		MbElement wtx = env.createElementAsLastChild(MbElement.TYPE_NAME, "WTX", null);
		UtilsMB.setValorVariable(wtx, "MapName", "Map_To_XML");
		UtilsMB.setValorVariable(wtx, "MapServerLocation", pathMap);
	}
	
	private void setVariable( MbMessage localEnv, String msg, String variable ) {
		try {
			UtilsMB.setDatoVariable(localEnv, variable, msg);
		} catch (MbException e) {
			 // The exception is only printed, so the message still propagates without the header
			 // variable.
			 e.printStackTrace();
		}
	}
}
