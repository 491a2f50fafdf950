package pelvibex.jms.config;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.util.StringWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * ComplexConfiguration contains a hierarchical index of Configurations joined together thru XML associations.
 * e.g. PelvibexBroker configuration is a cumulated configuration 
 * @see Config
 **/

 public abstract class ComplexConfig extends Config implements ConfigErrorCodes{
   /**
    * Taken from the runtime class, so a subclass in another package looks up child classes and
    * I-interfaces in its own package, e.g. "pelvibex.jms.config." followed by "Queue".
    */
   protected String m_pkgName =  getClass().getPackage().getName() + '.'  ;
   /**
    * Static, so the sequence is shared by every instance and keeps generated child keys distinct
    * even within one millisecond.
    */
   private static final AtomicLong s_childSeq = new AtomicLong();

/**
 * Inherited from Config. Reflects to pick up get(XXX)Attribute methods 
 * and adds each non-null value to <i>rootE</i> as
 * "XXX" ----> String key: Name of the attribute
 *  value ----> String value extracted from the object thru <i>get Attribute</i> method 
 * @param rootE Configuration information is put into this module
 * @throws PelvibexException if a <i>get Attribute</i> method cannot be invoked
 */


  public void getAttrs(Element rootE) throws PelvibexException{
	  //Note: getDeclaredMethods() does not take into account deletion of methods in subclasses
      Method[] methods = this.getClass().getDeclaredMethods();
      Method eachMeth;
      String eachMethName;
      String attrName=null;

      // Only methods declared on the concrete class are scanned here, while setAttrs also sees
      // inherited public ones.
      for(int i=0 ; i<methods.length; i++){
	 	 eachMeth = methods[i];
	 	 eachMethName = eachMeth.getName();
		 try{
        	if(eachMethName.startsWith("get")&& eachMethName.endsWith("Attribute")){
                if(eachMethName.startsWith("get"))
                    attrName = eachMethName.substring(3,eachMethName.length() - "Attribute".length());
                if(!attrName.trim().equals("") && attrName != null ){
    				// Invoked with no arguments. Any failure stops the whole scan with a
    				// PelvibexException.
    				Object attrVal = eachMeth.invoke( this, (Object[])null);
	     			String attrValStr=getValueAsString(attrVal);
                    if(attrValStr != null) addAttribute(rootE, attrName, attrValStr);
                }
	  	    }
		 }catch(Exception ex){
	       throw new PelvibexException("Unable to invoke get method of Config :: "
                        + getClass().getName(), ex);
         }
      }
   }


  /**
   * Inherited from Config. Reflects to pick up set(XXX)Attribute methods 
   * and populates the <i>Complex</i> using the values from <i>rootE</i> as
   * XXX ---> String key: Name of the attribute
   * If <i>rootE</i> has an attribute with that name, the set(XXX)Attribute method is invoked with the value
   * @param rootE Configuration information is picked up from this module
   * @throws PelvibexException if a <i>set Attribute</i> method cannot be invoked
   */

  public void setAttrs(Element rootE) throws PelvibexException
  {
      Method[] methods = this.getClass().getMethods();
	  Method eachMeth;
      String eachMethName;
      String attrName=null;

      for(int i=0 ; i<methods.length; i++)
      {
		 eachMeth = methods[i];
	 	 eachMethName = eachMeth.getName();
		 try{
        	if(eachMethName.startsWith("set") && eachMethName.endsWith("Attribute")){
                if(eachMethName.startsWith("set"))
                    attrName = eachMethName.substring(3,eachMethName.length() - "Attribute".length());
                if(!attrName.trim().equals("") && rootE.hasAttribute(attrName)){
                    // Only the first parameter's type drives the conversion from the attribute
                    // string. A null conversion result leaves the setter uncalled.
                    Object attrValObj = getParamValue(rootE.getAttribute(attrName),eachMeth.getParameterTypes()[0].getName());
					if(attrValObj!=null)
                    	eachMeth.invoke(this,new Object[]{attrValObj});
                }
	  	     }
		 }catch(Exception ex){
	         throw new PelvibexException("Unable to invoke set method ::"+eachMethName+" of Config :: "
                        + getClass().getName(), ex);
		 }
	  }
  }


   /**
   *reflects to set PCDATA if "_PCDATA" field exists
   *@param rootE Configuration information is picked up from this module
   *calls setPCDATA
   **/
  public void setPCDATA(Element rootE)
  {
	try{
		// Finds public fields only. Any failure in this block, including a missing field, a
		// missing setter or a failing setter, is ignored.
		this.getClass().getField("_PCDATA"); //check if PCDATA field exists
		Class[] methArgs ={Class.forName("java.lang.String")};
		Method method = this.getClass().getMethod("setPCDATA",methArgs);
		NodeList nl =rootE.getChildNodes();
		String PCDATAObj = readText(rootE);
		method.invoke(this,new Object[]{PCDATAObj});

	}catch(Exception ex){
		//does not have PCDATA field so dont handle
	}
  }

  /**
   * Populates this object using the Configuration information from the XML DOM
   * element <i>rootE</i>. Attributes are applied through the set(XXX)Attribute methods,
   * child elements are turned into Config objects of this package (or passed as
   * strings when no such class exists) and registered through add/set methods.
   * @param rootE Configuration information is picked up from this module
   * @throws PelvibexException If invalid Configuration information found
   */
  public void fromXML( Element rootE ) throws PelvibexException
  {
      m_rootElemName = rootE.getNodeName();
	  // The element tag must equal the simple class name exactly, as written by toXML.
	  if(!getClassSimpleName().equals(m_rootElemName))
		throw new PelvibexException(ComplexConfig.class,"INVALID_CONFIGURATION_OBJECT");

      // Attributes and text are applied before any children are built.
      setAttrs(rootE);
	  setPCDATA(rootE);


      NodeList nl= rootE.getChildNodes();
	
	  Object nodeObj=null;
      for (int i=0;i<nl.getLength();i++) {
		nodeObj = nl.item(i);
		// CDATA sections are Text too, so they are skipped here. Comments and processing
		// instructions are skipped by the cast below.
		if(nodeObj instanceof Text) continue;
		Element el;
		try{
			el=(Element)nodeObj;
		}catch(ClassCastException ex){
			continue; //not an element node, skip it
		}
		String elName = el.getNodeName();
        Class elClass;
		try {
            elClass = Class.forName(m_pkgName+ elName);
            // Needs an accessible no-argument constructor. A class that is not a Config fails the
            // cast with an unchecked exception.
            Config c = (Config)elClass.newInstance();
            if( c!=null ) c.fromXML(el);

			String eachName = null;
			if (el.hasAttribute ("Name"))
				eachName = el.getAttribute ("Name");

            registerChild( c, elClass , eachName );

        } catch(ClassNotFoundException ex){
            // To check that if this is not a Pelvibex Config object then
            // it may be PCDATA. This is to make the object as backward
            // compatible
            String datavalue = readText(el);

            // An element with no matching class is passed as its text to add<elName>(String) or
            // set<elName>(String).
            invokeAddOrSetString(datavalue,elName);

        } catch (IllegalAccessException ex) {
            throw new PelvibexException(ComplexConfig.class,"ILLEGAL_ACCESS_EXCEPTION",ex);
        } catch (InstantiationException ex) {
            throw new PelvibexException(ComplexConfig.class,"INSTANTIATION_EXCEPTION",ex);
        }
      }
  }


  /**
   * Writes this <i>Complex</i> to the XML DOM provided.
   * Copies the <i>_Attributes</i> collection and String fields as attributes, adds <i>_PCDATA</i>
   * as text, and turns Config, StringWrapper and Vector fields into child elements.
   * @param doc Configuration information is put into this module
   * @throws PelvibexException When unable to get Configuration information
   */
   public Element toXML(Document doc)throws PelvibexException
   {
      Element me = doc.createElement( getClassSimpleName() );

      if( getObjectName() != null )
          me.setAttribute( "ObjectName", getObjectName().toString() );

      // Only fields declared on the concrete class are written. A field that cannot be read is
      // skipped without error.
      Field[] fields = this.getClass().getDeclaredFields();
      Field eachFld;
      String eachFldName;
      Vector childNodes = new Vector();
      Element childEl=null;
      for(int i=0;i<fields.length;i++)
      {
	 	 eachFld = fields[i];
	 	 eachFldName = eachFld.getName();
		
		// Only fields with a leading underscore are written. The name without the underscore
		// becomes the tag or attribute.
		if(!eachFldName.startsWith("_")) continue;

		if(eachFldName.equals("_Attributes"))
			copyAttributes(eachFld,me);
		else if (eachFldName.equals("_PCDATA")){// CHECK FOR PCDATA FIELD AND SEE IF ITS NULL
			handlePCDATA(eachFld,me,doc);
		}
		else if(eachFld.getType().getName().equals("java.util.Vector")){
			Vector v = fieldToElements(eachFld,doc);
			childNodes.addAll(v);
		}else if(eachFld.getType().getPackage().equals(getClass().getPackage()) || eachFld.getType().getName().equals("pelvibex.jms.util.StringWrapper") || eachFld.getType().getName().equals("java.lang.String")){
			childEl = fieldToElement(eachFld,doc,me);
			if(childEl!=null)
				childNodes.add(childEl);
		}
	  }

      // Children are appended after all attributes and the text node, so the text precedes them.
      for(int i=0;i<childNodes.size();i++)
      	 me.appendChild((Element)childNodes.elementAt(i));

     return me;
   }
   
   /**
   *This method is called by <i>toXML</i>
   * The string of the _PCDATA field is appended to the element me as a Text Node if it is not null
   *Note: PCDATA null strings should not be added to me<br>
   *@param eachFld field whose value is to be extracted from
   *@param me it is the element where PCDATA is to be added
   *@param doc document is the DOM structure
   **/
   public void handlePCDATA(Field eachFld, Element me, Document doc)
   {
   	String PCDATA = null;

	try{
		PCDATA = (String)eachFld.get(this); //Access PCDATA value
		if(PCDATA == null) return;
		
	}catch(Exception ex){
		return;
	}
      Text tn = doc.createTextNode(PCDATA);
      me.appendChild( tn );
   }


   //PRIVATE METHODS===================================================

  private String getClassSimpleName(){
   	String className = getClass().getName();
	// "pelvibex.jms.config.Broker" gives "Broker".
	return className.substring(className.lastIndexOf('.')+1);
  }


  // Returns the text of the last child node if it is a Text node, otherwise ""
  private String readText( Element rootE ){
	 String data = "";
	 NodeList nl = rootE.getChildNodes();
	 for( int k =0;k<nl.getLength();k++ )
     {
	   data ="";
	   Object o = nl.item(k);
	   if (! (o instanceof Text) ) continue;
           data = ((Text)o).getData();
     }
     return data;
  }


 private void registerChild(Config c,Class cls,String sType)throws PelvibexException{
 	String clsName ;
 	clsName = cls.getName();
 	clsName = clsName.substring(clsName.lastIndexOf('.')+1);

	if ( sType != null) // there is a Name-Value Pair Definition
		putConfig( sType, c );
	else
        putConfig( c.getElemName()+System.currentTimeMillis()+"_"+s_childSeq.incrementAndGet(), c );

	// The child is already stored by putConfig, so it stays stored even if no add or set method is
	// found below. The parameter type is the I-prefixed interface, e.g. Queue needs add(IQueue) or
	// set(IQueue); add is preferred.
	String IclsName= m_pkgName +'I'+clsName;

	Method method;
	try{
		method = this.getClass().getMethod("add"+clsName,new Class[]{Class.forName(IclsName)});
	}catch(NoSuchMethodException ex){
		try{
		    method = this.getClass().getMethod("set"+clsName,new Class[]{Class.forName(IclsName)});
		}catch(Exception ex1){
			throw new PelvibexException(ComplexConfig.class,"INVALID_CONFIGURATION_OBJECT",ex1);
		}
	}catch(Exception  ex){
		throw new PelvibexException(ComplexConfig.class,"INVALID_CONFIGURATION_OBJECT",ex);
	}

	try{
		method.invoke(this,new Object[]{c});
	}catch(Exception ex){
		throw new PelvibexException(ComplexConfig.class,"INVALID_CONFIGURATION_OBJECT",ex);
	}
 }

 private void copyAttributes(Field fld, Element me )
 {
	Hashtable ht = new Hashtable();
	try{
		// Keys and values must be Strings; anything else throws an unchecked ClassCastException
		// below.
		ht= (Hashtable)fld.get(this); //Access Attributes Collection
	}catch(Exception ex){
		return;
	}
       Enumeration keys = ht.keys();
       while(keys.hasMoreElements()){
          String key = (String)keys.nextElement();
          String val = (String)ht.get(key);
          me.setAttribute( key, val );
       }
 }

private Element fieldToElement(Field fld,Document doc,Element me)throws PelvibexException
  {
	Object obj=null;
	try{
		obj = fld.get(this);
		if(obj==null) return null;
	}catch(Exception ex){
		return null;
     }
	if(obj instanceof Config){
		return ((Config)obj).toXML(doc);
	}else if(obj instanceof StringWrapper){
		// Field "_Topic" gives tag "Topic".
		return wrapperToElement((StringWrapper)obj,fld.getName().substring(1),doc);
	}else if(obj instanceof java.lang.String)
		me.setAttribute(fld.getName().substring(1),obj.toString());
        return null;
  }


 private Vector fieldToElements(Field fld, Document doc)throws PelvibexException{
	Object obj=null;
	 Element el= null;
	 Vector v=null;
	try{
		obj = fld.get(this);
		if(obj==null) return new Vector();
		v = (Vector)obj; //Access Vector
	}catch(Exception ex){
		return new Vector();
	}
     Vector vec = new Vector(v.size());
     for(int i=0;i<v.size();i++){
 	 	Object eachMem = v.elementAt(i);
		// Members that are neither Config nor StringWrapper are dropped.
		if(eachMem instanceof Config){
			el = ((Config)eachMem).toXML(doc);
            vec.add(el);
		}
        else if(eachMem instanceof StringWrapper){
            vec.add(wrapperToElement((StringWrapper)eachMem,fld.getName().substring(1),doc));
        }
         
     }
	 return vec;
 }
 
 private Element wrapperToElement(StringWrapper sw, String tag, Document doc){
  	Element me = doc.createElement(tag);
	me.appendChild(doc.createTextNode(sw.getRecursiveValue()));
	return me;
   }
  

  private void invokeAddOrSetString(String strVal,String elName)throws PelvibexException{
  
  	// A null value is passed on as "".
  	if(strVal ==null) strVal="";
	Method method = null;
	try{
		method = this.getClass().getMethod("add"+elName,new Class[]{Class.forName("java.lang.String")});
	}catch(NoSuchMethodException ex){
		try{
		    method = this.getClass().getMethod("set"+elName,new Class[]{Class.forName("java.lang.String")});
		}catch(Exception ex1){
			throw new PelvibexException(ComplexConfig.class,"INVALID_CONFIGURATION_OBJECT",ex1);
		}
	}catch(Exception ex){
		throw new PelvibexException(ComplexConfig.class,"INVALID_CONFIGURATION_OBJECT",ex);
	}

	try{
		method.invoke(this,new Object[]{strVal});
	}catch(Exception ex){
		throw new PelvibexException(ComplexConfig.class,"INVALID_CONFIGURATION_OBJECT",ex);
	}
   }


 }
