/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a plain file in a folder. */
package com.jieli.filebrowse.bean;

public class RegFile extends File {
    public RegFile(Folder parent, FileStruct struct) {
        super(parent, struct);
    }
}
