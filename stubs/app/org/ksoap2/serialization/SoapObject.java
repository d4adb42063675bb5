// Stand-in for the ksoap2 library (no registry serves it): a SOAP call's method name, namespace and parameters.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
	final String namespace;
	final String name;
	final List<Object[]> properties = new ArrayList<Object[]>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * ksoap2's addProperty returns this object for chaining; this one returns nothing.
	 */
	public void addProperty(String name, Object value)
	{
		properties.add(new Object[] { name, value });
	}
}
