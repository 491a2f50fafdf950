package com.pelvibex.xml.xpath;

import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.saxon.SaxonUtil;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.FunctionProxy;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.functions.StandardFunction;
import net.sf.saxon.functions.Tokenize;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.xpath.StandaloneContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * StandaloneContext with its own table of extra functions, each carrying display labels for its
 * arguments. Saxon's standard functions are looked up first.
 */
public class XStandaloneContext extends StandaloneContext
{
	/** A registered function with the names of its arguments, as the editor shows them. */
	public static class Entry extends StandardFunction.Entry
	{
		public String[] argumentNames;
	}

	public XStandaloneContext()
	{
		// Every constructor calls populateRegistry, which is empty here. Subclasses override it to
		// register functions, but it runs before any subclass field initializers.
		populateRegistry();
	}

	public XStandaloneContext(Configuration config)
	{
		super(config);
		populateRegistry();
	}

	public XStandaloneContext(NodeInfo doc)
	{
		super(doc);
		populateRegistry();
	}

	/** For each prefix bound to a "java:" URI, registers a function signature
	 * for every static method of the class that URI names, unless a function
	 * of that name is already known.
	 */
	protected void populateJavaExtensions()
	{
		XNamespaceSupport xnss= SaxonUtil.createNamespaceSupport(getNamePool());
		for (Enumeration i= xnss.getPrefixes(); i.hasMoreElements();)
		{
			String prefix= (String)i.nextElement();
			String uri= xnss.getURI(prefix);

			if (uri != null && uri.startsWith("java:"))
			{
				Class javaClass= FunctionProxy.getImplicitJavaClass(uri);
				if (javaClass == null)
					continue;

				Method[] methods= javaClass.getMethods();
				for (int j= 0; j<methods.length; j++)
				{
					// Names that are already known are skipped, so an existing function is never
					// replaced. Among overloads of one name, only the first method seen is
					// registered.
					if (Modifier.isStatic(methods[j].getModifiers()) && getFunction(prefix+':'+methods[j].getName()) == null)
					{
						int nArgs= methods[j].getParameterTypes().length;
						// The entry has exact arity (min = max = parameter count) and a string
						// result. Each argument is one untypedAtomic item named arg1, arg2, and so
						// on.
						StandardFunction.Entry entry= register(prefix+":"+methods[j].getName(), Tokenize.class, 0, nArgs, nArgs, Type.STRING_TYPE, StaticProperty.ALLOWS_ZERO_OR_MORE);
						for(int k= 0; k<nArgs; k++)
						 arg(entry, k, Type.UNTYPED_ATOMIC_TYPE, StaticProperty.EXACTLY_ONE, "arg"+(k+1));
					}
				}
			}
		}
	}

	protected void populateRegistry()
	{
	}

	/**
	 * Register a function, supplying its properties (from which the type is built)
	 * @param name The function name
	 * @param implementationClass the class implementing the function
	 * @param opcode An integer that is made available to the evaluate() method of the system function:
	 * typically used where the same class implements a number of different functions
	 * @param minArguments Minimum number of arguments
	 * @param maxArguments Maximum number of arguments
	 * @param itemType The item type of the result of the function
	 * @param cardinality The cardinality of the result of the function
	 * @return The new Entry describing the function
	 */
	public StandardFunction.Entry register(String name, Class implementationClass,
												  int opcode, int minArguments, int maxArguments,
												  ItemType itemType, int cardinality)
	{
		Entry entry= new Entry();
		entry.name= name;
		entry.implementationClass= implementationClass;
		entry.opcode= opcode;
		entry.minArguments= minArguments;
		entry.maxArguments= maxArguments;
		entry.itemType= itemType;
		entry.cardinality= cardinality;
		// Above 100 only one slot exists, so arg() with a higher index lands in its catch and only
		// prints a message.
		if (maxArguments > 100)
		{ // very large argument counts get a single slot only
			entry.argumentTypes= new SequenceType[1];
			entry.argumentNames= new String[1];
		}
		else
		{
			entry.argumentTypes= new SequenceType[maxArguments];
			entry.argumentNames= new String[maxArguments];
		}
		// Registering the same name again replaces the earlier local entry.
		functionTable.put(name, entry);
		return entry;
	}

	/**
	 * Set the type of an argument of a function
	 * @param entry The function entry
	 * @param argument Argument number, counting from zero
	 * @param type The type of the argument
	 * @param cardinality The cardinality of the argument
	 */
	public void arg(StandardFunction.Entry entry, int argument, ItemType type, int cardinality)
	{
		try
		{
			entry.argumentTypes[argument]= new SequenceType(type, cardinality);
			// With no name given, the label is the primary type plus a cardinality mark: + for one
			// or more, * for zero or more, ? for zero or one, and nothing for exactly one.
			String s= entry.argumentTypes[argument].getPrimaryType().toString();
			if (cardinality == StaticProperty.ALLOWS_ONE_OR_MORE)
				s += '+';
			else if (cardinality == StaticProperty.ALLOWS_ZERO_OR_MORE)
				s += '*';
			else if (cardinality == StaticProperty.ALLOWS_ZERO_OR_ONE)
				s += '?';
			((Entry)entry).argumentNames[argument]= s;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("Internal Saxon error: Can't set argument " + argument + " of " + entry.name);
		}
	}

	/**
	 * Set the type and name of an argument of a function
	 * @param entry The function entry
	 * @param argument Argument number, counting from zero
	 * @param type The type of the argument
	 * @param cardinality The cardinality of the argument
	 * @param name The name of the argument
	 */
	public void arg(StandardFunction.Entry entry, int argument, ItemType type, int cardinality, String name)
	{
		try
		{
			entry.argumentTypes[argument]= new SequenceType(type, cardinality);

			if (cardinality == StaticProperty.ALLOWS_ONE_OR_MORE)
				name += '+';
			else if (cardinality == StaticProperty.ALLOWS_ZERO_OR_MORE)
				name += '*';
			else if (cardinality == StaticProperty.ALLOWS_ZERO_OR_ONE)
				name += '?';
			((Entry)entry).argumentNames[argument]= '$'+name;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("Internal Saxon error: Can't set argument " + argument + " of " + entry.name);
		}
	}

	private HashMap functionTable= new HashMap(200);

	public Set getFunctionNames()
	{
		// Sorted union of Saxon's static function table, read by reflection, and the local table.
		TreeSet treeSet= new TreeSet(((HashMap)SaxonUtil.field(StandardFunction.class, "functionTable")).keySet());
		treeSet.addAll(functionTable.keySet());
		return treeSet;
	}

	public StandardFunction.Entry getFunction(String name)
	{
		// A standard function shadows a local one of the same name.
		StandardFunction.Entry entry= StandardFunction.getFunction(name);
		if (entry == null)
		{
			entry= (StandardFunction.Entry)functionTable.get(name);
		}
		return entry;
	}
}
