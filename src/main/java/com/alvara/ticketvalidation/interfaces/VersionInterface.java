/*
 * Callback that delivers a version string through versionReceived.
 */
package com.alvara.ticketvalidation.interfaces;

public interface VersionInterface {
    void versionReceived(String version);
}
