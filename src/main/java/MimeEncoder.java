/**
 * this object must encode/decode byte arrays into/from a 7-bit ascii
 * string according to the encoding info provided. The default is Base64
 *
 */

public class MimeEncoder
{
    public static final int NO_ENCODE    = 0;
    public static final int BASE64       = 1;
    public static final int QUOTED       = 2;

    /**
     * The index of a character in this string is its 6-bit value.
     */
    private static String  B64CharSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * encode the input binary data into a base64 string
     */
    public static String encodeB64(byte[] data)
    {
        int cr = 0x0d;
        int lf = 0x0a;
        byte[] tmp1 = new byte[1];
        byte[] tmp2 = new byte[2];
        byte[] tmp3 = new byte[3];
        String enc  = "";
        int l = 0;

        // Output size estimate. For 30 input bytes: 30*4/3 + 4 = 44, plus 44/70*2 (about 1.26),
        // giving 45.
        double i3 = data.length*4.0;
        i3 = i3 / 3.0;  // number of bytes -> double
        i3 = i3 + 4.0;  // round up & allow an extra group
        // allow a carriage return/line feed pair per 70 characters
        int real_len = (int) (i3 + i3 / 70.0 * 2.0);

        byte ob []  = new byte[real_len];
        int o  = 0;

        // "i += 2, i++" advances 3 bytes per group.
        for (int i = 0; i < data.length; i += 2, i++)
        {
            int j = 3;
            if ((i + j) > data.length) { j = data.length - i;  }
            // The scratch arrays are reused; each group overwrites every slot it uses.
            tmp1[0] = data[i]; tmp2[0] = data[i]; tmp3[0] = data[i];
            if (j == 1) { enc = encodeGroup(tmp1); }
            if (j == 2) { tmp2[1] = data[i+1]; enc = encodeGroup(tmp2); }
            if (j  > 2) { tmp3[2] = data[i+2]; tmp3[1] = data[i+1]; enc = encodeGroup(tmp3); }

            l += 4;
            ob[o] = (byte) enc.charAt(0);
            ob[o+1] = (byte) enc.charAt(1);
            ob[o+2] = (byte) enc.charAt(2);
            ob[o+3] = (byte) enc.charAt(3);
            o += 4;

            // l grows by 4 per group, so a CR LF follows every 76 characters (19 groups).
            if (l > 72) {ob[o] = (byte) cr; ob[o+1] = (byte) lf; o += 2; l = 0; }
        }

        String os = new String(ob,0,o);
        return(os);
    }



    /**
     * utility function to encode from 1 to 3 bytes into 4 characters.
     */
    private static String encodeGroup(byte ii[])
    {
        boolean e3 = true;
        boolean e2 = true;
        byte i1 = ii[0];
        byte i2 = 0;  if (ii.length > 1 ) {i2 = ii[1]; } else { e2= false; }
        byte i3 = 0;  if (ii.length > 2 ) {i3 = ii[2]; } else { e3= false; }

        // Bytes are sign-extended when shifted, so the masks keep only the bits that belong in
        // each 6-bit value.
        byte s0 = (byte) (((i1 >>>  2) & 0x3f));
        byte s1 = (byte)((((i1 << 4) & 0x3f) | ((i2 >>> 4) & 0x0f) ));
        byte s2 = (byte)((((i2 << 2) & 0x3f) | ((i3 >>> 6) & 0x03) ));
        byte s3 = (byte) (( i3 & 0x3f));
        char ch0 = B64CharSet.charAt((int) s0);
        char ch1 = B64CharSet.charAt((int) s1);
        char ch2 = B64CharSet.charAt((int) s2);
        char ch3 = B64CharSet.charAt((int) s3);
        // One input byte gives "xx==" and two give "xxx=".
        if (e2 == false) { ch2 = '='; ch3 = '='; }
        if (e3 == false) { ch3 = '='; }
        String res = ""+ch0+ch1+ch2+ch3;

        return(res);
    }


    /**
     * decodeB64 a Base64 string into a byte array
     */
    public static byte[] decodeB64(String data)
    {
        // Sized to the input length, an upper bound since 4 characters decode to at most 3 bytes.
        byte ob []  = new byte[data.length()];
        int  o  = 0;
        byte tmp[] = new byte[4];

        for (int i = 0; (i + 3) < data.length(); )
        {

            tmp[0] = (byte) '=';tmp[1] = (byte) '=';tmp[2] = (byte) '=';tmp[3] = (byte) '=';

            int j = 0;
            // Spaces, CR and LF are skipped and do not count toward the 4 characters of a group.
            while ((j < 4) && (i < data.length()))
            {
                tmp[j] = (byte) data.charAt(i);
                if ((tmp[j] != ' ') && (tmp[j] != '\r')
                && (tmp[j] != '\n')) { j++; }
                i++;
            }

            // A trailing incomplete group is dropped.
            if (j < 4) break;

            byte[] res = decodeGroup(tmp);
            for (int k = 0; k < res.length; k++) { ob[k+o] = (byte) res[k]; }
            o += res.length;

        }

        byte[] result = new byte[o];
        for (int j = 0; j < o; j++) { result[j] = (byte) ob[j]; }
        return(result);
    }


    /**
     * utility function to decode 4 bytes into 1,2, or 3 bytes based on
     * whether encoded had 1,2, or 3 bytes. This is based on the use
     * of the '=' as padding when encoding
     */
    private static byte[] decodeGroup(byte iii[])
    {
        byte[] tmp1 = new byte[1];
        byte[] tmp2 = new byte[2];
        byte[] tmp3 = new byte[3];

        char ch0 = (char) iii[0];
        char ch1 = (char) iii[1];
        char ch2 = (char) iii[2];
        char ch3 = (char) iii[3];
        byte s0 = 0;  byte s1 = 0; byte s2 = 0; byte s3 = 0;
        // "bc > 0" maps 'A' (index 0), '=' and any character not in the set all to 0.
        int bc = B64CharSet.indexOf(""+ch0);  if (bc > 0) s0 = (byte)  bc;
        bc =     B64CharSet.indexOf(""+ch1);  if (bc > 0) s1 = (byte)  bc;
        bc =     B64CharSet.indexOf(""+ch2);  if (bc > 0) s2 = (byte)  bc;
        bc =     B64CharSet.indexOf(""+ch3);  if (bc > 0) s3 = (byte)  bc;
        byte ii[];

        byte i0 = (byte) (((s0 << 2) & 0xff) | ((s1 >>> 4) & 0x03));
        byte i1 = (byte) (((s1 << 4) & 0xff) | ((s2 >>> 2) & 0x0f));
        byte i2 = (byte) (((s2 << 6) & 0xff) | (  s3       & 0x3f));

        tmp1[0] = i0;
        tmp2[0] = i0;  tmp2[1] = i1;
        tmp3[0] = i0;  tmp3[1] = i1; tmp3[2] = i2;
        ii = tmp3;
        // Checked in this order, so "==" yields 1 byte and a single "=" yields 2.
        if (ch3 == '=') ii= tmp2;
        if (ch2 == '=') ii= tmp1;

        return(ii);
    }



} // MimeEncoder class END
