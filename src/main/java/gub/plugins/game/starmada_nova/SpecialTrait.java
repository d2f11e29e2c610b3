/*
 * Converts ship traits between their text form and SpecialTrait objects: processTraits splits a
 * comma-separated list and parses each part with the string constructor, and createTraitsString
 * joins traits back with ", " through toString. A count of -1 marks a trait without one, so text
 * keeps its shape on a round trip; "Fighters(6), Cloak" parses to counts 6 and -1 and prints the
 * same.
 */
package gub.plugins.game.starmada_nova;

import java.util.Vector;

/**
 * A ship trait, e.g. "Armor Plating", or one with a count such as "Fighters(6)". Lists of
 * traits are kept as text, the traits joined by ", ".
 */
public class SpecialTrait
{
    String trait;
    int numOf;

    /**
     * A numOf below 0 means the trait has no count.
     */
    public SpecialTrait(String trait, int numOf)
    {
        this.trait = trait;
        this.numOf = numOf;
    }

    /**
     * Reads "name" or "name(n)".
     */
    public SpecialTrait(String str)
    {
        str = str.trim();
        numOf = -1;
        // lastIndexOf takes the final parenthesis, so "Launcher(A)(3)" gets count 3 and the name
        // "Launcher(A)"; open > 0 keeps a bare "(5)" whole as the name, with no count.
        int open = str.lastIndexOf('(');
        if (open > 0 && str.endsWith(")"))
        {
            try
            {
                numOf = Integer.parseInt(str.substring(open + 1, str.length() - 1).trim());
                // The name is cut only after the count parsed, so on "Shields(x)" the catch leaves
                // the whole string as the name with count -1.
                str = str.substring(0, open).trim();
            }
            catch (NumberFormatException e)
            {
                numOf = -1;
            }
        }
        trait = str;
    }

    public String getTrait()
    {
        return trait;
    }

    public int getNumOf()
    {
        return numOf;
    }

    public String toString()
    {
        if (numOf < 0)
            return trait;
        return trait + "(" + numOf + ")";
    }

    public static String createTraitsString(SpecialTrait[] traits)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; traits != null && i < traits.length; i++)
        {
            if (i > 0)
                buf.append(", ");
            buf.append(traits[i].toString());
        }
        return buf.toString();
    }

    /**
     * A null or blank string gives no traits.
     */
    public static SpecialTrait[] processTraits(String str)
    {
        Vector vec = new Vector();
        if (str != null)
        {
            String[] parts = str.split(",");
            for (int i = 0; i < parts.length; i++)
            {
                // Blank parts from ",," or a trailing comma are dropped, so "A, ,B" yields two
                // traits.
                if (parts[i].trim().length() > 0)
                    vec.addElement(new SpecialTrait(parts[i]));
            }
        }
        SpecialTrait[] traits = new SpecialTrait[vec.size()];
        vec.copyInto(traits);
        return traits;
    }
}
