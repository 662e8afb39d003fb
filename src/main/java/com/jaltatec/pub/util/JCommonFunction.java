/*
 * Turns a user id and a plain password into a 20-character code by mixing them with the built-in
 * keys lsnh and bjlf. makeCNPCDarkPass sums password and user, XORs the result with lsnh, builds a
 * key from stretched and bit-reversed halves, then maps each pair of key chars to one char. Every
 * helper passes its chars through gfUCharTo256, which keeps them below 256 and drops zero chars.
 */
package com.jaltatec.pub.util;

/**
 * The user password encoding ("dark pass") stored in BSUSER.F_PASS.
 */
public class JCommonFunction {

   /**
    * Width each key part is stretched to; it is also added to small vk values.
    */
   private static final int viLen = 30;

          //''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''
          //'名称:    MakeCNPCDarkPass
          //'参数1:   用户ID
          //'参数2:   用户明码
          //'返回值:  用户暗码密码
          //'功能:    将用户密码加密
          //''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''
          private static final char[] lsnh = {'P','L','A','C','E','H','O','L','D','1'};
          private static final char[] bjlf = {'P','L','A','C','E','H','O','2'};

          public static String makeCNPCDarkPass(String psUser, String psPass)throws Exception {

            StringBuffer vsRet= new StringBuffer();
            String vsKey ;
            int i;
            int viChar1;
            int vk;
            // Chars are summed pairwise mod 256 and the longer string's tail is kept: "ab" with
            // "xyz" gives 217, 219, then 'z'. A null argument throws NullPointerException.
            psPass = gfStrAddStr(psPass, psUser);
            psPass = gfXorStr(psPass, new String(lsnh));
            // For 7 chars the first 3 and the last 3 are taken and the middle one is skipped; each
            // half is stretched to 30, so vsKey is 60 long.
            vsKey = gfFillString(psPass.substring(0, psPass.length()/2), viLen)+ gfFillString(psPass.substring(psPass.length() - psPass.length() / 2), viLen);
            // Adds the first 30 chars to the order- and bit-reversed last 30.
            vsKey = gfStrAddStr(vsKey.substring(0, viLen), gfReverseStrbybit(vsKey.substring(viLen), 0));
            vsKey = gfStrAddStr(vsKey, gfFillString(gfXorStr(psPass, new String(bjlf)), viLen));

            // High nibbles of each pair form vk: 'A'(65) and 'B'(66) give 64+4=68, then
            // 0+6+15+10=31, below 32, so 61. An odd last char pairs with 0.
            for (i = 0; i < vsKey.length(); i = i + 2) {
               viChar1 = 0;
               if (i+1 < vsKey.length()) viChar1 = vsKey.charAt(i+1);
               vk = vsKey.charAt(i) / 16 * 16 + viChar1 / 16;
               vk = vk % 17 + vk % 31 + vk % 53 + vk % 29;
               if ((vk < 32) ) vk = vk + viLen;
               // Replaces 34 (double quote) and 39 (apostrophe) with 33 and 38; every output char
               // lies between 30 and 126.
               if (vk == 34) vk = vk - 1;
               if (vk == 39) vk = vk - 1;
               vsRet.append(gfUCharTo256((char) vk));
            }

            // Low nibbles this time: 'A' and 'B' give 16+2=18, then 18+18+18+5=59.
            for (i = 0; i< vsKey.length(); i=i+2) {
               viChar1 = 0;
               if (i+1 < vsKey.length()) viChar1 = (int)(vsKey.charAt(i+1));
               vk = (int) (vsKey.charAt(i)) % 16 * 16 + viChar1 % 16;
               vk = vk % 19 + vk % 39 + vk % 59 + vk % 13;
               if ((vk < 32) ) vk = vk + viLen;
               if (vk == 34) vk = vk - 1;
               if (vk == 39) vk = vk - 1;
               vsRet.append(gfUCharTo256((char) vk));
            }

           vsKey = vsRet.toString();
           // With a 30-char key each loop adds 15 chars, so this is the last 5 of the first loop
           // and all 15 of the second. Fewer than 20 chars throws StringIndexOutOfBoundsException.
           return vsKey.substring(vsKey.length() - 20);
          }

          private static String gfStrAddStr(String psStr1, String psStr2)
          {
             int vi;
             StringBuffer vsRet= new StringBuffer();
             String vsStr1;
             String vsStr2;
             if (psStr1.length() > psStr2.length())
             {
                vsStr1 = psStr2;
                vsStr2 = psStr1;
             }
             else
             {
                vsStr1 = psStr1;
                vsStr2 = psStr2;
             }
             for (vi = 0 ; vi < vsStr1.length(); vi++)
             {
                vsRet.append(gfUCharTo256((char) (vsStr1.charAt(vi) + vsStr2.charAt(vi))));
             }
             vsRet.append(vsStr2.substring(vsStr1.length()));
             return vsRet.toString();
          }

          private static String gfXorStr(String psStr1, String psStr2)
          {
             int vi;
             int vj;
             int vk;
             StringBuffer  vsRet= new StringBuffer();
             if (psStr1.length() > psStr2.length())
                psStr2 = gfFillString(psStr2, psStr1.length());
             else
                psStr1 = gfFillString(psStr1, psStr2.length());

             for  (vi = 0 ; vi < psStr1.length(); vi++)
             {
                vk = 0;
                for (vj = 0 ; vj < 8 ; vj++)
                {
                   // Bit vj of both chars is XORed and shifted in first, so bit 0 ends up highest:
                   // chars 1 and 0 give 128. Only the low 8 bits count.
                   vk = vk * 2 + ((int) (psStr1.charAt(vi) / Math.pow(2, vj)) % 2 + (int) (psStr2.charAt(vi) / Math.pow(2, vj)) % 2) % 2;
                }
                vsRet.append(gfUCharTo256((char) vk));
             }
             return vsRet.toString();
          }

          /**
           * Repeats psStr and cuts it to exactly length: ("abc", 7) gives vcount 2, then
           * "abcabcabc", then "abcabca". An empty psStr divides by zero.
           */
          private static String gfFillString(String psStr, int length)
          {
             int vi;
             int vcount;
             if (psStr.length() < length)
             {
                StringBuffer vsRet = new StringBuffer(psStr);
                vcount = (length - 1) / psStr.length();
                for (vi = 0 ; vi < vcount; vi++)
                {
                   vsRet.append(psStr);
                }
                return vsRet.toString().substring(0, length);
             }
             else if (psStr.length() > length)
             {
                return psStr.substring(0, length);
             }
             else
             {
                return psStr;
             }
          }

          private static String gfUCharTo256(char vcChar)
          {
             // 300 becomes 44; a multiple of 256 gives "", so that char is dropped and the string
             // shortens.
             vcChar = (char)(vcChar % 256);
             return vcChar == 0 ? "" : String.valueOf(vcChar);
          }

          /**
           * Reverses the char order and the low 8 bits of each char, so 'a' (97) becomes 134; any
           * piMode other than 0 also inverts each bit.
           */
          private static String gfReverseStrbybit(String psStr, int piMode)
          {
            int vi;
            int vj;
            int vk;
            StringBuffer vsRet= new StringBuffer();
            for (vi = 0 ; vi < psStr.length(); vi++) {
                        vk = 0;
                        for  (vj = 0 ; vj< 8 ; vj++) {
                                   if (piMode == 0)
                                             vk = vk * 2 + (int) (psStr.charAt(vi) / Math.pow(2, vj)) % 2;
                                   else
                                             vk = vk * 2 + 1 - (int) (psStr.charAt(vi) / Math.pow(2, vj)) % 2;
                       }
                       vsRet.insert(0,gfUCharTo256((char) vk));
           }
           return vsRet.toString();
          }
}
