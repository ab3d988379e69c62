/*
 * Checks the configuration helpers against files on disk: transaction and format lookups reloading
 * after their files change, the keys that getLista builds, and getValorByTag. Each test starts
 * from conf/broker.properties through configurar, and the reload test points Variables.pathProp at
 * a temporary properties file whose PATH_APP and PATH_FORMATOS_WTX name temporary XML files.
 */
package com.rensatec.mb.conf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ConfTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Before
	public void configurar() {
		// Runs before each test, so a test that moved pathProp to a temporary file does not pass
		// that path on to the next one.
		Variables.pathProp = "conf/broker.properties";
		Variables.reloadVariables();
	}

	@Test
	public void transaccionYFormatoSeRecarganCuandoCambiaSuArchivo() throws Exception {
		File app = carpeta.newFile("app.xml");
		File fmt = carpeta.newFile("fmt.xml");
		File propiedades = carpeta.newFile("broker.properties");
		escribir(propiedades, "PATH_APP=" + app + "\nPATH_FORMATOS_WTX=" + fmt);
		Variables.pathProp = propiedades.getPath();
		Variables.reloadVariables();
		// Two rounds with different contents: the round "2" assertions pass only if the files are
		// read again, not if the round "1" values are kept.
		for (String version : new String[] {"1", "2"}) {
			escribir(app, "<ApplicationConfig><Application name='A'><Operacion name='O'><formato>F" + version
					+ "</formato></Operacion></Application></ApplicationConfig>");
			escribir(fmt, "<FormatosWTX><formato name='F'><requestWTXpath>r" + version + "</requestWTXpath></formato></FormatosWTX>");
			assertEquals("F" + version, Transaccion.getTx("A", "O").get("formato"));
			assertEquals("r" + version, Formato.getFmts("F").get("requestWTXpath"));
		}
	}

	@Test
	public void getListaAnteponeElNombreDelPadreSoloCuandoLoTiene() throws Exception {
		// The Operacion key is expected to carry its Application's name as a prefix
		// (BANCA_TRANSFERENCIA), while a terminal key stands alone (T02).
		assertTrue(Utils.getLista("PATH_APP", "//ApplicationConfig/Application/Operacion").containsKey("BANCA_TRANSFERENCIA"));
		assertTrue(Utils.getLista("PATH_TERMINALES", "//terminales_logicas/terminal").containsKey("T02"));
	}

	@Test
	public void getValorByTagDaElTextoDeLaEtiquetaOVacio() {
		assertEquals("1", Utils.getValorByTag("<r><cod>1</cod></r>", "cod"));
		assertEquals("", Utils.getValorByTag("<r><cod>1</cod></r>", "otro"));
		// The tag need not sit inside a root element; an opening tag with no closing one gives ""
		// instead.
		assertEquals("1", Utils.getValorByTag("<cod>1</cod><r/>", "cod"));
		assertEquals("", Utils.getValorByTag("<r><cod>1</r>", "cod"));
	}

	private static void escribir(File archivo, String texto) throws Exception {
		long antes = archivo.lastModified();
		Files.write(archivo.toPath(), texto.getBytes());
		// Moves the timestamp 5000 ms past its value before the write, so each write counts as a
		// change even when writes come faster than the file system's time resolution.
		archivo.setLastModified(antes + 5000);
	}
}
