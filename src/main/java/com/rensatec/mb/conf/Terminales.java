package com.rensatec.mb.conf;

import com.ibm.broker.plugin.MbUserException;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Consultas de terminales
 *
 */
public class Terminales  {
	private static int pos;
	private static Vector<String> listTerm  = null;
	private static Hashtable<String,String> tXterminal =new Hashtable<String,String>();
	
	private static Hashtable msgIdTerminal =new Hashtable();
	
	private static Object ivDeviceLock = new Object();
	private static long fecha_arch;
	
	public static Hashtable freeTerminal(String msgId){
		Hashtable datos=(Hashtable)msgIdTerminal.get(msgId);
		// Removes both the msgId entry and its txname_terminal reservation, making the terminal
		// free again for that transaction.
		if (datos!=null) msgIdTerminal.remove(msgId);
		
		if (datos!=null){
			String terminalTx=(String)datos.get("terminal_clave");
			if (terminalTx!=null)tXterminal.remove(terminalTx);
		}
		return datos;
	}
	
	/**
	 * Reserva durante el tiempo de flujo la terminal para no ser usada en otro flujo
	 * Las terminales se asocian a nivel de transaccion+terminal para asegurar que
	 * blo se use 1 vez mientras se procesa. Despues del response la terminal se libera
	 * No existe un procedimiento o metodo para congelar una terminal
	 * @param txname
	 * @param msgId
	 * @param aplicacion
	 * @param operacion
	 * @return
	 * @throws MbUserException
	 */
	public static String getTerminalValida(String txname,String msgId,String aplicacion,String operacion) throws MbUserException{
		synchronized(ivDeviceLock){
			//Lee una sola vez el xml de terminales
			if(listTerm==null) getTerminales();
					
			String terminal_disponible=null;
			String key;						
			String termName;
			String datTx;					
			int intentos=0;
			// Wraps pos in case the list shrank or pos was left past the end.
			if (pos>listTerm.size()-1) pos=0;
			
			// Allows at most three full passes through the list; with every txname_terminal pair
			// taken, returns null.
			while (terminal_disponible==null && intentos<3){
				//Recupera nombre de la terminal segun posicion actual del vector
				termName=listTerm.elementAt(pos);
				
				//Se asocia la terminal con el nombre de la transaccion para que vayan 1 a 1
				//si la transaccion logica es retail con terminal_vta se llama juntos y asi no se repite
				key=txname+"_"+termName;
				
				//Verifica si existe TRN 
				datTx=tXterminal.get(key);
				
				if (datTx==null) {
					//La transaccion termina asociada a esta terminal
					terminal_disponible=termName;
					Hashtable datos=new Hashtable();
					datos.put("fechaHora",new Date());
					datos.put("terminal_disponible",terminal_disponible);
					datos.put("terminal_clave",key);
					datos.put("aplicacion",aplicacion);
					datos.put("operacion",operacion);
					tXterminal.put(key,msgId);			
					msgIdTerminal.put(msgId,datos);
				}
				
				// Advances even after a hit, so the next caller starts at the following terminal
				// (round robin).
				pos ++;
				if (pos>listTerm.size()-1) {
					pos=0;
					intentos++;
				}
			}
			
			return terminal_disponible;
		}
	}
	
	private static void getTerminales()  throws MbUserException{
		Variables.reloadVariables();
		//Lee configuracion terminales fisicas CA_IDMA
		Hashtable tempTerm=Utils.getLista("PATH_TERMINALES","//terminales_logicas/terminal");
		// fecha_arch is recorded here, but the list is only built once, while listTerm is null.
		fecha_arch=Utils.fechaModificacion("PATH_TERMINALES");
		//Crea la lista de terminales con los nombres leidos
		Enumeration<String> e= tempTerm.keys(); 
		// Order follows Hashtable key enumeration, not file order.
		listTerm = new Vector<String>(); 

		while (e.hasMoreElements()){ 
			String key=e.nextElement(); 
			listTerm.add(key); 
		} 
		
		pos=0;
	}	
}
