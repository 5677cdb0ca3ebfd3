/*
 * Represents the acknowledgement (wire type 4) for a published message, either decoded from
 * received bytes or built to be sent. The byte-array constructor reads the fields in this order:
 * ack type byte, message id long, app id int, user id string, return code byte, ack id long and
 * time long. getVariableHeader writes that same order back. The other constructors take the values
 * from an MqttPublish or from explicit arguments. When encoding, the time slot receives the
 * current clock rather than msgTime.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MqttPubAck extends MqttAck
{
  private static final long serialVersionUID = -238753422209176001L;
    public int ackType;
    public String useId;
    public long msgAckid;
    public long msgTime;

  /**
   * A body shorter than the expected fields makes a read throw EOFException, which is rethrown
   * after the streams are closed. A full body is 30 bytes plus the encoded user id.
   */
  public MqttPubAck(byte info, byte[] data) throws Exception {
      super((byte) 4);
      this.msgAckid = 0L;
      this.msgTime = 0L;
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      CountingInputStream countingStream = new CountingInputStream(byteStream);
      DataInputStream dataStream = new DataInputStream(countingStream);

      try {
          this.ackType = dataStream.readByte();
          this.msgId = dataStream.readLong();
          this.appId = dataStream.readInt();
          this.useId = this.decodeUTF8(dataStream);
          this.returnCode = dataStream.readByte();
          this.msgAckid = dataStream.readLong();
          this.msgTime = dataStream.readLong();
      } catch (Exception e) {
          throw e;
      } finally {
          try {
              dataStream.close();
              byteStream.close();
          } catch (Exception ignored) {
              ;
          }

      }

  }

  /**
   * Defaults both msgAckid and returnCode to 0.
   */
  public MqttPubAck(MqttPublish publish) {
     this(publish, 0L, (byte) 0);
  }

  public MqttPubAck(MqttPublish publish, long msgAckid) {
      this(publish, msgAckid, (byte) 0);
  }

  public MqttPubAck(MqttPublish publish, long msgAckid, byte returnCode) {
      super((byte) 4);
      this.msgAckid = 0L;
      this.msgTime = 0L;
      this.msgAckid = msgAckid;
      this.msgId = publish.getMessageId();
      // The publish's topic name becomes the user id, so the ack echoes back the destination it
      // answers.
      this.useId = publish.getTopicName();
      this.appId = publish.appId;
      this.returnCode = returnCode;
      // Copies the publish's type so the receiver can match the ack to the kind of message it
      // acknowledges.
      this.ackType = publish.type;
  }

  public MqttPubAck(String useId, long msgId, int appId, long msgAckid, int ackType, byte returnCode) {
    super((byte)4);
      this.msgAckid = 0L;
      this.msgTime = 0L;

    this.ackType = ackType;
      this.msgAckid = msgAckid;
      this.msgId = msgId;
    this.useId = useId;
      this.appId = appId;
    this.returnCode = returnCode;
  }
    protected byte getMessageInfo() {
        // The info byte is 1 when msgAckid is zero or positive and 0 when it is negative. For
        // example, the default of 0 gives 1, and -1 gives 0.
        return (byte)(this.msgAckid >= 0L?1:0);
    }

    protected byte[] getVariableHeader() throws MqttException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            dataStream.writeByte(this.ackType);
            dataStream.writeLong(this.msgId);

            dataStream.writeInt(this.appId);
            this.encodeUTF8(dataStream, this.useId);
            dataStream.writeByte(this.returnCode);
            dataStream.writeLong(this.msgAckid);
            // Stamps the send time. A decoded ack that is encoded again therefore carries a new
            // time, not its msgTime.
            dataStream.writeLong(System.currentTimeMillis());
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

    public String toString() {
        // The utime label shows msgTime, which is 0 for acks built locally.
        return super.toString() + " msgAckid = " + this.msgAckid + " utime = " + this.msgTime + " ackType = " + this.ackType;
    }
}
