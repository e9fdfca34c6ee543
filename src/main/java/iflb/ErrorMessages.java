/*
 * Maps an index to one of the two header strings of a language-specific error table, chosen by
 * comparing the fixed CHINA_LOCALE with other locales.
 */
package iflb;

import java.util.Locale;

public abstract class ErrorMessages {
      public static final Locale CHINA_LOCALE = Locale.CHINA;

      public static String getMessage(int paramInt)
      {
        String strs[] = null;

        Locale text2 = Locale.US;
         if (CHINA_LOCALE.equals(text2)) {
        	 strs = EnglishErrorStrings.headers;
         }else if(CHINA_LOCALE.equals(Locale.TRADITIONAL_CHINESE)){
        	 strs =TraditionalChineseErrorStrings.headers;
         }else{
        	 strs = ChineseErrorStrings.headers;
         }
        	 
            // Any index outside the table's two slots, such as -1 or 2, yields an empty string
            // rather than an exception.
            if ((paramInt >= 0) && (paramInt < strs.length))
              return strs[paramInt];
            return "";
          }

      

}
