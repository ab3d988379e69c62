/*
 * Tests the response-side nodes with host answers built by respuesta, whose CorrelId is the
 * request's MsgId; ABC is an answer with cod_respuesta 1 and body ABC. Most tests first reserve a
 * terminal under the request's MsgId, since LiberaTerminal, FreeTerminal and Error_Liberaterminal
 * find the request through that reservation.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Paginacion;
import com.rensatec.mb.conf.Terminales;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;

import org.junit.Test;

import static org.junit.Assert.*;

public class ResponseProcessorTest extends PruebaNodos {
	static final String ABC = "<responseTransaccion><cod_respuesta>1</cod_respuesta><tramaRespuesta>ABC</tramaRespuesta></responseTransaccion>";

	@Test
	public void liberaTerminalLiberaLaTerminalYRechazaUnaRespuestaSinRequest() throws Exception {
		MbMessage request = request(SALDO);
		// This reservation is what LiberaTerminal finds through the answer's CorrelId; it yields
		// formato SALDO for CAJA CONSULTA_SALDO.
		Terminales.getTerminalValida("TX01", id(request, "MsgId"), "CAJA", "CONSULTA_SALDO");
		nodo(new ResponseProcessor_LiberaTerminal()).evaluate(assembly(respuesta(request, ABC)));
		assertEquals("out", terminal);
		assertEquals("NULO", variable("tramaResponse"));
		assertEquals("SALDO", variable("formato"));
		// The first run already freed the reservation, so the same answer again finds no request
		// and fails.
		falla(new ResponseProcessor_LiberaTerminal(), assembly(respuesta(request, ABC)), "No se encontro el request");
	}

	@Test
	public void liberaTerminalMandaElMultiRegistroPorAlternateYGuardaLaPrimeraPagina() throws Exception {
		MbMessage request = request(SALDO.replace("CONSULTA_SALDO", "MOVIMIENTOS"));
		String msgId = id(request, "MsgId");
		// MOVIMIENTOS with a pagination link takes alternate, sets not_retrieve_store and stores
		// page data holding the operation under the MsgId.
		Terminales.getTerminalValida("TX02", msgId, "CAJA", "MOVIMIENTOS");
		Paginacion.putPagiancion(msgId, id(request, "CorrelId"));
		nodo(new ResponseProcessor_LiberaTerminal()).evaluate(assembly(respuesta(request, ABC)));
		assertEquals("alternate", terminal);
		assertEquals("true", variable("not_retrieve_store"));
		assertEquals("MOVIMIENTOS", Paginacion.getDataPaginacion(msgId).get("operacion"));
		Paginacion.getPaginacion(msgId);
	}

	@Test
	public void formatoRespSeparaLaCabeceraDelCuerpoYPoneElMapaWTX() throws Exception {
		nodo(new ResponseProcessor_FormatoResp()).evaluate(assembly(respuesta(request(SALDO), ABC), "formato", "SALDO"));
		assertEquals("out", terminal);
		assertEquals("ABC", cuerpo());
		// The split falls after the opening tramaRespuesta tag: everything up to it goes into
		// cabecera_respuesta_host, and the text ABC becomes the body.
		assertEquals("<responseTransaccion><cod_respuesta>1</cod_respuesta><tramaRespuesta>", variable("cabecera_respuesta_host"));
		MbElement wtx = entorno.getRootElement().getFirstElementByPath("WTX");
		assertEquals("Map_To_XML", wtx.getFirstElementByPath("MapName").getValue());
		assertEquals("maps/saldo_response.mmc", wtx.getFirstElementByPath("MapServerLocation").getValue());
	}

	@Test
	public void formatoRespConOtroCodigoPasaLaRespuestaEnteraPorAlternate() throws Exception {
		// With code 7 there is no split: the whole answer goes out by alternate.
		String error = ABC.replace("<cod_respuesta>1", "<cod_respuesta>7");
		nodo(new ResponseProcessor_FormatoResp()).evaluate(assembly(respuesta(request(SALDO), error), "formato", "SALDO"));
		assertEquals("alternate", terminal);
		assertEquals(error, cuerpo());
	}

	@Test
	public void unionResponseUneLaCabeceraDelHostConElCuerpo() throws Exception {
		MbMessage request = request(SALDO);
		Terminales.getTerminalValida("TX01", id(request, "MsgId"), "CAJA", "CONSULTA_SALDO");
		ResponseProcessor_LiberaTerminal liberaTerminal = new ResponseProcessor_LiberaTerminal();
		ResponseProcessor_FormatoResp formatoResp = new ResponseProcessor_FormatoResp();
		liberaTerminal.getOutputTerminal("out").connect(formatoResp::evaluate);
		// Only Union_Response is wrapped by nodo, so the recorded terminal and body are its own.
		formatoResp.getOutputTerminal("out").connect(nodo(new ResponseProcessor_Union_Response())::evaluate);
		liberaTerminal.evaluate(assembly(respuesta(request, ABC)));
		assertEquals("out", terminal);
		// Header and body are joined again, with "\r\n" before the closing responseTransaccion
		// tag.
		assertEquals("<responseTransaccion><cod_respuesta>1</cod_respuesta><tramaRespuesta>ABC</tramaRespuesta>\r\n</responseTransaccion>", cuerpo());
	}

	@Test
	public void freeTerminalLiberaLaTerminalDelTimeOutYLoRegistraSiSePide() throws Exception {
		MbMessage request = request(SALDO);
		String tomada = Terminales.getTerminalValida("TX01", id(request, "MsgId"), "CAJA", "CONSULTA_SALDO");
		// An empty answer is enough: FreeTerminal frees the request's terminal and reports it in
		// terminal_disponible.
		nodo(new FreeTerminal()).evaluate(assembly(respuesta(request, "")));
		assertEquals("out", terminal);
		assertEquals(tomada, variable("terminal_disponible"));
		// With LOGGING_TIMEOUTS=yes the same node leaves by alternate instead of out.
		propiedad("LOGGING_TIMEOUTS", "yes");
		nodo(new FreeTerminal()).evaluate(assembly(respuesta(request, "")));
		assertEquals("alternate", terminal);
	}

	@Test
	public void errorLiberaterminalLiberaPorMsgIdEnModoRequest() throws Exception {
		MbMessage request = request(SALDO);
		Terminales.getTerminalValida("TX01", id(request, "MsgId"), "CAJA", "CONSULTA_SALDO");
		MbMessageAssembly entrada = assembly(request);
		// RRMode Request in the global environment's Variables makes the node free by the
		// request's own MsgId rather than a CorrelId.
		entrada.getGlobalEnvironment().getRootElement().createElementAsLastChild(MbElement.TYPE_NAME, "Variables", null)
				.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "RRMode", "Request");
		nodo(new Error_Liberaterminal()).evaluate(entrada);
		assertEquals("out", terminal);
		// null shows the reservation was already freed by Error_Liberaterminal.
		assertNull(Terminales.freeTerminal(id(request, "MsgId")));
	}
}
