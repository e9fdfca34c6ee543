/*
 * Maps an index to one of the two header strings of a language-specific error table, chosen by
 * comparing the fixed CHINA_LOCALE with other locales.
 */
package iflb;

import java.util.Locale;

public abstract class ErrorMessages {
      public static final Locale CHINA_LOCALE = Locale.CHINA;

      public static String getMessage(int index)
      {
        String strs[] = null;

         if (CHINA_LOCALE.equals(Locale.US)) {
        	 strs = EnglishErrorStrings.headers;
         }else if(CHINA_LOCALE.equals(Locale.TRADITIONAL_CHINESE)){
        	 strs =TraditionalChineseErrorStrings.headers;
         }else{
        	 strs = ChineseErrorStrings.headers;
         }
        	 
            // Any index outside the table's two slots, such as -1 or 2, yields an empty string
            // rather than an exception.
            if ((index >= 0) && (index < strs.length))
              return strs[index];
            return "";
          }

      

}
