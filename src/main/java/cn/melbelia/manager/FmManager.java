package cn.melbelia.manager;

/**
 * Told which home fragment the user switched to.
 */
public class FmManager {

    /**
     * Called with the hashCode of the fragment that became visible. Nothing in the app waits for
     * this signal: each fragment loads its own data when it is created or pulled, so there is
     * nothing to do here.
     */
    public static void fmVisible(int fragmentHashCode) {
    }
}
