/*
 * Stand-in for the outside expansion library's ExpansionUnit, which can't be had here: one word of
 * what is said, with the ID that names its audio file.
 */
package oracle.i18n.text.expansion;

public class ExpansionUnit
{
  private String unitID;
  private String unit;
  private boolean ignorable;

  ExpansionUnit(String unitID, String unit, boolean ignorable)
  {
    this.unitID = unitID;
    this.unit = unit;
    this.ignorable = ignorable;
  }

  public String getUnitID()
  {
    return unitID;
  }

  public String getUnit()
  {
    return unit;
  }

  public boolean isIgnorable()
  {
    return ignorable;
  }
}
