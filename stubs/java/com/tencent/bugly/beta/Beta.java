/*
 * Stand-in for the Tencent Bugly upgrade SDK (com.tencent.bugly:crashreport_upgrade), whose
 * published AAR cannot run here: its classes lack stack map frames (VerifyError on Java 17), and
 * without Bugly.init its checkUpgrade parks a non-daemon worker thread. There is no upgrade
 * service here: the check finds no newer version and does nothing.
 */
package com.tencent.bugly.beta;

public class Beta {
    private Beta() {
    }

    /** Checks for a newer app version: there is none here, so nothing happens. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
