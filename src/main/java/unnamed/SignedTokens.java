/*
 * Turns a text into an encoded token. The text, a bar and a local timestamp are XORed character by
 * character with a repeating key, and each result is written as two hex digits. The hex text is
 * then Base64-encoded; buildSignedToken is the public entry and the other methods are its helpers.
 */
package unnamed;

import java.util.Calendar;

public final class SignedTokens
  {

    /**
     * Standard Base64 with padding; the output holds four bytes per started group of three input
     * bytes, so 5 input bytes give 8.
     */
    private static byte[] base64Encode(byte[] unencoded)
    {
        byte[] a, b;

        int u, v, w;

        a = new byte[(unencoded.length / 3 * 4) + (unencoded.length % 3 > 0 ? 4 : 0)];

        b = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

        u = 0;

        v = 0;

        try
        {
              while (u < unencoded.length)
          {
                  w = (unencoded[u++] << 16) & 0x00FF0000;

                  if (u < unencoded.length)
            {
                      w = w | ((unencoded[u++] << 8) & 0x0000FF00);
                }

                  if (u < unencoded.length)
            {
                    w = w | (unencoded[u++] & 0x000000FF);
                }

                  // In a short last group the missing bytes stay zero, so the trailing characters
                  // come out as the first alphabet letter and are overwritten by padding below.
                  a[v] = b[(w >>> 18) & 0x3F];

                  a[v + 1] = b[(w >>> 12) & 0x3F];

                  a[v + 2] = b[(w >>> 6) & 0x3F];

                  a[v + 3] = b[(w & 0x3F)];

                  v = v + 4;
            }
          } catch(RuntimeException e) { throw e; }

          if (unencoded.length % 3 == 1)
      {
              // 61 is the ASCII code of '=': one leftover byte needs two pad characters, and two
              // leftover bytes need one.
              a[a.length - 2] = 61;

              a[a.length - 1] = 61;
        }

          else if (unencoded.length % 3 == 2)
      {
              a[a.length - 1] = 61;
        }

        return a;
    }

    /**
     * Cycles c through key indices 0 to key.length() - 1, so the key repeats over the text; the
     * key must be non-empty, since charAt(0) would throw otherwise.
     */
    private static String xorEncodeHex(String key, String cleartext)
    {
        String r;

        int b = key.length() - 1;

        int c = -1;

        StringBuffer xorciphertext = new StringBuffer();

        for (int i = 0; i < cleartext.length(); i++)
      {
            char letter = cleartext.charAt(i);

            if (c < b)
              {
                c++;
              }

              else
              {
                c = 0;
              }

            char k = key.charAt(c);

            int s = (letter ^ k);

            // Prefixing "00" and keeping the last two digits pads to two hex digits and keeps only
            // the low byte: 'A' ^ 'B' is 3, giving "003" and then "03".
            String s2 = "00" + Integer.toHexString(s);

      xorciphertext.append(s2.substring(s2.length() - 2));
        }

        r = xorciphertext.toString();

        return r;
    }

    public static final String buildSignedToken(String cleartext, String key)
    {
    // Calendar fields 1, 2, 5, 11, 12 and 13 are year, zero-based month, day of month, hour of
    // day, minute and second, so the suffix reads yyyyMMddHHmmss in the default time zone.
    Calendar currentTime = Calendar.getInstance();

    int year = currentTime.get(1);

    StringBuffer code = new StringBuffer();

        code.append(cleartext);

        code.append('|');

        code.append(year);

        code.append(SignedTokens.monthCode(currentTime.get(2)));

        code.append(SignedTokens.padLeft(currentTime.get(5), 2));

        code.append(SignedTokens.padLeft(currentTime.get(11), 2));

        code.append(SignedTokens.padLeft(currentTime.get(12), 2));

        code.append(SignedTokens.padLeft(currentTime.get(13), 2));

        String r = xorEncodeHex(key, code.toString());

        return new String(base64Encode(r.getBytes()));
    }

    /**
     * Maps Calendar's zero-based month to a two-digit one-based month, so 0 gives "01" and 11
     * gives "12"; any other value yields "".
     */
    private static final String monthCode(int month)
    {
      String result = "";

        switch (month)
    {
            case 0:

                result = "01";

                break;

            case 1:

                result = "02";

                break;

            case 2:

                result = "03";

                break;

            case 3:

                result = "04";

                break;

            case 4:

                result = "05";

                break;

            case 5:

                result = "06";

                break;

            case 6:

                result = "07";

                break;

            case 7:

                result = "08";

                break;

            case 8:

                result = "09";

                break;

            case 9:

                result = "10";

                break;

            case 10:

                result = "11";

                break;

            case 11:

                result = "12";
          }

        return result;
      }

    /**
     * Prefixes zeros until the text reaches noZeros characters: 7 with 2 gives "07", while a
     * longer value such as 123 is left as it is.
     */
    private static final String padLeft(int value, int noZeros)
    {
      String result = String.valueOf(value);

        while (result.length() < noZeros)
        {
            result = "0" + result;
          }

        return result;
    }
}
