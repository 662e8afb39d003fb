/*
 * Reversible scrambling of strings made of ASCII digits and letters: makeDarkPass splits each
 * character code, shifted by the character sum mod 26, into a quotient and remainder by 26, writes
 * them as letter pairs in reverse order between a random start letter and an end letter, and
 * getClearPass undoes those steps. Both rely on one layout, start letter, pairs, end letter, with
 * end minus start equal to the shift.
 */
package com.jaltatec.pub.util;

/**
 * <p>
 * Title: Encrypt
 * </p>
 * <p>
 * Description: 用于加密解密,可以用此函数加密
 * <br>
 * 只能加密由数字和英文字母组成的字符串
 * </p>
 */
public class Encrypt {
    /**
    *  取得解密后的字符串
    * @param pass Stirng
    * @return Stirng
    */
   public static String getClearPass(String pass) {
       String vsPass = "";
       char vcBegin = pass.charAt(0);
       char vcEnd = pass.charAt(pass.length() - 1);
       // viCz recovers the shift, viSumMod, because makeDarkPass set the end letter to the start
       // letter plus that shift.
       int viCz = vcEnd - vcBegin;
       pass = pass.substring(1);
       pass = pass.substring(0, pass.length() - 1);
       int viNum = 0;
       // Pairs are read from the back, which restores the original order; odd-numbered pairs hold
       // the quotient first, even-numbered ones the remainder first. Example: "gkmz" gives shift
       // 19 and pair "km", so (107-103)*26+(109-97)-19 = 97, which is 'a'.
       for (int i = pass.length() - 1; i > 0; i -= 2) {
           viNum++;
           char vcFirst;
           char vcSecond;
           if (viNum % 2 == 1) {
               vcFirst = pass.charAt(i - 1);
               vcSecond = pass.charAt(i);
           } else {
               vcFirst = pass.charAt(i);
               vcSecond = pass.charAt(i - 1);
           }
           int viTemp = (vcFirst - vcBegin) * 26 + (vcSecond - 'a') -
                        viCz;
          
           char[] chs =new char[1];
           chs[0] =(char)viTemp;
           String vsTemp = new String(chs);

           vsPass += vsTemp;
       }
       return vsPass;
   }

   /**
    * 取得加密后的字符串
    * @param psPass Stirng
    * @return Stirng
    */
   public static String makeDarkPass(String psPass) {
       psPass = psPass.trim(); // 去掉两端空格

       int viLength = psPass.length(); // 密码长度
       int viAscSum = 0; // ASCII的和
       for (int i = 0; i < viLength; i++) {
           char vcChar = psPass.charAt(i);
           int viTemp = (int) vcChar;
           // 如果含有数字和字母以外的字符，则不处理
           if ( (viTemp > 122) || (viTemp > 90 && viTemp < 97) ||
               (viTemp < 48) || (viTemp > 57 && viTemp < 65)) {
               // Any character outside ASCII 0-9, A-Z and a-z returns the trimmed input unchanged.
               return psPass;
           }
           viAscSum += viTemp;
       }

       // 开始处理密码
       int viSumMod = viAscSum % 26; // 所有ASCII之和的模

       int viMaxMod = viSumMod;
       // 存储所有字符的模
       char[] vsModStr = new char[viLength];
       // 存储所有字符的商
       char[] vsDevStr = new char[viLength];

       for (int i = 0; i < viLength; i++) {
           // 原字符
           char vcChar = psPass.charAt(i);
           // 原ASCII码+字符参数
           int viTemp = (int) vcChar + viSumMod;
           // 应转化的商,表示应以该字符向后运转几次
           int viDev = viTemp / 26;
           // 字符转换后的模
           int viMod = viTemp - viDev * 26;
           if (viDev > viMaxMod) {
               viMaxMod = viDev;
           }
           // 存储
           vsModStr[i] = (char) (viMod + 97);
           vsDevStr[i] = (char) viDev;
       }

       // 产生一个第一个密码串的自定义随机字符
       double vdTemp = Math.random() * 10;
       while (vdTemp < 1) {
           vdTemp *= 10;
       }
       // (int) vdTemp is between 1 and 9, and keeping viTemp at most 26 minus the largest quotient
       // or shift keeps both the quotient letters and vcEnd at or below 'z'.
       int viTemp = (26 - viMaxMod) / (int) vdTemp;
       char vcBegin = (char) (viTemp + 96);

       // 产生一个第二个密码串的自定义随机字符
       char vcEnd = (char) (viTemp + viSumMod + 96);

       //商的密码串加上首字符的ASCII
       for (int i = 0; i < viLength; i++) {
           char vcChar = vsDevStr[i];
           viTemp = (int) vcBegin + (int) vcChar;
           vsDevStr[i] = (char) viTemp;
       }

       //模与商交错排序
       int i = 0;
       char[] vsTemp = new char[viLength * 2]; //模容量s[i]+商容量s[i]
       for (i = 0; i < viLength; i++) {
           if (i % 2 == 0) {
               vsTemp[2 * (viLength - i - 1)] = vsDevStr[i];
               vsTemp[2 * (viLength - i - 1) + 1] = vsModStr[i];
           } else {
               vsTemp[2 * (viLength - i - 1)] = vsModStr[i];
               vsTemp[2 * (viLength - i - 1) + 1] = vsDevStr[i];
           }
       }

       // 拼接所有组合字符串
       psPass = vcBegin + String.valueOf(vsTemp) + vcEnd;

       return psPass;
   }
}
