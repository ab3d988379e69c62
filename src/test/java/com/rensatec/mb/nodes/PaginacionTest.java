/*
 * Exercises the pagination nodes and the Paginacion store through PruebaNodos, which records the
 * terminal a node propagates to and copies of its message and local environment. PAGINA is a host
 * answer with cod_respuesta 1 and control_proceso 3; tests change those codes by text replacement.
 * Paginacion.putPagiancion links a request's MsgId to an earlier id, and the tests build such
 * chains by hand.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Paginacion;
import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.plugin.MbMessage;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class PaginacionTest extends PruebaNodos {
	static final String PAGINA = "<responseTransaccion><cod_respuesta>1</cod_respuesta><control_proceso>3</control_proceso>"
			+ "<tramaRespuesta>P1</tramaRespuesta></responseTransaccion>";

	@Test
	public void getIndicesLeeElEnlaceDeLaRespuestaUnaSolaVez() throws Exception {
		MbMessage anterior = request(SALDO);
		MbMessage request = request(SALDO);
		// Links request to anterior, as if request asked for the page after anterior's.
		Paginacion.putPagiancion(id(request, "MsgId"), id(anterior, "MsgId"));
		nodo(new ResponsePaginacion_GetIndices()).evaluate(assembly(respuesta(request, PAGINA), "paginaMsgId", ""));
		assertEquals("out", terminal);
		assertEquals(id(anterior, "MsgId"), variable("paginaMsgId"));
		// Same link, second read: the expected alternate shows that the first GetIndices used the
		// link up.
		nodo(new ResponsePaginacion_GetIndices()).evaluate(assembly(respuesta(request, PAGINA), "paginaMsgId", ""));
		assertEquals("alternate", terminal);
	}

	@Test
	public void unCorrelIdDeCerosCuentaComoVacio() {
		Paginacion.putPagiancion("M1", "000000");
		assertEquals("000000", Paginacion.readPaginacion("M1"));
		// readPaginacion gives the stored value as is, while getPaginacion treats an id of only
		// zeros as no link.
		assertEquals("", Paginacion.getPaginacion("M1"));
	}

	@Test
	public void setIndicacorPagEscribeElIndiceEnElCampoDePaginacion() throws Exception {
		MbMessage request = request(SALDO.replace("</trama>", "<indicePagina>0</indicePagina></trama>"));
		// The assertion finds 5 inside trama, so the field path /indicePagina is taken under the
		// trama element.
		nodo(new ResponsePaginacion_SetIndicacorPag()).evaluate(assembly(request, "Indice_pag_input", "5", "campoPaginacion", "/indicePagina"));
		assertEquals("out", terminal);
		assertEquals("5", salida.evaluateXPath("string(/requestTransaccion/trama/indicePagina)"));
	}

	@Test
	public void validaErrorVuelvePorAlternateMientrasHayMasPaginas() throws Exception {
		// control_proceso 3 means more pages: alternate, body reduced to the tramaRespuesta text
		// P1, and 3 kept as the next index; with 0 the loop leaves by out.
		nodo(new LoopPaginacion_ValidaError()).evaluate(assembly(respuesta(request(SALDO), PAGINA), "formato", "MOVIMIENTOS"));
		assertEquals("alternate", terminal);
		assertEquals("P1", cuerpo());
		assertEquals("3", variable("Indice_pag_input"));
		nodo(new LoopPaginacion_ValidaError()).evaluate(assembly(respuesta(request(SALDO), PAGINA.replace(">3<", ">0<")), "formato", "MOVIMIENTOS"));
		assertEquals("out", terminal);
	}

	@Test
	public void validaErrorConOtroCodigoMarcaElErrorYSale() throws Exception {
		String error = PAGINA.replace("<cod_respuesta>1", "<cod_respuesta>9");
		// A code other than 1 leaves by out with error_paginacion_pg set and the whole answer as
		// body.
		nodo(new LoopPaginacion_ValidaError()).evaluate(assembly(respuesta(request(SALDO), error), "formato", "MOVIMIENTOS"));
		assertEquals("out", terminal);
		assertEquals("ERROR", variable("error_paginacion_pg"));
		assertEquals(error, cuerpo());
	}

	@Test
	public void endPaginacionRecorreLaCadenaYDeleteColasLaBorraUnIdPorPaso() throws Exception {
		MbMessage primero = request(SALDO);
		MbMessage segundo = request(SALDO);
		MbMessage tercero = request(SALDO);
		// Chain: tercero points to segundo, segundo to primero, primero to its own CorrelId.
		Paginacion.putPagiancion(id(primero, "MsgId"), id(primero, "CorrelId"));
		Paginacion.putPagiancion(id(segundo, "MsgId"), id(primero, "MsgId"));
		Paginacion.putPagiancion(id(tercero, "MsgId"), id(segundo, "MsgId"));
		AdminPaginacion_EndPaginacion endPaginacion = new AdminPaginacion_EndPaginacion();
		AdminTerminal_DeleteColas deleteColas = nodo(new AdminTerminal_DeleteColas());
		Vector<String> borrados = new Vector<String>();
		// endPaginacion is not wrapped by nodo, so the recorded terminal is DeleteColas's; each
		// alternate from DeleteColas is one deleted id, recorded and fed back in until it takes
		// out.
		endPaginacion.getOutputTerminal("out").connect(deleteColas::evaluate);
		deleteColas.getOutputTerminal("alternate").connect(assembly -> {
			borrados.add(UtilsMB.getValorVariable("MsgIdDelete", assembly.getLocalEnvironment().getRootElement()));
			deleteColas.evaluate(assembly);
		});
		endPaginacion.evaluate(assembly(respuesta(primero, "")));
		// Deletion walks the chain from the newest link back to primero's CorrelId, then primero's
		// own MsgId.
		assertEquals(Arrays.asList(id(tercero, "MsgId"), id(segundo, "MsgId"), id(primero, "CorrelId"), id(primero, "MsgId")), borrados);
		assertEquals("out", terminal);
		assertEquals("", Paginacion.readPaginacion(id(segundo, "MsgId")));
	}
}
