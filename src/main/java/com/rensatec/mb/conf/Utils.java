package com.rensatec.mb.conf;

import com.ibm.broker.plugin.MbUserException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utilidades que lee info de los xmls
 */
public class Utils {
	private static Document getConf(String pathFile) throws SAXException, IOException{               
		DOMParser parser = new DOMParser();
		//parse archivo de propertes
		parser.parse(pathFile);
	    return parser.getDocument();
	}
	
	
	/**
	 * Lee los nodos del xpath indicado y los guarda por su atributo name,
	 * precedido del name del nodo padre cuando este lo tiene
	 * @param varFile
	 * @param xpath
	 * @return
	 * @throws MbUserException
	 */
	public static Hashtable getLista(String varFile, String xpath) throws MbUserException{
		try {
			String pathFile=Variables.getParametoInicio(varFile);
			NodeList nodelist= XPathAPI.selectNodeList(getConf(pathFile),xpath);
			Hashtable lista=new Hashtable();
			String key;
			Hashtable temp;
			String padreName;
			for (int i=0;i<nodelist.getLength();i++){
				// The parent's name attribute becomes a prefix: parent "A" and node "B" give key
				// "A_B"; without a parent name the key is just "B".
				padreName=getAtributo("name",nodelist.item(i).getParentNode());
				key=getAtributo("name",nodelist.item(i));
				
				// getAtributo returns "" when the attribute is absent, so the equals check is what
				// skips the prefix.
				if (padreName!=null && !padreName.equals("")){
					key=padreName+"_"+key;
				}

				temp=getProperties(nodelist.item(i));
				// Duplicate keys overwrite, so the last node in document order wins.
				lista.put(key,temp);
			}

			return lista;
		} catch (TransformerException e) {
			e.printStackTrace();
			String msg="1525-ErrorUsuario Error analizando archivo de conf "+varFile;
	    	throw new MbUserException("Utils","getLista","XPathAPI.selectNodeList","15247",msg,new String[]{e.getMessage()});
		} catch (SAXException e) {
			e.printStackTrace();
			String msg="1525-ErrorUsuario Error analizando archivo de conf "+varFile;
	    	throw new MbUserException("Utils","getLista","XPathAPI.selectNodeList","15247",msg,new String[]{e.getMessage()});
		} catch (IOException e) {
			e.printStackTrace();
			String msg="1525-ErrorUsuario Error de lectura del archivo de conf "+varFile;
	    	throw new MbUserException("Utils","getLista","XPathAPI.selectNodeList","15247",msg,new String[]{e.getMessage()});
		}
	}
	
	/**
	 * Returns "" when the attribute is absent; with duplicates the last match is kept.
	 */
	private static String getAtributo(String attr,Node node){
		String dato="";
		NamedNodeMap nMap=node.getAttributes();
		String nombre;
		int j;
		for(j=0;j<nMap.getLength();j++){
			nombre=nMap.item(j).getNodeName();
			if (attr.equals(nombre)){
				dato=nMap.item(j).getNodeValue();
			}
		}
		return dato;
	}
	
	/**
	 * Maps each child element name to its first child's value; an empty element gives "", and a
	 * repeated name keeps the last value.
	 */
	private static Hashtable getProperties(Node nodoProp){
		Node nodo;
		NodeList childList=nodoProp.getChildNodes();
		Hashtable prop=new Hashtable();
		String nombre;
		String value;
		for(int j=0;j<childList.getLength();j++){
			nodo=childList.item(j);
			if (nodo instanceof Element){
				nombre=nodo.getNodeName();
				value="";
				if (nodo.getFirstChild()!=null) value=nodo.getFirstChild().getNodeValue();
				prop.put(nombre,value);
			}			
		}		
		return prop;
	}
	
	/**
	 * Este metodo retorna la fecha de modificacion del xml indicado por la
	 * variable recibida. Esto se uitliza para ver si ya se cargaron los
	 * cambios y actualizar las listas en memoria
	 * @return
	 */
	public static long fechaModificacion(String varFile)
	{
		// An empty or missing path gives a File whose lastModified is 0.
		String pathFile=Variables.getParametoInicio(varFile);
		File file=new File(pathFile);
		return file.lastModified();
	}
	
	public static String getValorByTag(String mensaje,String tag){
		String variable="";
		String tagIni="<"+tag+">";
		String tagFin="</"+tag+">";
		int ini=mensaje.indexOf(tagIni);
		// Without the opening tag, or without a closing tag after it, the value is empty.
		if (ini>=0){
			int fin=mensaje.indexOf(tagFin,ini);
			if (fin>=0)
				variable=mensaje.substring(ini+tagIni.length(),fin);
		}
		
		return variable;
	}
}
