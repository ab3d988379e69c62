/*
 * Loads a properties file from pathProp on the first lookup, or again after reloadVariables clears
 * it, and answers keys with "" when a key is missing or the file cannot be read.
 */
package com.rensatec.mb.conf;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Variables de configuracion leidas de un archivo de propiedades
 * 
 *
 */
public class Variables {
	private static Properties properties;
	//Archivo configuracion
	public static String pathProp=null;
	
	public static synchronized String getParametoInicio(String param){
		if (properties==null || properties.size()==0) {
			try {
				loadProp();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// loadProp has already set an empty Properties, so the size check makes the next
				// call try the load again.
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		return properties.getProperty(param,"");
	}
	
	private static void loadProp() throws FileNotFoundException,IOException{
		properties=new Properties();
		
		try (FileInputStream archivo=new FileInputStream(pathProp)) {
			properties.load(archivo);
		}
	}
	public static synchronized void reloadVariables(){
		//Se limpia para el proximo uso
		properties=null;
	}
}
