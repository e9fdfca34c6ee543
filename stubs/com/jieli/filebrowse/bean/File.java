/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an entry of a folder tree; equal entries have the same kind, source, cluster and name. */
package com.jieli.filebrowse.bean;

import java.util.Objects;

public class File extends FileStruct {
    public final Folder parent;

    public File(Folder parent, FileStruct struct) {
        this.parent = parent;
        if (struct == null) return;
        isFile = struct.isFile;
        sourceId = struct.sourceId;
        cluster = struct.cluster;
        name = struct.name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof File)) return false;
        File other = (File) o;
        return isFile == other.isFile && sourceId == other.sourceId && cluster == other.cluster && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isFile, sourceId, cluster, name);
    }
}
