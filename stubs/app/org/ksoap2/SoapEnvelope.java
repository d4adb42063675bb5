// Stand-in for the ksoap2 library (no registry serves it): only the SOAP version constant TingShuService uses.
package org.ksoap2;

public class SoapEnvelope
{
	public static final int VER11 = 110;
}
