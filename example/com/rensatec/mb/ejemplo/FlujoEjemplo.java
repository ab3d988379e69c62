package com.rensatec.mb.ejemplo;

import com.rensatec.mb.nodes.RequestProcessor_Formato;
import com.rensatec.mb.nodes.RequestProcessor_SetVariables;
import com.rensatec.mb.nodes.RequestProcessor_Set_Terminal;
import com.rensatec.mb.nodes.RequestSCA_GetTimeOuts;
import com.rensatec.mb.nodes.Request_SetTimeOut;
import com.rensatec.mb.nodes.ResponseProcessor_FormatoResp;
import com.rensatec.mb.nodes.ResponseProcessor_LiberaTerminal;
import com.rensatec.mb.nodes.ResponseProcessor_Union_Response;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Hace la parte del broker con el stand-in de stubs/: crea los nodos, les da el atributo
 * PathProperties, arma el request y la respuesta del host como los entrega una cola y los pasa
 * por los nodos en el orden del flujo, imprimiendo lo que propaga cada uno.
 * Argumentos: [propiedades] [request] [respuesta del host]
 */
public class FlujoEjemplo {
	/**
	 * Set only when Set_Terminal propagates on "out"; if no path sets it, main ends before
	 * building the response path. It is static, so a second run in the same JVM starts with it
	 * already true.
	 */
	private static boolean enviadoAlHost = false;

	public static void main(String[] args) throws Exception {
		String propiedades = args.length > 0 ? args[0] : "conf/broker.properties";
		// Trimmed so a trailing newline in the file does not end up in the parsed XML or in the
		// BLOB body.
		String request = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "example/request.xml"))).trim();
		String respuesta = new String(Files.readAllBytes(Paths.get(args.length > 2 ? args[2] : "example/respuestaHost.xml"))).trim();

		// Camino del request: los timeouts en ramas propias, luego SetVariables, Formato y Set_Terminal
		MbJavaComputeNode setTimeOut = nodo(new Request_SetTimeOut(), propiedades);
		MbJavaComputeNode scaTimeOuts = nodo(new RequestSCA_GetTimeOuts(), propiedades);
		MbJavaComputeNode setVariables = nodo(new RequestProcessor_SetVariables(), propiedades);
		MbJavaComputeNode formato = nodo(new RequestProcessor_Formato(), propiedades);
		MbJavaComputeNode setTerminal = nodo(new RequestProcessor_Set_Terminal(), propiedades);
		// A null next step ends the path after printing: the timeout branches lead nowhere here.
		conectar(setTimeOut, "out", null);
		conectar(scaTimeOuts, "out", null);
		conectar(setVariables, "out", formato::evaluate);
		conectar(formato, "out", setTerminal::evaluate);
		conectar(setTerminal, "out", assembly -> {
			enviadoAlHost = true;
			imprimirCuerpo(assembly);
		});

		// The same message object goes through the three request branches in this order.
		MbMessage mensajeRequest = mensajeRequest(request);
		ejecutar(setTimeOut, mensajeRequest);
		ejecutar(scaTimeOuts, mensajeRequest);
		ejecutar(setVariables, mensajeRequest);
		// The response needs the terminal that Set_Terminal reserved under the request's MsgId, so
		// it is skipped if the request path threw or never reached that terminal.
		if (!enviadoAlHost) return;

		// Camino de la respuesta: el mapa WTX entre FormatoResp y Union_Response no es de este proyecto
		MbJavaComputeNode liberaTerminal = nodo(new ResponseProcessor_LiberaTerminal(), propiedades);
		MbJavaComputeNode formatoResp = nodo(new ResponseProcessor_FormatoResp(), propiedades);
		MbJavaComputeNode unionResponse = nodo(new ResponseProcessor_Union_Response(), propiedades);
		conectar(liberaTerminal, "out", formatoResp::evaluate);
		// LiberaTerminal's "out" and "alternate" both lead to FormatoResp.
		conectar(liberaTerminal, "alternate", formatoResp::evaluate);
		conectar(formatoResp, "out", unionResponse::evaluate);
		// FormatoResp's "alternate" carries the whole host response, so it is printed unchanged.
		conectar(formatoResp, "alternate", FlujoEjemplo::imprimirCuerpo);
		conectar(unionResponse, "out", FlujoEjemplo::imprimirCuerpo);

		// Read after the request path has run. It becomes the response's CorrelId, which is how
		// LiberaTerminal finds the request's terminal.
		byte[] msgId = (byte[]) mensajeRequest.getRootElement().getFirstElementByPath("/MQMD/MsgId").getValue();
		ejecutar(liberaTerminal, mensajeRespuesta(msgId, respuesta));
	}

	private static MbJavaComputeNode nodo(MbJavaComputeNode nodo, String propiedades) {
		// Every node gets the same properties path, as a user-defined attribute.
		nodo.setUserDefinedAttribute("PathProperties", propiedades);
		return nodo;
	}

	/** Imprime la terminal y las Variables que propaga el nodo, y pasa el assembly al siguiente. */
	private static void conectar(MbJavaComputeNode nodo, String terminal, MbOutputTerminal.Destino siguiente) {
		nodo.getOutputTerminal(terminal).connect(assembly -> {
			System.out.println(nodo.getClass().getSimpleName() + " -> " + terminal);
			// Prints null when the node left no Variables folder.
			System.out.println(assembly.getLocalEnvironment().getRootElement().getFirstElementByPath("Variables"));
			if (siguiente != null) siguiente.evaluate(assembly);
		});
	}

	/** Un nodo que lanza una excepcion termina el camino, como el catch del broker. */
	private static void ejecutar(MbJavaComputeNode nodo, MbMessage mensaje) {
		try {
			// Only MbException is caught; any other exception ends main.
			nodo.evaluate(new MbMessageAssembly(mensaje));
		} catch (MbException e) {
			System.out.println("catch: " + e.getMessage());
		}
	}

	private static void imprimirCuerpo(MbMessageAssembly assembly) {
		// The body is the root's last child: a BLOB body prints as text in the platform charset,
		// and any other body prints as a tree.
		MbElement cuerpo = assembly.getMessage().getRootElement().getLastChild();
		MbElement blob = cuerpo.getFirstElementByPath("BLOB");
		System.out.println("Cuerpo:\n" + (blob == null ? cuerpo : new String((byte[]) blob.getValue())));
	}

	/** El request como lo entrega la cola: MQMD con MsgId nuevo y CorrelId sin asignar, y el XML en XMLNSC. */
	public static MbMessage mensajeRequest(String xml) throws Exception {
		// A new 24-byte array, the length of an MQMD CorrelId.
		MbMessage mensaje = mensajeMQ(new byte[24]);
		// The factory is not namespace-aware, and agregar keeps only element names and leaf text;
		// attributes are lost.
		Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		agregar(mensaje.getRootElement().createElementAsLastChild("XMLNSC"), raiz);
		return mensaje;
	}

	/** La respuesta del host: cuerpo BLOB, con el MsgId del request como CorrelId. */
	public static MbMessage mensajeRespuesta(byte[] correlId, String texto) {
		MbMessage mensaje = mensajeMQ(correlId);
		// Encoded with the platform default charset, as is the decoding in imprimirCuerpo.
		mensaje.getRootElement().createElementAsLastChild("BLOB").createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "BLOB", texto.getBytes());
		return mensaje;
	}

	private static MbMessage mensajeMQ(byte[] correlId) {
		byte[] msgId = new byte[24];
		// A fresh random 24-byte MsgId per message, so reruns give different ids.
		new Random().nextBytes(msgId);
		MbMessage mensaje = new MbMessage();
		MbElement mqmd = mensaje.getRootElement().createElementAsLastChild("MQMD");
		mqmd.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "MsgId", msgId);
		mqmd.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "CorrelId", correlId);
		return mensaje;
	}

	private static void agregar(MbElement padre, Element xml) {
		// getElementsByTagName("*") counts all descendant elements. An element with child elements
		// keeps no text of its own, even mixed text.
		boolean hoja = xml.getElementsByTagName("*").getLength() == 0;
		MbElement elemento = padre.createElementAsLastChild(hoja ? MbElement.TYPE_NAME_VALUE : MbElement.TYPE_NAME,
				xml.getTagName(), hoja ? xml.getTextContent() : null);
		for (Node hijo = xml.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
			if (hijo instanceof Element) agregar(elemento, (Element) hijo);
	}
}
