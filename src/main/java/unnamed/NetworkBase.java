package unnamed;

/**
 * Base of PacketSender: new outgoing messages.
 */
public class NetworkBase {
    public static RecordBuffer newPacket(byte type) {
        return new RecordBuffer(type);
    }
}
