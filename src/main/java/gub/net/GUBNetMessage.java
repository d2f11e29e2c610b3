/*
 * Serializable message that carries a type string, an author and an arbitrary payload object;
 * writing the message requires the payload to be serializable as well.
 */
package gub.net;

import gub.GUBProperties;

import java.io.Serializable;

public class GUBNetMessage implements GUBProperties,Serializable
{
     static final long serialVersionUID = 5473787390237819389L;

     public static final String FIRE_EVENT = "FIRE_EVENT"; 

     String type;
     String author;
     Object obj;

     public GUBNetMessage()
     {
	  // The no-argument form passes an empty type and a null payload, and the two-argument
	  // constructor it calls makes the author empty as well.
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
     
     /**
      * Package-private, so only classes in gub.net can change the type after construction.
      */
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

     public String toString()
     {
	  return "Class = "+getClass().getName()+ " Type = "+type+" Author = "+author+" obj = "+obj;
     }
}
