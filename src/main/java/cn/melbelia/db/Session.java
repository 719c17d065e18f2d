/*
 * Plain holder for one chat row, pairing a sender side and a receiver side; each side has an id,
 * name, head and phone, and the receiver also a hospital. Nothing is checked: every field starts
 * null and each setter stores whatever it is given.
 */
package cn.melbelia.db;

/**
 * A row of the "session" table (SessionHepler): the two sides of a chat.
 */
public class Session {
    /**
     * Every field is a String, ids included, so a numeric id must be turned into text before it is
     * set.
     */
    private String senderid;
    private String sendername;
    private String senderhead;
    private String senderphone;
    /**
     * The receiver fields mirror the sender fields one for one, plus receiverhospital.
     */
    private String receiverid;
    private String receivername;
    private String receiverhead;
    private String receiverphone;
    private String receiverhospital;

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getSenderhead() {
        return senderhead;
    }

    public void setSenderhead(String senderhead) {
        this.senderhead = senderhead;
    }

    public String getSenderphone() {
        return senderphone;
    }

    public void setSenderphone(String senderphone) {
        this.senderphone = senderphone;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getReceiverhead() {
        return receiverhead;
    }

    public void setReceiverhead(String receiverhead) {
        this.receiverhead = receiverhead;
    }

    public String getReceiverphone() {
        return receiverphone;
    }

    public void setReceiverphone(String receiverphone) {
        this.receiverphone = receiverphone;
    }

    public void setReceiverhospital(String receiverhospital) {
        this.receiverhospital = receiverhospital;
    }
}
