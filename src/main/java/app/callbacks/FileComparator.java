/*
 * Compares two objects in a way fixed by the mode given at construction. Mode 1 uses natural
 * String order, and any other mode orders File entries by their int field cluster, ascending.
 */
package app.callbacks;

import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.FileStruct;

import java.util.Comparator;

public final class FileComparator implements Comparator {
    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (mode) {
            case 1:
                return ((String) obj).compareTo((String) obj2);
            default:
                FileStruct file = (File) obj;
                FileStruct file2 = (File) obj2;
                // Integer.compare avoids the overflow that subtracting the two values could cause.
                // For example, cluster values of 3 and 7 give -1, so the first file sorts earlier.
                return Integer.compare(file.cluster, file2.cluster);
        }
    }
}
