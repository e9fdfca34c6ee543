/*
 * Holds the English error texts in two static arrays, built once by the static initializer when
 * the class is first used. ErrorMessages reads only headers, by index.
 */
package iflb;

/**
 * 英文错误信息
 */
public abstract class EnglishErrorStrings
{
  /**
   * The field initializer creates two null slots before the static block runs, and the block then
   * fills both; final fixes the array reference, not its entries.
   */
  public static final String[] headers = new String[2];
  public static final String[] messages;
    static {
        // Entry 0 is the empty string, so index n maps to the n-th message; the list has the same
        // order as the two Chinese tables.
        messages   = new String[] {"", "Network failure","Access result timeout","Invalid network connection","Permission denied",
                "Invalid result","Connect to server failed","Invalid parameter","Unexpected error",
                "Recording failed","No match","No speech detected","Coding error","Invalid text","Open file failed",
                "Audioplayer error","Out of memory","Text overflow","Login check failed",
                "Network is busy","Invalid data","Invalid grammar","Local resource failed",
                "invalid user","invalid password","Permission denied VoiceApp","Browser not installed","engine busy,please wait",
                "engine init fail","engine not installed","local engine error","script error","invalid authorization",
                "No picture detected", "Picture no content", "Silent or low volume", "Noisy or short audio", "Not paper data",
                "Wrong paper content", "Wrong audio format", "Other data exception", "Wrong paper format", "Exist unlisted word", "Face not detected", "Face inclined to left", "Face inclined to right",
                "Face clockwise rotated", "Face anti-clockwise rotated", "Wrong image size", "Abnormal illumination", "Face occultation", "Invalid model",
                "Illegal input type", "Incomplete input","Too much input data","Kernel exception","Rgn exceeded 9",
                "Truncated sonic wave","Too much noise", "Low volume", "Zero audio", "Short audio",
                "Mismatching audio", "No enough audio","Model not found","Model is creating",
                "Already existed","Group not existed","Group is empty",
                "User not in group", "Overflow", "Unavailable authid"
        };

        // Index 0 labels an error code and index 1 is the generic fallback; getMessage(0) would
        // yield the first when this table is selected.
        headers[0] = "Error code";
        headers[1] = "Unexpected error";

    }

}
