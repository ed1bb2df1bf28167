/*
 * Checks that parseIntList splits on the given separator, keeping signs and multi-digit numbers,
 * and that an empty part throws.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NumberListParserTest
{
  @Test
  public void parsesALevelLineWithoutGrouping()
  {
    assertEquals(Arrays.asList(1, 1234, -3), NumberListParser.parseIntList("1,1234,-3", ','));
  }

  @Test(expected = RuntimeException.class)
  public void anEmptyPartAbortsTheList()
  {
    NumberListParser.parseIntList("1,,2", ',');
  }
}
