/*
 * Handles a host response by recovering the request context stored under the MQMD CorrelId,
 * merging in transaction and format settings, and writing everything as local-environment
 * variables. The context comes from Terminales.freeTerminal or, when that returns null, from
 * Paginacion.getDataPaginacion. Formats whose responseMultiRegistro is "true" route to alternate
 * and all others to out. When neither source has the context, an MbUserException is thrown and
 * nothing propagates.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Formato;
import com.rensatec.mb.conf.Paginacion;
import com.rensatec.mb.conf.Terminales;
import com.rensatec.mb.conf.Transaccion;
import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;
import com.ibm.broker.plugin.MbUserException;

import java.util.Enumeration;
import java.util.Hashtable;

public class ResponseProcessor_LiberaTerminal extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");
		MbOutputTerminal alt = getOutputTerminal("alternate");
		// Create new message as a copy of the input
		MbMessage inMessage = inAssembly.getMessage();
		MbMessage outMessage = new MbMessage(inMessage);
		// Obtiene referencia Variables locales
		MbMessage locEnv = inAssembly.getLocalEnvironment();
		MbMessage newLocEnv = new MbMessage(locEnv);
		
		try {
			// Asigna referencia del root message MQ
			MbElement inRoot = inMessage.getRootElement();
			MbElement correlIdElement = inRoot.getFirstElementByPath("/MQMD/CorrelId");
			// The CorrelId string is the lookup key, so it must match the key the request side
			// stored under.
			String correlId = correlIdElement.getValueAsString();

			// Inserta pool de variables al local env
			boolean multiReg = setVariables(newLocEnv, correlId);

			MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(),
					outMessage);
			if (multiReg) {
				alt.propagate(outAssembly);
			} else {
				out.propagate(outAssembly);
			}
		} finally {
			// clear the outMessage
			outMessage.clearMessage();
		}
	}

	
	private boolean setVariables(MbMessage newLocEnv, String msgId) throws MbException {
		boolean multiReg = false;
		Hashtable params = Terminales.freeTerminal(msgId);

			if (params == null) {
				params = Paginacion.getDataPaginacion(msgId);
			}
			
			if (params != null) {
				// Sets NULO first, so a transaction property of the same name replaces it in the
				// merge below.
				params.put("tramaResponse", "NULO");			
				String aplicacion = (String) params.get("aplicacion");
				String operacion = (String) params.get("operacion");
				Hashtable propiedades = Transaccion.getTx(aplicacion, operacion);
				// Hashtable.put replaces existing keys, so transaction properties win over
				// same-named request values.
				for (Enumeration<String> e = propiedades.keys(); e.hasMoreElements();) {
					String key = e.nextElement();
					params.put(key, propiedades.get(key));
				}

				String fmt = (String) params.get("formato");
				Hashtable formatos = Formato.getFmts(fmt);
				String multiRegStr = (String) formatos.get("responseMultiRegistro");
				// Only the exact lowercase string "true" enables multi-record routing.
				if ((multiRegStr != null) && (multiRegStr.equals("true"))) {
					multiReg = true;
				}
				if (params.get("campoPaginacion") != null) {
					
					String correlId = Paginacion.readPaginacion(msgId);
					// An empty pagination read skips the block entirely.
					if (! correlId.equals("")) {
						// Removing every '0' leaves an empty string only when the value is all
						// zeros: "0000" becomes "" and stores the context, while "0012" becomes
						// "12" and does not.
						String tempId = correlId.replaceAll("0", "");
						if (tempId.equals("")) {
							Paginacion.putDataPaginacion(msgId, params);
							// Added after the context is stored; it goes into the local
							// environment with the other params.
							params.put("not_retrieve_store", "true");
						}						
						
					}
				}
				// Every merged entry, including the pagination flag, becomes a variable in
				// newLocEnv.
				UtilsMB.createVariables(newLocEnv, params);
			} else {
				// Reached when neither source has the context; evaluate's finally still clears
				// outMessage.
				throw new MbUserException(this, "setVariables", "", "",
						"1525-ErrorUsuario No se encontro el request de esta operacion", null);
			}

		return multiReg;
	}
}
