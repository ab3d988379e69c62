/*
 * Tests the request-side nodes one at a time with the SALDO request (application CAJA, operation
 * CONSULTA_SALDO) and conf/broker.properties, checking the terminal each node picks, the Variables
 * it leaves in the local environment and the Terminales and Paginacion stores it touches. Tests
 * that reserve terminals free them before ending, so later tests start with the same terminals
 * available.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Paginacion;
import com.rensatec.mb.conf.Terminales;
import com.rensatec.mb.conf.Variables;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class RequestProcessorTest extends PruebaNodos {

	@Test
	public void setTimeOutTomaPathPropertiesYElTimeOutDeTerminales() throws Exception {
		tomaPathPropertiesYElTimeOut(new Request_SetTimeOut(), "TimeOutTermnalesLogic", "30");
	}

	@Test
	public void scaGetTimeOutsTomaPathPropertiesYElTimeOutSCA() throws Exception {
		tomaPathPropertiesYElTimeOut(new RequestSCA_GetTimeOuts(), "TimeOutSCA", "50");
	}

	private void tomaPathPropertiesYElTimeOut(MbJavaComputeNode nodo, String timeOut, String valor) throws Exception {
		// Cleared so the assertion below proves that the node itself set pathProp from its
		// PathProperties attribute.
		Variables.pathProp = null;
		// nodo returns the same instance, so the attribute lands on the node evaluated next.
		nodo(nodo).setUserDefinedAttribute("PathProperties", PROPIEDADES);
		nodo.evaluate(assembly(request(SALDO)));
		assertEquals(PROPIEDADES, Variables.pathProp);
		assertEquals("out", terminal);
		assertEquals(valor, variable(timeOut));
	}

	@Test
	public void setVariablesEscribeLaOperacionYElMapaWTX() throws Exception {
		nodo(new RequestProcessor_SetVariables()).evaluate(assembly(request(SALDO)));
		assertEquals("out", terminal);
		assertEquals("TX01", variable("transaccion"));
		assertEquals("CONSULTA_SALDO", variable("operacion"));
		MbElement wtx = entorno.getRootElement().getFirstElementByPath("WTX");
		assertEquals("Map_To_CPY", wtx.getFirstElementByPath("MapName").getValue());
		assertEquals("maps/saldo_request.mmc", wtx.getFirstElementByPath("MapServerLocation").getValue());
	}

	@Test
	public void setVariablesRechazaUnaOperacionDesconocidaYElSistemaSinServicio() throws Exception {
		// An operation missing from the configuration fails on the catch path; then a properties
		// copy with SIN_SERVICIO=true makes even a known operation fail, until configurar restores
		// the file for the next test.
		falla(new RequestProcessor_SetVariables(), assembly(request(SALDO.replace("CONSULTA_SALDO", "NO_EXISTE"))),
				"Aplicacion - Operacion no definidas");
		propiedad("SIN_SERVICIO", "true");
		falla(new RequestProcessor_SetVariables(), assembly(request(SALDO)), "No hay servicio");
	}

	@Test
	public void formatoArmaElCuerpoConLaTramaYCopiaLasCabeceras() throws Exception {
		MbMessage request = request(SALDO);
		nodo(new RequestProcessor_Formato()).evaluate(assembly(request));
		assertEquals("out", terminal);
		assertEquals(id(request, "MsgId"), id(salida, "MsgId"));
		// The body holds exactly three children: XmlDeclaration with encoding utf-8 and the two
		// trama fields cuenta and moneda, so the trama's children move to the top of the body
		// while MQMD keeps the request's MsgId.
		assertEquals(3, ((List<?>) salida.evaluateXPath("/*")).size());
		assertEquals("utf-8", salida.evaluateXPath("string(/XmlDeclaration/Encoding)"));
		assertEquals("0012345678", salida.evaluateXPath("string(/cuenta)"));
	}

	@Test
	public void setTerminalReservaUnaTerminalYArmaLaCabecera() throws Exception {
		RequestProcessor_SetVariables setVariables = new RequestProcessor_SetVariables();
		RequestProcessor_Set_Terminal setTerminal = nodo(new RequestProcessor_Set_Terminal());
		MbMessageAssembly[] entrada = new MbMessageAssembly[1];
		// SetVariables feeds Set_Terminal directly, and entrada keeps the assembly Set_Terminal
		// received.
		setVariables.getOutputTerminal("out").connect(assembly -> setTerminal.evaluate(entrada[0] = assembly));
		MbMessage request = request(SALDO);
		setVariables.evaluate(assembly(request));
		assertEquals("out", terminal);
		// WTX present on input but absent in the recorded output, so Set_Terminal drops the WTX
		// folder before propagating.
		assertNull(entorno.getRootElement().getFirstElementByPath("WTX"));
		assertNotNull(entrada[0].getLocalEnvironment().getRootElement().getFirstElementByPath("WTX"));
		// freeTerminal returns the reservation made under that MsgId, whose terminal_disponible
		// fills the expected header, and releases it.
		Hashtable<?, ?> reserva = Terminales.freeTerminal(id(request, "MsgId"));
		assertEquals("<PS9-TX>TX01</PS9-TX><PS9-TERM>" + reserva.get("terminal_disponible") + "</PS9-TERM><PS9-TERMCONTAB>C001"
				+ "</PS9-TERMCONTAB><PS9-USU>USRCAJA</PS9-USU><PS9-CANAL>01</PS9-CANAL>", variable("Cabecera_Asinada_Terminal"));
	}

	@Test
	public void terminalesRotanPorTransaccionHastaAgotarseYLiberarlasLasDevuelve() throws Exception {
		Vector<String> tomadas = new Vector<String>();
		// Three TX03 reservations under different MsgIds get three distinct terminals.
		for (int i = 0; i < 3; i++) tomadas.add(Terminales.getTerminalValida("TX03", "M" + i, "BANCA", "TRANSFERENCIA"));
		assertEquals(3, new HashSet<String>(tomadas).size());
		// TX01 still has a terminal, so the pools are kept per transaction.
		assertNotNull(Terminales.getTerminalValida("TX01", "M9", "CAJA", "CONSULTA_SALDO"));
		Terminales.freeTerminal("M9");
		// A fourth TX03 request finds none left and fails without propagating.
		falla(new RequestProcessor_Set_Terminal(), assembly(request(SALDO), "transaccion", "TX03"),
				"No hay terminales logicas disponibles");
		Terminales.freeTerminal("M1");
		// After M1 is freed, the next TX03 reservation gets that same terminal back.
		assertEquals(tomadas.get(1), Terminales.getTerminalValida("TX03", "M3", "BANCA", "TRANSFERENCIA"));
		for (String msgId : new String[] {"M0", "M2", "M3"}) Terminales.freeTerminal(msgId);
	}

	@Test
	public void storeIndiceGuardaElEnlaceYElTimeOutDePaginacion() throws Exception {
		MbMessage request = request(SALDO);
		nodo(new RequestProcessor_StoreIndice()).evaluate(assembly(request, "operacion", "MOVIMIENTOS"));
		assertEquals("out", terminal);
		assertEquals("60", variable("TimeOutPaginacion"));
		// The link stored for the request is its own CorrelId, keyed by its MsgId.
		assertEquals(id(request, "CorrelId"), Paginacion.readPaginacion(id(request, "MsgId")));
		Paginacion.getPaginacion(id(request, "MsgId"));
	}
}
