/*
 * Checks a host reply for errors and decides whether another page has to be fetched. It reads the
 * message text, and when cod_respuesta is "1" it sets the BLOB body to the tramaRespuesta value.
 * It also keeps the text up to that tag as a header and stores control_proceso as
 * Indice_pag_input; a positive control_proceso routes to "alternate". Any other code sets
 * error_paginacion_pg to ERROR and passes the whole text on through "out". In both branches the
 * header text is saved as cabecera_respuesta_host.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Utils;
import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

public class LoopPaginacion_ValidaError extends MbJavaComputeNode {

    public void evaluate(MbMessageAssembly inAssembly) throws MbException {

        MbOutputTerminal out = getOutputTerminal("out");
        MbOutputTerminal alt = getOutputTerminal("alternate");

        MbMessage inMessage = inAssembly.getMessage();

        MbElement inputRoot = inMessage.getRootElement();

        // create new message as a copy of the input
        MbMessage outMessage = new MbMessage(inMessage);
        MbElement outputRoot = outMessage.getRootElement();

        try {
            MbMessage localEnvironment = inAssembly.getLocalEnvironment();
            MbMessage newLocEnv = new MbMessage(localEnvironment);

            String mensaje = UtilsMB.getMensaje(inputRoot);
            // If getMensaje returns null, the body becomes an empty byte array and the message
            // goes to "out".
            String salida = "";

            boolean alterno = false;

            String cod_repuesta;
            int ini;

            if (mensaje != null) {
                cod_repuesta = Utils.getValorByTag(mensaje, "cod_respuesta");
                // Only the exact string "1" counts as success.
                if (cod_repuesta.equals("1")) {
                    salida = Utils.getValorByTag(mensaje, "tramaRespuesta");

                    // keep only the header part up to the tramaRespuesta tag
                    ini = mensaje.indexOf("tramaRespuesta");
                    // "tramaRespuesta" has 14 characters, so ini+15 keeps one more character. For
                    // "<h>1</h><tramaRespuesta>ABC", ini is 9 and the header is cut to
                    // "<h>1</h><tramaRespuesta>".
                    mensaje = mensaje.substring(0, ini + 15);

                    // control_proceso is read from the shortened header, so it must appear before
                    // tramaRespuesta in the reply; a non-number throws NumberFormatException.
                    String mas_registros = Utils.getValorByTag(mensaje, "control_proceso");
                    int masReg = Integer.parseInt(mas_registros);

                    if (masReg > 0)
                        alterno = true;
                    setVariable(newLocEnv, mas_registros, "Indice_pag_input");

                } else {
                    setVariable(newLocEnv, "ERROR", "error_paginacion_pg");
                    salida = mensaje;
                    alterno = false;
                }
                setVariable(newLocEnv, mensaje, "cabecera_respuesta_host");
            }

            // The copied body must already hold a /BLOB/BLOB element; getBytes() encodes salida
            // with the platform default charset.
            outputRoot.getFirstElementByPath("/BLOB/BLOB").setValue(salida.getBytes());

            // create new message assembly object using the new environment &
            // message
            MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv,
                    inAssembly.getExceptionList(), outMessage);

            if (alterno)
                alt.propagate(outAssembly);
            else
                out.propagate(outAssembly);

        } finally {
            // clear the outMessage
            outMessage.clearMessage();
        }
    }

    /**
     * Any MbException from storing the variable is printed and swallowed, so the node carries on
     * even if the variable was not set.
     */
    private void setVariable(MbMessage localEnv, String msg, String variable) {
        try {
            UtilsMB.setDatoVariable(localEnv, variable, msg);
        } catch (MbException e) {
            e.printStackTrace();
        }

    }

}
