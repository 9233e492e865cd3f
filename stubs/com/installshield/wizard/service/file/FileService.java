// Stand-in for the installer host's API, written from the callers in this project; the real host brings its own.
package com.installshield.wizard.service.file;

public interface FileService {

    String[] getPartitionNames();

    String getPartitionName(String path, String[] partitions);

    long getPartitionFreeSpace(String partition);
}
