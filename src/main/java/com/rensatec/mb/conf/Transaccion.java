package com.rensatec.mb.conf;

import com.ibm.broker.plugin.MbUserException;

import java.util.Hashtable;

/**
 * Consulta Informacion de la Transaccion recibida en el request
 * leyendo el xmlconf de la propiedad del Enviroment: PATH_APP
 *
 */
public class Transaccion {
	//Hashtable general de Transacciones
	private static long fecha_conf;
	private static String noDisponible;
	
	private static Hashtable listTx  		= null;
	/**
	 * Obtiene la informacion contenida en el XML de configuracion segun los datos 
	 * recibidos, usando la clave APP_TXNAME
	 * @param app
	 * @param txname
	 * @return
	 * @throws MbUserException
	 */
	public static Hashtable getTx(String app, String txname) throws MbUserException{
		// Reloads when nothing is cached or the modification time of PATH_APP changed.
		if (listTx==null || fecha_conf!=Utils.fechaModificacion("PATH_APP")){
			Variables.reloadVariables();
			//Lee configuracion aplicaciones
			listTx=Utils.getLista("PATH_APP","//ApplicationConfig/Application/Operacion");
			fecha_conf=Utils.fechaModificacion("PATH_APP");			
		}
		
		//Consulta de transaccion en vector
		Hashtable datos=(Hashtable)listTx.get(app+"_"+txname);

		if (datos!=null) {
			// Writes into the cached table itself, so every caller shares these values until the
			// next reload.
			datos.put("aplicacion",app);
			datos.put("operacion",txname);
		}
		return datos;
	}
}
