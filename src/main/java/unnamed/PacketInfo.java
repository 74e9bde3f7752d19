/*
 * Mutable record of six public fields, all zero or null by default.
 */
package unnamed;

public final class PacketInfo {

	public byte category = (byte)0;
	public short id = 0;
	public int length = 0;
	public int subId = 0;
	public String name = null;
	public String description = null;
}
