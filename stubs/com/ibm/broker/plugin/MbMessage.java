/*
 * Stand-in for the message broker's Java API, written from what this project calls: the broker
 * itself is not part of this project. A message is a tree under its root element; the body is the
 * last child of the root.
 */
package com.ibm.broker.plugin;

import java.util.Vector;

public class MbMessage {
	private final MbElement root = new MbElement(MbElement.TYPE_NAME, "Root", null);

	public MbMessage() {
	}

	/** A deep copy of the given message. */
	public MbMessage(MbMessage message) {
		for (MbElement hijo = message.root.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
			root.addAsLastChild(hijo.copy());
	}

	public MbElement getRootElement() {
		return root;
	}

	public void clearMessage() {
		while (root.getFirstChild() != null)
			root.getFirstChild().detach();
	}

	/**
	 * The forms that the nodes use, with / as the message body: string(/a/b) gives the text of
	 * that element ("" when absent), and /a/* gives the List of its children.
	 */
	public Object evaluateXPath(String xpath) throws MbException {
		boolean texto = xpath.startsWith("string(") && xpath.endsWith(")");
		String ruta = texto ? xpath.substring(7, xpath.length() - 1) : xpath;
		boolean hijos = ruta.endsWith("/*");
		if (hijos) ruta = ruta.substring(0, ruta.length() - 2);
		MbElement cuerpo = root.getLastChild();
		MbElement elemento = cuerpo == null ? null : cuerpo.getFirstElementByPath("." + ruta);
		if (texto) return elemento == null || elemento.getValue() == null ? "" : elemento.getValueAsString();
		if (hijos) return elemento == null ? new Vector<MbElement>() : new Vector<MbElement>(elemento.hijos);
		throw new MbException("XPath no soportado: " + xpath);
	}
}
