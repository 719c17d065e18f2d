/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

/** An emoticon: its index and optional data. */
public class TIMFaceElem extends TIMElem {
    private int index;
    private byte[] data = new byte[0];

    public TIMFaceElem() {
        type = TIMElemType.Face;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
