// Stand-in for the ksoap2 library (no registry serves it): writes a SOAP 1.1 request body from
// bodyOut and reads the text of <MethodResult> from the reply.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope
{
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * dotNet is never read in this stub, whereas ksoap2 uses it to decide how parameters are
	 * namespaced.
	 */
	public boolean dotNet;
	public Object bodyOut;
	private Object response;

	/**
	 * The version is ignored here; ksoap2 keeps it and uses it to pick the envelope namespace.
	 */
	public SoapSerializationEnvelope(int version)
	{
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}

	public Object getResponse()
	{
		return response;
	}

	/** The request document for bodyOut (called by HttpTransportSE). */
	public String toXml()
	{
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
		sb.append('<').append(rpc.name).append(" xmlns=\"").append(escape(rpc.namespace)).append("\">");
		for (Object[] p : rpc.properties)
		{
			sb.append('<').append(p[0]).append('>').append(escape(String.valueOf(p[1]))).append("</").append(p[0]).append('>');
		}
		return sb.append("</").append(rpc.name).append("></soap:Body></soap:Envelope>").toString();
	}

	/** Reads the reply (called by HttpTransportSE); the response becomes the text of the result element. */
	public void parse(InputStream in) throws IOException, XmlPullParserException
	{
		Element envelope;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			envelope = f.newDocumentBuilder().parse(in).getDocumentElement();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new XmlPullParserException(e.toString());
		}
		Element body = firstChild(envelope);
		while (body != null && !"Body".equals(body.getLocalName()))
		{
			body = nextSibling(body);
		}
		Element methodResponse = body == null ? null : firstChild(body);
		if (methodResponse != null && ENV.equals(methodResponse.getNamespaceURI()) && "Fault".equals(methodResponse.getLocalName()))
		{
			// ksoap2 stores a Fault and throws it as a SoapFault from getResponse; this stub
			// throws from parse, so HttpTransportSE.call throws instead.
			throw new IOException("SOAP Fault: " + methodResponse.getTextContent());
		}
		Element result = methodResponse == null ? null : firstChild(methodResponse);
		if (result == null)
		{
			throw new XmlPullParserException("no result element in reply");
		}
		// The response is a plain String here, where ksoap2 gives a SoapPrimitive.
		response = result.getTextContent();
	}

	private static Element firstChild(Node n)
	{
		Node c = n.getFirstChild();
		return c == null || c instanceof Element ? (Element) c : nextSibling(c);
	}

	private static Element nextSibling(Node n)
	{
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling())
		{
			if (c instanceof Element)
			{
				return (Element) c;
			}
		}
		return null;
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
