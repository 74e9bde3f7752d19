package unnamed;

/**
 * Base of PacketSender; new outgoing messages come from PacketSender.createPacket.
 */
public class NetworkBase {
}
