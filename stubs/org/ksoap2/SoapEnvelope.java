/*
 * Stand-in for the ksoap2 library, which no package registry here serves: only the members that
 * the app calls, plus what HttpTransportSE needs to move a SOAP 1.1 envelope. Written for this
 * project; see README.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** The request object (a SoapObject) to send. */
	public Object bodyOut;
	/** The reply's body element, read back by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
