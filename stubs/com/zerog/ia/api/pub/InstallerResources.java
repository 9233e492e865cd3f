// Stand-in for the installer host's API, written from the callers in this project; the real host brings its own.
package com.zerog.ia.api.pub;

public interface InstallerResources {

    long getAvailableDiskSpace();
}
