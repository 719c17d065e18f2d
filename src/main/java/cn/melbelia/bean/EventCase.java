/*
 * Event object carrying only which of two doctor changes, add or reset, occurred.
 */
package cn.melbelia.bean;

public class EventCase {
    public Type type;

    public EventCase(Type type) {
        this.type = type;
    }

    public enum Type {
        DOCTOR_ADD,
        DOCTOR_RESET
    }
}
