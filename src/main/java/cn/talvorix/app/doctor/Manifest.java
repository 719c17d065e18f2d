/*
 * Holds one permission name string as a constant, for code that checks or requests it.
 */
package cn.talvorix.app.doctor;

public final class Manifest {
    public static final class permission {
        public static final String doctor =
                "getui.permission.GetuiService.cn.talvorix.app.doctor";
    }
}
