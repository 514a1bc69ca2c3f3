/*
 * Stand-in for ksoap2's HttpTransportSE (see SoapEnvelope): POSTs the envelope's SOAP 1.1 request
 * to the URL and reads the reply into the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;
	/**
	 * Ignored in this stub; ksoap2 keeps requestDump and responseDump when it is set.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.createRequest();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		OutputStream out = conn.getOutputStream();
		out.write(request);
		out.close();
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		try {
			envelope.parseResponse(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
