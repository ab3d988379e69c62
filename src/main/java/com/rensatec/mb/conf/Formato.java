/*
 * Caches the format table read from the XML file named by PATH_FORMATOS_WTX, keyed by format name,
 * and reloads it whenever that file's modification time changes.
 */
package com.rensatec.mb.conf;

import com.ibm.broker.plugin.MbUserException;

import java.util.Hashtable;

/*
* Formatos CA IDMA-->Wtx
*/
public class Formato {
	private static long fecha_conf;
	private static Hashtable listFmt=null;

	public static Hashtable getFmts(String formatoName) throws MbUserException{
		// The table is reloaded on the first call or on a timestamp change; properties are cleared
		// first so the file path is read again.
		if (listFmt==null || fecha_conf!=Utils.fechaModificacion("PATH_FORMATOS_WTX")){
			Variables.reloadVariables();
			//Lee configuracion validaciones
			listFmt=Utils.getLista("PATH_FORMATOS_WTX","//FormatosWTX/formato");
			fecha_conf=Utils.fechaModificacion("PATH_FORMATOS_WTX");
		}
		return (Hashtable)listFmt.get(formatoName);
	}
}
