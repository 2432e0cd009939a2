/*
 * Parses one comma-separated sentence that ends in a "*XX" hex checksum into a latitude and
 * longitude. The constructor runs parse at once. The fix is valid only if the checksum matches,
 * there are at least six fields, the third field is an integer, and the third- and
 * second-from-last fields parse as doubles.
 */
package app.location;

import java.util.List;

public class LocationFix implements LocationConfig
{
  public boolean parsed = false;
  public double latitude = 0.0D;
  public double longitude = 0.0D;
  public String sentence = "";
  public boolean valid;

  /**
   * Only sentence is used; items, tag and extra are ignored.
   */
  public LocationFix(List items, String tag, String extra, String sentence)
  {
    this.valid = false;
    this.sentence = sentence;
    parse();
  }

  private void parse()
  {
    if (!verifyChecksum(this.sentence))
      return;
    // Drop the trailing "*XX" checksum before splitting the fields
    String body = this.sentence.substring(0, this.sentence.length() - 3);
    int i = 0;
    for (int k = 0; k < body.length(); k++)
      if (body.charAt(k) == ',')
        i++;
    // A limit of the comma count plus one keeps trailing empty fields, so "a,b,," gives four parts
    // instead of two.
    String[] parts = body.split(",", i + 1);
    if (parts.length < 6)
      return;
    // The last field must be non-empty, but only the two fields before it are read as coordinates.
    if (!(parts[2].equals("")) && !(parts[(parts.length - 3)].equals("")) && !(parts[(parts.length - 2)].equals("")) && !(parts[(parts.length - 1)].equals("")))
    {
      // A field that is not a number leaves the fix invalid
      try
      {
        Integer.valueOf(parts[2]).intValue();
        this.latitude = Double.valueOf(parts[(parts.length - 3)]);
        this.longitude = Double.valueOf(parts[(parts.length - 2)]);
      }
      catch (NumberFormatException e)
      {
        return;
      }
      this.parsed = true;
    }
    this.valid = this.parsed;
  }

  // XOR of the characters between the leading marker and the "*" separator,
  // compared with the two trailing hex digits
  private boolean verifyChecksum(String text)
  {
    boolean matches = false;
    if (text != null && text.length() > 8)
    {
      int i = 0;
      for (int j = 1; j < text.length() - 3; j++)
        i ^= text.charAt(j);
      String str = Integer.toHexString(i);
      // Pads a single hex digit, so an XOR of 0x5 compares as "05"; the comparison ignores case.
      if (str.length() < 2)
        str = "0" + str;
      if (str.equalsIgnoreCase(text.substring(text.length() - 2, text.length())))
        matches = true;
    }
    return matches;
  }

  public double getLongitude()
  {
    return this.longitude;
  }

  public boolean isValid()
  {
    return this.valid;
  }

  public double getLatitude() {
    return this.latitude;
  }
}
