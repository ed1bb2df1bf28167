/*
 * Splits text on a single-character delimiter with AppUtils.split and parses each piece as a
 * US-locale integer, with grouping turned off.
 */
package app.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util2.AppUtils;

public class NumberListParser
{
  public static NumberFormat integerFormat;

  static
  {
    integerFormat = NumberFormat.getIntegerInstance(Locale.US);
    integerFormat.setGroupingUsed(false);
  }

  public static List<Integer> parseIntList(String list, char delimiter)
  {
    String[] parts = AppUtils.split(list, Character.toString(delimiter));

    List<Integer> ints = new ArrayList<Integer>();
    for (int i = 0; i < parts.length; i++)
    {
      try
      {
        // parse reads a leading number and ignores the rest, so "12x" yields 12 and "1,000" yields
        // 1. A piece with no leading digits throws, wrapped as a RuntimeException.
        ints.add(integerFormat.parse(parts[i]).intValue());
      }
      catch (ParseException e)
      {
        throw new RuntimeException(e);
      }
    }
    return ints;
  }
}
