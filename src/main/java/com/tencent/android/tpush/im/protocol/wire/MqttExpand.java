/*
 * Builds and encodes an extension message of wire type 15 that carries a one-byte command and a
 * UTF-8 text payload. The full constructor stores the command, payload, return code and app id,
 * then encodes the payload at once, so getPayload can return bytes without another call.
 * getVariableHeader writes the message id, app id and command. It adds the return code only for
 * even-numbered commands, which are the acknowledgements.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MqttExpand extends MqttWireMessage
{
  /**
   * Each request code is odd and its acknowledgement is the next even code, for example 3 and 4.
   * getVariableHeader relies on this pairing when it decides whether to write a return code.
   */
  public static final byte CMD_REGISTER = 1;
  public static final byte CMD_REGISTER_ACK = 2;
  public static final byte CMD_GET_TOPIC_ACK = 4;
  public static final byte CMD_GET_TOPIC = 3;
  public static final byte CMD_GET_ALIASLIST = 5;
  public static final byte CMD_GET_ALIASLIST_ACK = 6;
  public static final byte CMD_PUBLISH = 7;
  public static final byte CMD_PUBLISH_ACK = 8;
  public static final byte CMD_GET_STATUS = 9;
  public static final byte CMD_GET_STATUS_ACK = 10;
  private static final long serialVersionUID = 2912870661057740276L;
  /**
   * Stays null until a setPayload overload runs, so a message built with the no-argument
   * constructor returns null from getPayload.
   */
  protected byte[] encodedPayload = null;
  public byte command;
  public String payload = null;
  public byte returnCode;

  public MqttExpand()
  {
    super((byte)15);
  }

  public MqttExpand(String payload, int appId, byte command) throws MqttException
  {
    // The default return code of -1 never reaches the wire for odd request commands, because the
    // header skips it for them.
    this(payload, appId, command, (byte)-1);
  }

  public MqttExpand(String payload, int appId, byte command, byte returnCode) throws MqttException
  {
    super((byte)15);
    this.command = command;
    this.payload = payload;
    this.returnCode = returnCode;
    this.appId = appId;
        // If payload is null, the exception is caught and encodedPayload stays null.
        this.setPayload();
  }
    protected byte getMessageInfo() {
        return 0;
    }

    public byte[] getPayload() throws MqttException {
        return this.encodedPayload;
    }

    protected byte[] getVariableHeader() throws MqttException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            // For CMD_GET_TOPIC (3) the header is 8 + 4 + 1 = 13 bytes; for CMD_GET_TOPIC_ACK (4)
            // it is 14 bytes.
            dataStream.writeLong(this.getMessageId());
            dataStream.writeInt(this.appId);
            dataStream.writeByte(this.command);
            // acknowledgement commands (even numbers) carry a return code
            if (this.command % 2 == 0) {
                dataStream.writeByte(this.returnCode);
            }

            dataStream.flush();
            byte[] header = byteStream.toByteArray();
            return header;
        } catch (IOException e) {
            throw new MqttException(e);
        } finally {
            try {
                dataStream.close();
            } catch (IOException ignored) {
                ;
            }

        }

    }

    public boolean isMessageIdRequired() {
        return true;
    }

  /**
   * Re-encodes the payload field, so call this again after assigning payload directly.
   */
  public void setPayload() throws MqttException
  {
    try
    {
      this.encodedPayload = this.payload.getBytes("UTF-8");
    } catch (Exception ignored) {
    }
  }

  /**
   * Encodes the given string but leaves the payload field unchanged, so payload and encodedPayload
   * can then disagree.
   */
  public void setPayload(String payload)
    throws MqttException
  {
    try
    {
      this.encodedPayload = payload.getBytes("UTF-8");
    } catch (Exception ignored) {
    }
  }

  public String toString() {
    return super.toString() + " command = " + this.command;
  }
}
