// Stand-in for the Getui push SDK's GTTransmitMessage, a pass-through message and its payload.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private String messageId;
    private byte[] payload;

    public GTTransmitMessage(String messageId, byte[] payload) {
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
