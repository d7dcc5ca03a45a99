/*
 * Stand-in for the outside expansion library's TypeInfoImpl, which can't be had here.
 */
package oracle.i18n.text.expansion;

public class TypeInfoImpl implements TypeInfo
{
  private int typeID;
  private int variant;

  public TypeInfoImpl(int typeID, int variant)
  {
    this.typeID = typeID;
    this.variant = variant;
  }

  public int getTypeID()
  {
    return typeID;
  }

  public int getVariant()
  {
    return variant;
  }
}
