/*
 * Reserves a logical terminal for the request and builds the header fragment that names it. The
 * MQMD message id and the aplicacion, operacion and transaccion variables from the local
 * environment are passed to Terminales.getTerminalValida, and a null result raises a user
 * exception. On success the WTX folder is removed from a copy of the local environment. A tagged
 * header is then built from the transaction, the terminal and three more environment variables. It
 * is stored as Cabecera_Asinada_Terminal before the message goes to "out".
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.Terminales;
import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;
import com.ibm.broker.plugin.MbUserException;

public class RequestProcessor_Set_Terminal extends MbJavaComputeNode {

    public void evaluate(MbMessageAssembly inAssembly) throws MbException {

        MbOutputTerminal out = getOutputTerminal("out");

        MbMessage inMessage = inAssembly.getMessage();

        MbElement inputRoot = inMessage.getRootElement();

        // create new message as a copy of the input
        MbMessage outMessage = new MbMessage(inMessage);
        try {
            MbMessage locEnv = inAssembly.getLocalEnvironment();
            MbElement env = locEnv.getRootElement();

            // The message id is used here regardless of RRMode, unlike the nodes that release
            // terminals.
            MbElement idElement = inputRoot.getFirstElementByPath("/MQMD/MsgId");

            String msgId = idElement.getValueAsString();

            String aplicacion = UtilsMB.getValorVariable("aplicacion", env);
            String operacion = UtilsMB.getValorVariable("operacion", env);
            String transaccion = UtilsMB.getValorVariable("transaccion", env);

            String termDispo = Terminales.getTerminalValida(transaccion, msgId, aplicacion, operacion);
            // The exception ends the node before any environment copy is made or anything is
            // propagated.
            if (termDispo == null) {
                throw new MbUserException(this, "getTerminalValida", "", "",
                        "1525-ErrorUsuario No hay terminales logicas disponibles", null);

            }
            // The WTX removal works on the copy; the input local environment is read-only.
            MbMessage newLocEnv = new MbMessage(locEnv);
            // The copy's root is passed, so WTX is removed only from the outgoing environment
            // before the header variables are read from it.
            String mensaje = getTerminales(newLocEnv.getRootElement(), termDispo, transaccion);

            // create new message assembly object using the new environment &
            // message
            UtilsMB.setDatoVariable(newLocEnv, "Cabecera_Asinada_Terminal", mensaje);

            MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv,
                    inAssembly.getExceptionList(), outMessage);

            // Propagate message assembly to the primary output terminal
            out.propagate(outAssembly);

        } finally {
            // clear the outMessage
            outMessage.clearMessage();

        } // end of try / finally

    }

    /**
     * Example: txname "T1" and termDisp "07" give "<PS9-TX>T1</PS9-TX><PS9-TERM>07</PS9-TERM>",
     * followed in fixed order by the tagged terminalContable, usuario and canal values.
     */
    private String getTerminales(MbElement env, String termDisp, String txname) throws MbException {

        // borrar el WTX
        deleteWTX(env);

        String cabecera = "<PS9-TX>" + txname + "</PS9-TX>";
        cabecera += "<PS9-TERM>" + termDisp + "</PS9-TERM>";
        cabecera += UtilsMB.getVariableByTag("terminalContable", "PS9-TERMCONTAB", env);
        cabecera += UtilsMB.getVariableByTag("usuario", "PS9-USU", env);
        cabecera += UtilsMB.getVariableByTag("canal", "PS9-CANAL", env);

        return cabecera;
    }

    /**
     * A WTX folder must exist at the environment root, as RequestProcessor_SetVariables creates;
     * if none is found, getFirstElementByPath returns null and detach cannot run.
     */
    private void deleteWTX(MbElement env) throws MbException {

        MbElement wtx = env.getFirstElementByPath("WTX");
        wtx.detach();

    }

}
