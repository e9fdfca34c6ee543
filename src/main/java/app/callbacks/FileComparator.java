/*
 * Compares two objects in a way fixed by the mode given at construction. Mode 0 delegates string
 * comparison to d9.a, mode 1 uses natural String order, and any other mode orders File entries by
 * their int field e, ascending.
 */
package app.callbacks;

import com.huawei.hms.network.embedded.d9;
import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;

import java.util.Comparator;

public final class FileComparator implements Comparator {
    public final int mode;

    public FileComparator(int i) {
        mode = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (mode) {
            case 0:
                return d9.a((String) obj, (String) obj2);
            case 1:
                return ((String) obj).compareTo((String) obj2);
            default:
                FileStruct file = (File) obj;
                FileStruct file2 = (File) obj2;
                int folderValue = Folder.l;
                // Integer.compare avoids the overflow that subtracting the two values could cause.
                // For example, e values of 3 and 7 give -1, so the first file sorts earlier.
                return Integer.compare(file.e, file2.e);
        }
    }
}
