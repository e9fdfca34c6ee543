/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a folder with the entries read so far. */
package com.jieli.filebrowse.bean;

import java.util.ArrayList;
import java.util.List;

public class Folder extends File {
    public final List<File> childFiles = new ArrayList<>();
    public boolean loadFinished;

    public Folder(Folder parent, FileStruct struct) {
        super(parent, struct);
    }

    public void clearChildren() {
        childFiles.clear();
        loadFinished = false;
    }
}
