/*
 * Helpers for broker message trees: copying headers between messages, reading and writing
 * name-value entries under a Variables folder, and getting the request body as BLOB bytes or as
 * joined requestTransaccion children.
 */
package com.rensatec.mb.conf;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Utilidades para manejar mensajes y variables del broker
 */
public class UtilsMB {
	
	// Hace la copia de los headers de la entrada a la salida
	public static void copyMessageHeaders(MbMessage inMessage, MbMessage outMessage) throws MbException{
		MbElement outRoot = outMessage.getRootElement();

		// The body of the message is the last child of the root. 
		// This loop advances through the root's children
		// until it reaches the final child (body).
		MbElement inHeader = inMessage.getRootElement().getFirstChild();
		// Copy each header into the outMessage 
		while ( inHeader != null && inHeader.getNextSibling() != null ) {
			outRoot.addAsLastChild(inHeader.copy());
			inHeader = inHeader.getNextSibling();
		}	
	}
	
	public static String getValorVariable(String variable,MbElement env) throws MbException{
		// Returns an empty string when there is no Variables/variable element.
		MbElement primero=env.getFirstElementByPath("Variables/"+variable);
	  	String dato="";
	  	if (primero!=null){
	  		dato=primero.getValue().toString();
	  	}
		return dato;
	}
	
	public static String getVariableByTag(String variable,String tag, MbElement env) throws MbException{
		MbElement primero=env.getFirstElementByPath("Variables/"+variable);
		String dato=primero.getValue().toString();
		// For example, value 123 with tag cta gives <cta>123</cta>, the form that
		// Utils.getValorByTag reads back.
		dato="<"+tag+">"+dato+"</"+tag+">";
		return dato;
	}
	

	public static void createVariables(MbMessage newLocEnv, Hashtable params) throws MbException{
		// Adds one Variables folder under the root with a name-value child per entry. Date values
		// are formatted with millisecond precision; any other value must be a String because of
		// the cast.
		MbElement variables=newLocEnv.getRootElement().createElementAsLastChild(MbElement.TYPE_NAME,"Variables",null);
		Enumeration e= params.keys(); 
		while (e.hasMoreElements()){ 
			String key=(String)e.nextElement();
			String valor="";
			if (params.get(key) instanceof Date){
				SimpleDateFormat format= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
				Date fecha=(Date)params.get(key);
				valor=format.format(fecha);
			} else {
				valor=(String)params.get(key);
			}
			setValorVariable(variables,key,valor);
		}		
	}
	
	public static void setValorVariable(MbElement elemento,String nombre,String valor) throws MbException{
		elemento.createElementAsLastChild(MbElement.TYPE_NAME_VALUE,nombre,valor);
	}
	
	public static void setDatoVariable(MbMessage localEnvironment,String nombre,String valor) throws MbException{
		MbElement env=localEnvironment.getRootElement();
  		// Expects an existing Variables folder, such as the one createVariables adds.
  		MbElement primero=env.getFirstElementByPath("Variables");
		primero.createElementAsLastChild(MbElement.TYPE_NAME_VALUE,nombre,valor);
	}
	
	public static String getMensaje(MbElement inputRoot) throws MbException{
		// Gives an empty string without a BLOB body; the bytes are decoded with the platform
		// default charset.
		if(inputRoot.getFirstElementByPath("/BLOB/BLOB") == null) {
			return "";
		}
		
		//Recupera el mensaje
		byte[] MessageBodyByteArray = (byte[]) inputRoot. getFirstElementByPath("/BLOB/BLOB").getValue();
		return new String(MessageBodyByteArray);
	}
	public static String getMensaje(MbMessage inMessage) throws MbException{
		//Recupera el mensaje
    	List<MbElement> elms=(List<MbElement>)inMessage.evaluateXPath("/requestTransaccion/*");
    	MbElement msg; 
    	String mensaje="";
    	for (int i=0;i<elms.size();i++){
    		msg=elms.get(i);
    		//Recupera el mensaje
    		mensaje =mensaje + msg.getValueAsString();
    	}
		return mensaje;
	}
}
