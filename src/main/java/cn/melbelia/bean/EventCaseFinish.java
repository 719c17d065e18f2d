/*
 * Event naming a case by id and the state it ended in: refused, closed or finished.
 */
package cn.melbelia.bean;

public class EventCaseFinish {
    public String caseId;
    public Status status;

    public EventCaseFinish(String caseId, Status status) {
        this.caseId = caseId;
        this.status = status;
    }

    public enum Status {
        REFUSE,
        CLOSE,
        FINISH
    }
}
