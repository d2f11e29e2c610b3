/*
 * Carries a network message as a type, an author and an arbitrary payload object, and turns Base64
 * text back into such objects. readObject decodes the text, optionally gunzips it, and
 * deserializes through a filter that checks each class it meets against isReadable. readableLoader
 * applies the same check when classes are loaded. Any failure while reading yields null rather
 * than an exception.
 */
package gub.net;

import gub.GUBProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

public class GUBNetMessage implements GUBProperties,Serializable
{
     static final long serialVersionUID = 5473787390237819389L;

     public static final String FIRE_EVENT = "FIRE_EVENT"; 

     String type;
     String author;
     Object obj;

     public GUBNetMessage()
     {
	  // Ends up with empty strings for both author and type, and a null payload.
	  this("",null);
     }

     public GUBNetMessage(String type,Object obj)
     {
	  this("",type,obj);
     }

     public GUBNetMessage(String author,String type,Object obj)
     {
	  this.type = type;
	  this.author = author;
	  this.obj = obj;
     }

     public String getType()
     {
	  return type;
     }
     
     void setType(String s)
     {
	  type = s;
     }
	
     public String getAuthor()
     {
	  return author;
     }

     public void setAuthor(String o)
     {
	  author = o;
     }

     public Object getObject()
     {
	  return obj;
     }

     public void setObject(Object m)
     {
	  obj = m;
     }

     /**
      * Whether a class may be read from what another player sent: the program's own classes and
      * those of java.lang, java.util and java.awt.
      */
     public static boolean isReadable(String className)
     {
	  // matches must cover the whole name: gub.net.X and any deeper gub or pd name pass, and
	  // java.util.HashMap passes, but java.util.concurrent.Foo fails because the last part may
	  // hold no dot.
	  return className.matches("(gub|pd)\\..+|java\\.(lang|util|awt)\\.[^.]+");
     }

     /**
      * The object StreamUtil.streamObjectToString wrote, or null when the text holds none or holds
      * a class that isReadable refuses.
      */
     public static Object readObject(String text, boolean compressed)
     {
	  try
	  {
	       InputStream in = new ByteArrayInputStream(Base64.decode(text));
	       if (compressed)
		    in = new GZIPInputStream(in);
	       ObjectInputStream objIn = StreamUtil.createObjInpStream(in);
	       // Arrays are unwrapped to their element class, so String[][] is judged as
	       // java.lang.String. Primitive elements and checks with no class come back UNDECIDED,
	       // which leaves the decision to other checks. REJECTED makes readObject throw, so the
	       // catch below returns null.
	       objIn.setObjectInputFilter(info -> {
		    Class c = info.serialClass();
		    while (c != null && c.isArray())
			 c = c.getComponentType();
		    return c == null || c.isPrimitive() || isReadable(c.getName())
			 ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED;
	       });
	       return objIn.readObject();
	  }
	  catch (Exception e)
	  {
	       e.printStackTrace();
	       return null;
	  }
     }

     /**
      * A class loader that loads through parent only the classes isReadable allows.
      */
     public static ClassLoader readableLoader(ClassLoader parent)
     {
	  return new ClassLoader(parent)
	  {
	       protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	       {
		    if (!isReadable(name))
			 throw new ClassNotFoundException(name);
		    return super.loadClass(name, resolve);
	       }
	  };
     }

     public String toString()
     {
	  return "Class = "+getClass().getName()+ " Type = "+type+" Author = "+author+" obj = "+obj;
     }
}
