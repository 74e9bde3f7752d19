/*
 * Background loop that reads framed packets from a NetworkClient's stream while it stays
 * connected. A frame is a type byte, a length and the payload; once encrypted is set, each byte
 * passes through NetworkClient.decrypt, and a 127 type introduces the real type plus a four-byte
 * length. Key packets install the key and switch encryption on, while all other packets go to the
 * listener.
 */
package unnamed;

final class PacketReader implements java.lang.Runnable {

	private NetworkClient connection;
	
	PacketReader(NetworkClient connection) {
		this.connection = connection;
	}
	public final void run() {
		try {
			while (this.connection.isConnected()) {
				this.connection.readCount++;
				byte packetType = this.connection.input.readByte();
				if (this.connection.encrypted) {
					packetType = NetworkClient.decrypt(this.connection, packetType);
				}
				int length = -1;
				if (this.connection.encrypted) {
					if (packetType == 127) {
						packetType = this.connection.input.readByte();
						packetType = NetworkClient.decrypt(this.connection, packetType);
						byte[] b = new byte[] {this.connection.input.readByte(), this.connection.input.readByte(), this.connection.input.readByte(), this.connection.input.readByte()};
						// Big-endian, with b[0] as the most significant byte; because Java
						// evaluates operands left to right, decrypt is called on b[3], b[2], b[1],
						// b[0] in that order.
						length = ((NetworkClient.decrypt(this.connection, b[3]) & 255) | (NetworkClient.decrypt(this.connection, b[2]) & 255) << 8 | (NetworkClient.decrypt(this.connection, b[1]) & 255) << 16 | (NetworkClient.decrypt(this.connection, b[0]) & 255) << 24);
					}
					else {
						byte b1 = this.connection.input.readByte();
						byte b2 = this.connection.input.readByte();
						length = (NetworkClient.decrypt(this.connection, b1) & 255) << 8 | NetworkClient.decrypt(this.connection, b2) & 255;
					}
				}
				else {
					length = this.connection.input.readUnsignedShort();
				}
				// Only the four-byte form can produce this, when the top bit of b[0] is set.
				if (length < 0) {
					throw new java.io.IOException("negative packet length");
				}
				// the buffer grows with the data that actually arrives
				byte[] packetData = new byte[Math.min(length, 4096)];
				int len = 0;
				int off = 0;
				// A read returning -1 ends the loop early, and a read of 0 bytes simply retries.
				while (len != -1 && off < length) {
					if (off == packetData.length) {
						// Doubles while less than half has arrived, then jumps to the full length;
						// for a length of 10000 the buffer grows 4096, 8192, 10000.
						byte[] grown = new byte[(off < length - off) ? off * 2 : length];
						java.lang.System.arraycopy(packetData, 0, grown, 0, off);
						packetData = grown;
					}
					if ((len = this.connection.input.read(packetData, off, packetData.length - off)) > 0) {
						off += len;
						this.connection.bytesReceived += 5 + off;
					}
				}
				if (off < length) {
					throw new java.io.EOFException();
				}
				if (this.connection.encrypted) {
					// At this point packetData.length equals length, so each payload byte is
					// decrypted exactly once.
					for (int i = 0; i < packetData.length; i ++) {
						packetData[i] = NetworkClient.decrypt(this.connection, packetData[i]);
					}
				}
				RecordBuffer packetBuffer = new RecordBuffer(packetType, packetData);
				this.connection.lastPacketTime = java.lang.System.currentTimeMillis();
				try {
					if (packetBuffer.type != PacketDispatcher.KEY) {
						this.connection.listener.handlePacket(packetBuffer);
					}
					else {
						// key exchange packet: read the key and chain-xor its bytes
						int keyLength = packetBuffer.getReader().readByte();
						this.connection.key = new byte[keyLength];
						for (int i = 0; i < keyLength; i ++) {
							this.connection.key[i] = packetBuffer.getReader().readByte();
						}
						// Each byte is XORed with the already-updated byte before it, so key[i]
						// ends up as the XOR of the original bytes 0..i; for example 1,2,4 becomes
						// 1,3,7.
						for (int i = 0; i < this.connection.key.length - 1; i ++) {
							this.connection.key[i + 1] = (byte)(this.connection.key[i + 1] ^ this.connection.key[i]);
						}
						this.connection.encrypted = true;
						this.connection.ready = true;
					}
				}
				catch (java.lang.Exception e) {
					// A failure inside a handler is printed and the read loop goes on.
					e.printStackTrace();
				}
			}
		}
		catch (java.lang.Exception e) {}
		if (this.connection.connected) {
			if (this.connection.listener != null) {
				// More than 500 ms since the last packet reports a timeout, and otherwise onReady
				// is called.
				if (java.lang.System.currentTimeMillis() - this.connection.lastPacketTime > (long)500) {
					this.connection.listener.onTimeout();
				}
				else {
					this.connection.listener.onReady();
				}
			}
			if (this.connection.getSocket() != null) {
				this.connection.closeSocket();
			}
		}
	}
}
