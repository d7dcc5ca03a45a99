/*
 * Stand-in for the outside expansion library's DateTimeInfoImpl, which can't be had here: a
 * TypeInfo whose format is a format id (10001 to 10019) or a component id (1 to 9) of
 * oracle.i18n.pxml.Type.
 */
package oracle.i18n.text.expansion;

public class DateTimeInfoImpl extends TypeInfoImpl
{
  private int format;

  public DateTimeInfoImpl(int typeID, int variant, int format)
  {
    super(typeID, variant);
    this.format = format;
  }

  int getFormat()
  {
    return format;
  }
}
