/*
 * Base callback for a permission request: onGranted must be implemented, the denial hook defaults
 * to a no-op and onNeverAsk defaults to false.
 */
package cn.melbelia.permission;

public abstract class PermissionHandler{
    public abstract void onGranted();

    public void onDenied(){}

    public boolean onNeverAsk(){return false;}
}
