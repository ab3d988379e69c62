package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.UtilsMB;
import com.rensatec.mb.conf.Variables;
import com.rensatec.mb.ejemplo.FlujoEjemplo;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbUserException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Before;

import static org.junit.Assert.*;

/**
 * Hace la parte del broker en las pruebas: conecta las terminales de un nodo y guarda una copia de
 * lo que propaga, porque el nodo vacia su mensaje al volver de propagate.
 */
public abstract class PruebaNodos {
	static final String PROPIEDADES = "conf/broker.properties";
	/**
	 * CAJA / CONSULTA_SALDO is expected to map to TX01, format SALDO.
	 */
	static final String SALDO = "<requestTransaccion><Aplicacion>CAJA</Aplicacion><Operacion>CONSULTA_SALDO</Operacion>"
			+ "<trama><cuenta>0012345678</cuenta><moneda>MXN</moneda></trama></requestTransaccion>";
	/**
	 * These hold only the last propagation; each propagation overwrites them.
	 */
	String terminal;
	MbMessage salida;
	MbMessage entorno;

	@Before
	public void configurar() {
		Variables.pathProp = PROPIEDADES;
		Variables.reloadVariables();
	}

	<T extends MbJavaComputeNode> T nodo(T nodo) {
		for (String nombre : new String[] {"out", "alternate"})
			nodo.getOutputTerminal(nombre).connect(assembly -> {
				terminal = nombre;
				salida = new MbMessage(assembly.getMessage());
				entorno = new MbMessage(assembly.getLocalEnvironment());
			});
		return nodo;
	}

	String variable(String nombre) throws MbException {
		return UtilsMB.getValorVariable(nombre, entorno.getRootElement());
	}

	String cuerpo() {
		return new String((byte[]) salida.getRootElement().getFirstElementByPath("/BLOB/BLOB").getValue());
	}

	/** El nodo lanza la excepcion del camino catch con ese texto, y no propaga nada. */
	void falla(MbJavaComputeNode nodo, MbMessageAssembly assembly, String texto) {
		// Cleared so a propagation from an earlier call in the same test cannot make assertNull
		// pass.
		terminal = null;
		MbUserException e = assertThrows(MbUserException.class, () -> nodo(nodo).evaluate(assembly));
		// The actual message is the failure text.
		assertTrue(e.getMessage(), e.getMessage().contains(texto));
		assertNull(terminal);
	}

	static MbMessage request(String xml) throws Exception {
		return FlujoEjemplo.mensajeRequest(xml);
	}

	/** La respuesta del host al request dado: su CorrelId es el MsgId del request. */
	static MbMessage respuesta(MbMessage request, String texto) {
		return FlujoEjemplo.mensajeRespuesta((byte[]) request.getRootElement().getFirstElementByPath("/MQMD/MsgId").getValue(), texto);
	}

	static String id(MbMessage mensaje, String campo) {
		// A byte value comes back through getValueAsString, as used for MsgId and CorrelId keys.
		return mensaje.getRootElement().getFirstElementByPath("/MQMD/" + campo).getValueAsString();
	}

	/** El assembly de entrada con las Variables del entorno local dadas en pares nombre, valor. */
	static MbMessageAssembly assembly(MbMessage mensaje, String... variables) throws MbException {
		MbMessageAssembly assembly = new MbMessageAssembly(mensaje);
		Hashtable<String, String> tabla = new Hashtable<String, String>();
		// Pairs only: an odd count throws ArrayIndexOutOfBoundsException, and a null value throws
		// in Hashtable. A repeated name keeps its last value.
		for (int i = 0; i < variables.length; i += 2) tabla.put(variables[i], variables[i + 1]);
		// With no pairs, no Variables folder is created.
		if (variables.length > 0) UtilsMB.createVariables(assembly.getLocalEnvironment(), tabla);
		return assembly;
	}

	/** Una copia de las propiedades con un valor cambiado, en uso desde ahora. */
	static void propiedad(String clave, String valor) throws Exception {
		File archivo = File.createTempFile("broker", ".properties");
		// The copy is deleted at JVM exit. The path stays in effect until the next @Before resets
		// it.
		archivo.deleteOnExit();
		String texto = new String(Files.readAllBytes(Paths.get(PROPIEDADES)));
		// clave is a regex, and $ or \ in valor are special to replaceAll. A key with no line
		// leaves the file unchanged.
		Files.write(archivo.toPath(), texto.replaceAll("(?m)^" + clave + "=.*$", clave + "=" + valor).getBytes());
		Variables.pathProp = archivo.getPath();
		Variables.reloadVariables();
	}
}
