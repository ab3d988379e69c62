package com.rensatec.mb.nodes;

import com.rensatec.mb.conf.UtilsMB;
import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.util.List;

/**
 * Builds a new XMLNSC body from the children of requestTransaccion/trama, keeping the input
 * headers.
 */
public class RequestProcessor_Formato extends MbJavaComputeNode {

	public void evaluate(MbMessageAssembly inAssembly) throws MbException {

		 MbOutputTerminal out = getOutputTerminal("out");
	
		 MbMessage inMessage = inAssembly.getMessage();
		 MbMessage outMessage = new MbMessage();
		 // The assembly holds the new message before it is filled; headers and body are added in
		 // place afterwards.
		 MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, outMessage);
				 				
		 try {
			 //************************************************************************
			 // copy the headers to the output message
			 //************************************************************************
 			 UtilsMB.copyMessageHeaders(inMessage, outMessage);
 			 
            //***************************************************************
            // Copy the message body
            //***************************************************************
 			 copyMessage(inMessage, outMessage, "/requestTransaccion/trama/*");
				
							
		      out.propagate(outAssembly);
	
		} finally {
			// clear the outMessage
			outMessage.clearMessage();
	
		}
	}
	
	private void copyMessage (MbMessage inMessage, MbMessage outMessage, String path) throws MbException {
		// The XPath yields a node list; an empty list gives a body with only the XML declaration.
		List<MbElement> elms = (List<MbElement>) inMessage.evaluateXPath(path);
		
     	// create a new XMLNSC parser element under the OutputRoot message root
		MbElement outRoot = outMessage.getRootElement();
		MbElement xmlRoot = outRoot.createElementAsLastChild("XMLNSC");
		// XML declaration element with its Encoding and Version attributes
		MbElement xmlDecl = xmlRoot.createElementAsFirstChild(16778240);
     	xmlDecl.setName("XmlDeclaration");
     	// Both attributes are inserted as first child, so Version ends up before Encoding.
     	xmlDecl.createElementAsFirstChild(50331904, "Encoding", "utf-8");
     	xmlDecl.createElementAsFirstChild(50331904, "Version", "1.0");
		
     	
		// Add the element to the child of the XMLNSC element
		for(int i =0; i < elms.size(); i++){
			MbElement msg = elms.get(i);			
			// Copies are added because elements of the input tree cannot be attached to the output
			// tree.
			xmlRoot.addAsLastChild(msg.copy());
		}
		
		
	}
}
