/*
 * Stand-in for the message broker's Java API, written from what this project calls: the broker
 * itself is not part of this project. An element of a message tree, with a type, a name, a value
 * and its children in order.
 */
package com.ibm.broker.plugin;

import java.util.Vector;

public class MbElement {
	public static final int TYPE_NAME = 1;
	public static final int TYPE_NAME_VALUE = 3;

	private final int tipo;
	private String nombre;
	private Object valor;
	private MbElement padre;
	final Vector<MbElement> hijos = new Vector<MbElement>();

	MbElement(int tipo, String nombre, Object valor) {
		this.tipo = tipo;
		this.nombre = nombre;
		this.valor = valor;
	}

	public MbElement getFirstChild() {
		return hijos.isEmpty() ? null : hijos.firstElement();
	}

	public MbElement getLastChild() {
		return hijos.isEmpty() ? null : hijos.lastElement();
	}

	public MbElement getNextSibling() {
		if (padre == null) return null;
		int pos = padre.hijos.indexOf(this);
		return pos + 1 < padre.hijos.size() ? padre.hijos.get(pos + 1) : null;
	}

	/**
	 * /A/B starts at the top of the tree, A/B or ./A/B at this element; each step is the first
	 * child of that name, and a missing one gives null.
	 */
	public MbElement getFirstElementByPath(String path) {
		MbElement elemento = this;
		if (path.startsWith("/"))
			while (elemento.padre != null) elemento = elemento.padre;
		for (String paso : path.split("/")) {
			if (paso.isEmpty() || paso.equals(".")) continue;
			MbElement encontrado = null;
			for (MbElement hijo : elemento.hijos)
				if (paso.equals(hijo.nombre)) {
					encontrado = hijo;
					break;
				}
			if (encontrado == null) return null;
			elemento = encontrado;
		}
		return elemento;
	}

	public Object getValue() {
		return valor;
	}

	/** A byte array, such as an MQMD MsgId, gives its hex digits. */
	public String getValueAsString() {
		if (!(valor instanceof byte[])) return valor == null ? null : valor.toString();
		StringBuilder hex = new StringBuilder();
		for (byte b : (byte[]) valor) hex.append(String.format("%02X", b));
		return hex.toString();
	}

	public void setValue(Object valor) {
		this.valor = valor;
	}

	public void setName(String nombre) {
		this.nombre = nombre;
	}

	public MbElement createElementAsLastChild(int tipo, String nombre, Object valor) {
		MbElement hijo = new MbElement(tipo, nombre, valor);
		addAsLastChild(hijo);
		return hijo;
	}

	/** The element of a parser, such as XMLNSC, MQMD or BLOB, that holds its part of the message. */
	public MbElement createElementAsLastChild(String parserName) {
		return createElementAsLastChild(TYPE_NAME, parserName, null);
	}

	public MbElement createElementAsFirstChild(int tipo) {
		return createElementAsFirstChild(tipo, null, null);
	}

	public MbElement createElementAsFirstChild(int tipo, String nombre, Object valor) {
		MbElement hijo = new MbElement(tipo, nombre, valor);
		hijo.padre = this;
		hijos.add(0, hijo);
		return hijo;
	}

	public void addAsLastChild(MbElement hijo) {
		hijo.padre = this;
		hijos.add(hijo);
	}

	/** A detached deep copy. */
	public MbElement copy() {
		MbElement copia = new MbElement(tipo, nombre, valor);
		for (MbElement hijo : hijos) copia.addAsLastChild(hijo.copy());
		return copia;
	}

	public void detach() {
		if (padre != null) padre.hijos.remove(this);
		padre = null;
	}

	/** The tree from this element, one element a line, as the host prints it. */
	public String toString() {
		StringBuilder texto = new StringBuilder(nombre + (valor == null ? "" : " = " + getValueAsString()));
		for (MbElement hijo : hijos) texto.append(("\n" + hijo).replace("\n", "\n  "));
		return texto.toString();
	}
}
