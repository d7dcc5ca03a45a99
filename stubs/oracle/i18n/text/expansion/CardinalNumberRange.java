/*
 * Stand-in for the outside expansion library's CardinalNumberRange, which can't be had here: the
 * numbers, both ends included, whose units getExpansionUnits lists.
 */
package oracle.i18n.text.expansion;

public class CardinalNumberRange
{
  private long minimum;
  private long maximum;

  public CardinalNumberRange(long minimum, long maximum)
  {
    this.minimum = minimum;
    this.maximum = maximum;
  }

  long getMinimum()
  {
    return minimum;
  }

  long getMaximum()
  {
    return maximum;
  }
}
