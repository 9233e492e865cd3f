// Stand-in for the installer host's API, written from the callers in this project; the real host brings its own.
package com.zerog.ia.api.pub;

/**
 * An action that the host creates by its class name and runs with install().
 */
public abstract class CustomCodeAction {

    public abstract void install(InstallerProxy installerProxy) throws InstallException;

    public abstract void uninstall(UninstallerProxy uninstallerProxy) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
