/*
 * Value object for one rack load whose identity is its text: toString joins the non-blank parts,
 * and equals compares those strings. Two defs are therefore equal when their non-blank parts match
 * in order, even if blanks, nulls or spacing differ.
 */
package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

/**
 * One expendable: its container type ("Type-I", "ADD", "Plasma-S"), a variant (the drone speed
 * "M"/"F", or blank) and its packages (drone modules, or plasma kinds such as "Pseudo").
 */
public class ExpendableTypeDef
  implements Serializable
{
  static final long serialVersionUID = 3170448205734812263L;
  String containerType;
  String variant;
  Vector packages;

  /**
   * The empty choice.
   */
  public ExpendableTypeDef()
  {
  }

  public ExpendableTypeDef(String containerType, String variant, Vector packages)
  {
    this.containerType = containerType;
    this.variant = variant;
    this.packages = packages;
  }

  public String getContainerType()
  {
    return containerType;
  }

  public boolean isEmpty()
  {
    // A null container type, as the no-argument constructor leaves it, marks the empty choice.
    return containerType == null;
  }

  /**
   * The container, variant and packages separated by spaces, blank parts left out: "Type-I M x",
   * "ADD", "Plasma-S Pseudo". The empty def gives "".
   */
  public String toString()
  {
    StringBuilder str = new StringBuilder();
    append(str, containerType);
    append(str, variant);
    if (packages != null)
      for (int i=0; i<packages.size(); i++)
        append(str, String.valueOf(packages.elementAt(i)));
    return str.toString();
  }

  static void append(StringBuilder str, String part)
  {
    // Null or blank parts are skipped and the rest trimmed, e.g. ("Type-I", " ", ["x"]) gives
    // "Type-I x".
    if (part == null || part.trim().length() == 0)
      return;
    if (str.length() > 0)
      str.append(' ');
    str.append(part.trim());
  }

  public boolean equals(Object obj)
  {
    // Compares texts, so "ADD" with variant "" equals "ADD" with a null variant.
    return obj instanceof ExpendableTypeDef && obj.toString().equals(toString());
  }
}
