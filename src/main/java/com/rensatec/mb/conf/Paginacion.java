package com.rensatec.mb.conf;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Esta clase contiene los datos de todos los Msgs id que estan en paginacion
 * De aqui se consultan, y borran cuando se acaban de usar para detener o no 
 * el paginador en BBVAHDRDB
 */
public class Paginacion {
	//Tabla mantiene todos los Msgids de los mensajes abiertos en paginacion
	//en el tip se almacena el correlid para poder detener la o no paginacion
	private static Hashtable<String,String> msgIdPaginacion   = new Hashtable<String,String>();
		
	private static Hashtable dataPaginacion =new Hashtable();
	
	public static void putPagiancion(String msgId,String correlId){
		msgIdPaginacion.put(msgId,correlId);
	}
	
	/**
	 * Stores a shallow clone, so later puts or removes on the caller's table do not reach this
	 * copy.
	 */
	public static void putDataPaginacion(String msgId,Hashtable datos){
		dataPaginacion.put(msgId,datos.clone());
	}
	public static Hashtable getDataPaginacion(String msgId){
		Hashtable dato=(Hashtable)dataPaginacion.get(msgId);
		// The data is handed out once; a second call returns null.
		if (dato!=null) dataPaginacion.remove(msgId);
		return dato;
	}
	
	/**
	 * Borra de la tabla el msgid recibido y retorna el correlId para 
	 * consultar si se detiene o no la paginacion
	 * @param msgId
	 * @return CorrelId asociado al msgID
	 */
	public static String getPaginacion(String msgId){
		String correlId=msgIdPaginacion.get(msgId);
		// Reading consumes the entry, so a second call for the same msgId returns "".
		if (correlId!=null) msgIdPaginacion.remove(msgId);
		if (correlId==null) return "";

		// A correlId made only of '0' characters, such as "000000", counts as empty and is
		// returned as "".
		String tempId=correlId.replaceAll("0","");
		if (tempId.equals("")) return "";
		
		return correlId;
	}
	
	/**
	 * Lee el correlid asociado al Msgid
	 * @param msgId
	 * @return valor del correlId guardado con el msgId
	 */
	public static String readPaginacion(String msgId){
		String correlId=msgIdPaginacion.get(msgId);
		if (correlId==null) return "";
		return correlId;
	}
	
	/**
	 * Busca dentro de la tabla de paginacion el msgid asociado
	 * al correlId recibido.
	 * @param correlId correlId a buscar
	 * @return MsgId asociado al correlId en caso de encontrarlo 
	 */
	public static String findMsgIdPaginacion(String correlId){
		// Linear scan over all entries; with repeated correlIds, which msgId is returned depends
		// on Hashtable order.
		Enumeration e=msgIdPaginacion.keys();
		String tmpKey;
		String valor;
		String key = "";
		while (e.hasMoreElements()){
			tmpKey=(String)e.nextElement();
			valor=msgIdPaginacion.get(tmpKey);
			// The parameter is compared against the stored correlIds, not against the keys.
			if (correlId.equals(valor)){
				key=tmpKey;
				break; //ya se encontro la XID asociada.
			}
		} 
		// Returns "" when no entry holds the given correlId.
		return key;
	}
}
