/*
 * Gives subclasses a mutable name that also serves as their label, text form and default
 * pretty-print output, and lets equals compare against a plain String name.
 */
package eye.util;

import eye.util.logging.Log;

import java.io.Serializable;

/**
 * An object with a name (which isn't required to be a unique identifier)
 * 
 */
public abstract class NamedObject extends TypedObject implements Namable,
		PrettyPrintable, Serializable
{
	private String name;

	public NamedObject()
	{
	}

	public NamedObject(String name)
	{
		setName(name);
	}
	
	public static String defaultPrettyString( PrettyPrintable p )
	{
		StringBuilder sb = new StringBuilder();
		p.toPrettyString( "\n", sb );
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		// A String argument is equal when it matches the name; any other argument goes to the
		// superclass equals.
		if (o instanceof String)
		{
			return o.equals(name);
		}

		return super.equals(o);
	}

	public String getLabel()
	{
		return name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Assigns the field directly, bypassing any override of setName, which the name constructor
	 * does call.
	 */
	public final void setRawName(String name1)
	{
		name = name1;
	}

	@Override
	public final String toPrettyString()
	{
		try
		{
			return defaultPrettyString(this);
		}
		catch (Throwable t)
		{
			// Any failure while printing is logged, and toString is returned instead.
			Log.warning(t);
		}

		return toString();
	}

	@Override
	public void toPrettyString(String indent, StringBuilder sb)

	{
		sb.append(indent).append(toString());
	}

	@Override
	public String toString()
	{
		return name;
	}

}
