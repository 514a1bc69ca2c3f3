/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see SoapEnvelope): writes bodyOut as a SOAP 1.1
 * request and reads a reply's body element into bodyIn, each child element a text property.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the reply, or null when it has none. */
	public Object getResponse() {
		SoapObject in = (SoapObject) bodyIn;
		// Unlike ksoap2, which returns a Vector when the reply holds several properties, this stub
		// returns only the first; values are Strings rather than SoapPrimitive.
		return in == null || in.values.isEmpty() ? null : in.getProperty(0);
	}

	public byte[] createRequest() {
		SoapObject out = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		sb.append("<n0:").append(out.name).append(" xmlns:n0=\"").append(escape(out.namespace)).append("\">");
		for (int i = 0; i < out.names.size(); i++) {
			String name = out.names.get(i);
			sb.append('<').append(name).append('>').append(escape(String.valueOf(out.values.get(i))))
					.append("</").append(name).append('>');
		}
		sb.append("</n0:").append(out.name).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new XmlPullParserException(e.toString());
		}
		Element body = firstElement(root.getElementsByTagNameNS(ENV, "Body").item(0));
		if (body == null) {
			throw new XmlPullParserException("no SOAP body in the reply");
		}
		// ksoap2 stores a SoapFault in bodyIn and throws it from getResponse; this stub throws
		// during parsing instead.
		if ("Fault".equals(body.getLocalName())) {
			throw new IOException("SOAP fault: " + body.getTextContent());
		}
		SoapObject result = new SoapObject(body.getNamespaceURI(), body.getLocalName());
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				result.addProperty(n.getLocalName(), n.getTextContent());
			}
		}
		bodyIn = result;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
