// Stand-in for the installer host's API, written from the callers in this project; the real host brings its own.
package com.installshield.wizard.service.file;

import java.io.File;

/**
 * Answers for this machine's file-system roots.
 */
public class LocalFileService implements FileService {

    public String[] getPartitionNames() {
        File[] roots = File.listRoots();
        String[] names = new String[roots.length];
        for (int i = 0; i < roots.length; i++) {
            names[i] = roots[i].getPath();
        }
        return names;
    }

    /**
     * The longest of the partitions that the path starts with, or null when none does.
     */
    public String getPartitionName(String path, String[] partitions) {
        String found = null;
        for (int i = 0; i < partitions.length; i++) {
            if (path.startsWith(partitions[i]) && (found == null || partitions[i].length() > found.length())) {
                found = partitions[i];
            }
        }
        return found;
    }

    public long getPartitionFreeSpace(String partition) {
        return new File(partition).getUsableSpace();
    }
}
