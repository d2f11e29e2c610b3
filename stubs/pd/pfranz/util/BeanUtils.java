// Stand-in for the outside library class pd.pfranz.util.BeanUtils, written from its one caller.
package pd.pfranz.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the fields of one object into another by reflection.
 */
public class BeanUtils
{
    /**
     * Copies every non-static field that src and dst both have (declared in src's class or a
     * superclass that dst also extends) from src into dst.
     */
    public static void copyBeanFields(Object src, Object dst) throws IllegalAccessException
    {
        for(Class c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            if(!c.isInstance(dst))
                continue;
            Field[] fields = c.getDeclaredFields();
            for(int i = 0; i < fields.length; i++)
            {
                if(Modifier.isStatic(fields[i].getModifiers()) || Modifier.isFinal(fields[i].getModifiers()))
                    continue;
                fields[i].setAccessible(true);
                fields[i].set(dst, fields[i].get(src));
            }
        }
    }
}
