/*
 * Steps through the stored message ids one at a time, from the highest index down. Each pass reads
 * datoIndex from a copy of the local environment and copies datoMsgId_<index> into MsgIdDelete. It
 * then decrements datoIndex and sends the message to "alternate". Once the index is negative or
 * absent, the message goes to "out" instead.
 */
package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

public class AdminTerminal_DeleteColas extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		MbOutputTerminal out = getOutputTerminal("out");
		MbOutputTerminal alt = getOutputTerminal("alternate");
		
		MbMessage inMessage = inAssembly.getMessage();
		boolean alterno = false;
		
		// create new message as a copy of the input
		MbMessage outMessage = new MbMessage(inMessage);
		try {

			MbMessage localEnvironment= inAssembly.getLocalEnvironment();
			MbMessage newLocEnv = new MbMessage(localEnvironment);
			
			MbElement env = newLocEnv.getRootElement();
			String ind =  UtilsMB.getValorVariable("datoIndex", env);
			
			MbElement indexElement = env.getFirstElementByPath("Variables/datoIndex");
			// Writing -2 first means any pass that skips the branch below leaves a negative index
			// behind.
			indexElement.setValue("-2");
			
			if (ind!= null){
				// Non-numeric text in datoIndex throws NumberFormatException here.
				int index = Integer.parseInt(ind);
				if (index >= 0){
					String msgId = UtilsMB.getValorVariable("datoMsgId_"+index, env);
					MbElement msgIdDeleteElement = env.getFirstElementByPath("Variables/MsgIdDelete");
					msgIdDeleteElement.setValue(msgId);
					// Example: datoIndex "2" copies datoMsgId_2 into MsgIdDelete and stores "1".
					// After datoMsgId_0 is used the index becomes -1, and the next pass goes to
					// "out".
					index--;
					indexElement.setValue(String.valueOf(index));
					
					alterno=true;
				}
		
			}
		
			// create new message assembly object using the new environment & message
			MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, newLocEnv, inAssembly.getExceptionList(), outMessage);

			// "alternate" carries an id still to be handled; "out" means the list is used up.
			if (alterno)
				alt.propagate(outAssembly);
			else
				out.propagate(outAssembly);
			
		} finally {
			// clear the outMessage
			outMessage.clearMessage ();

		}
	}

}
