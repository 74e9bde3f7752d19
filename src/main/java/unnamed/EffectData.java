/*
 * Parses a packed byte array into a part atlas, a list of frames and up to twelve raw byte blocks,
 * then draws a frame by copying each listed part out of an image the caller passes in. The
 * constructor runs load once. load reads the parts first because the entries of frame 0 index into
 * them to derive topExtent and height. Each draw overload walks the chosen frame's entries, clips
 * the source rectangle to the image, reflects the x offset under mode 2 and passes the region to
 * ScaledGraphics. getSprite and getSpriteValue map a column and a row through slotTable to one of
 * the byte blocks.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class EffectData
{
	/**
	 * Holds one ListMerger per frame; its first list holds that frame's Triangle entries, which
	 * are drawn in list order.
	 */
	private ItemList frames = new ItemList();

	/**
	 * Byte blocks in file order: eight after a complete parse, then four more when the data
	 * carries them, so row 2 of slotTable only resolves in the longer form.
	 */
	private ItemList sprites = new ItemList();

	private Bounds[] parts;

	private byte[] partIndices;

	private short width;

	private short height;

	private short id;

	public String name = "";

	public byte topExtent = (byte)0;

	public byte flags = (byte)0;

	/**
	 * Rows 0, 1 and 2 map to blocks 0-3, 4-7 and 8-11. Columns 0 and 1 give the row's first block,
	 * columns 2 to 4 give the next three, and columns 5 to 13 fall back to the second block.
	 * Example: column 3, row 1 gives block 7.
	 */
	private static byte[][] slotTable = {
			{0, 0, 1, 2, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1},
			{4, 4, 5, 6, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5},
			{8, 8, 9, 10, 11, 9, 9, 9, 9, 9, 9, 9, 9, 9}
	};

	public EffectData(byte[] data, int id)
	{
		this.id = (short)id;
		// load never throws. Malformed data keeps whatever was parsed before the failure and
		// prints a stack trace.
		load(data);
	}

	private void load(byte[] data)
	{
		DataInputStream stream = null;
		ByteArrayInputStream byteIn = null;
		this.frames.clear();
		this.sprites.clear();
		try
		{
			byteIn = new ByteArrayInputStream(data);
			stream = new DataInputStream(byteIn);
			// The count byte is signed: a value above 127 reads as negative, and the array
			// allocation then throws and ends the parse.
			byte partCount = stream.readByte();
			this.parts = new Bounds[partCount];
			for (int i = 0; i < partCount; i++)
			{
				Bounds[] parts = this.parts;
				// The first byte of each part record is read and discarded; the next four go to
				// the Bounds constructor.
				stream.readUnsignedByte();
				parts[i] = new Bounds(
						stream.readUnsignedByte(), stream.readUnsignedByte(),
						stream.readUnsignedByte(), stream.readUnsignedByte()
				);
			}
			int maxAbsX = 0;
			int topLimit = -1000000;
			short frameCount = stream.readShort();
			for (int frameIndex = 0; frameIndex < frameCount; frameIndex++)
			{
				byte entryCount = stream.readByte();
				ItemList entries = new ItemList();
				for (int k = 0; k < entryCount; k++)
				{
					Triangle frameEntry = new Triangle(
							stream.readShort(), stream.readShort(), stream.readByte()
					);
					frameEntry.flags = stream.readByte();
					frameEntry.mark = stream.readByte();
					entries.add(frameEntry);
					if (frameIndex == 0)
					{
						// Example: an entry with vertexC -50 on a part 20 high and one with
						// vertexC -20 on a part 12 high give sums of -30 and -8. topLimit ends at
						// -8 and maxAbsX at 50.
						if (topLimit < (frameEntry.vertexC + this.parts[frameEntry.vertexA].height))
						{
							topLimit = frameEntry.vertexC + this.parts[frameEntry.vertexA].height;
						}
						if (maxAbsX < MainCanvas.abs(frameEntry.vertexC))
						{
							maxAbsX = MainCanvas.abs(frameEntry.vertexC);
						}
					}
				}
				// With the example above, -8 passes this test and topExtent becomes -8. A topLimit
				// of -4 or more leaves topExtent at 0.
				if (frameIndex == 0 && topLimit <= -5)
				{
					this.topExtent = (byte)topLimit;
				}
				this.frames.add(new ListMerger(entries, null));
			}
			// Width comes from part 0, and height comes from the largest absolute y offset in
			// frame 0. An empty part table therefore throws here.
			this.width = this.parts[0].width;
			this.height = (short)maxAbsX;
			short partIndexCount = stream.readShort();
			this.partIndices = new byte[partIndexCount];
			for (int j = 0; j < partIndexCount; j++)
			{
				// Each index is stored as a short and cut to its low byte.
				this.partIndices[j] = (byte)stream.readShort();
			}
			// Each block is a signed length byte followed by that many bytes. If fewer bytes
			// remain, read fills only those and the rest of the array stays zero.
			byte[] bytes1 = new byte[stream.readByte()];
			stream.read(bytes1);
			ByteHolder holder1 = new ByteHolder(bytes1);
			this.sprites.add(holder1);
			byte[] bytes2 = new byte[stream.readByte()];
			stream.read(bytes2);
			ByteHolder holder2 = new ByteHolder(bytes2);
			this.sprites.add(holder2);
			byte[] bytes3 = new byte[stream.readByte()];
			stream.read(bytes3);
			ByteHolder holder3 = new ByteHolder(bytes3);
			this.sprites.add(holder3);
			byte[] bytes4 = new byte[stream.readByte()];
			stream.read(bytes4);
			ByteHolder holder4 = new ByteHolder(bytes4);
			this.sprites.add(holder4);
			byte[] bytes5 = new byte[stream.readByte()];
			stream.read(bytes5);
			ByteHolder holder5 = new ByteHolder(bytes5);
			this.sprites.add(holder5);
			byte[] bytes6 = new byte[stream.readByte()];
			stream.read(bytes6);
			ByteHolder holder6 = new ByteHolder(bytes6);
			this.sprites.add(holder6);
			byte[] bytes7 = new byte[stream.readByte()];
			stream.read(bytes7);
			ByteHolder holder7 = new ByteHolder(bytes7);
			this.sprites.add(holder7);
			byte[] bytes8 = new byte[stream.readByte()];
			stream.read(bytes8);
			ByteHolder holder8 = new ByteHolder(bytes8);
			this.sprites.add(holder8);
			// The trailing sections are optional and are detected by the bytes that remain. First
			// come the flags byte and two bytes per frame, then four more blocks.
			if (stream.available() > 0)
			{
				this.flags = stream.readByte();
				for (int k = 0; k < frameCount; k++)
				{
					ListMerger merger = (ListMerger)this.frames.get(k);
					merger.flagA = stream.readByte();
					merger.flagB = stream.readByte();
				}
			}
			if (stream.available() > 0)
			{
				byte[] bytes9 = new byte[stream.readByte()];
				stream.read(bytes9);
				ByteHolder holder9 = new ByteHolder(bytes9);
				this.sprites.add(holder9);
				byte[] bytes10 = new byte[stream.readByte()];
				stream.read(bytes10);
				ByteHolder holder10 = new ByteHolder(bytes10);
				this.sprites.add(holder10);
				byte[] bytes11 = new byte[stream.readByte()];
				stream.read(bytes11);
				ByteHolder holder11 = new ByteHolder(bytes11);
				this.sprites.add(holder11);
				byte[] bytes12 = new byte[stream.readByte()];
				stream.read(bytes12);
				ByteHolder holder12 = new ByteHolder(bytes12);
				this.sprites.add(holder12);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// If data was null, neither stream was created, and the close calls on null throw into
			// these empty catches.
			try
			{
				stream.close();
			}
			catch (Exception ignored)
			{
			}
			try
			{
				byteIn.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * A row outside 0-2 or a column outside 0-13 throws.
	 */
	public final ByteHolder getSprite(int column, int row)
	{
		return (ByteHolder)this.sprites.get(slotTable[row][column]);
	}

	public final int getSpriteValue(int value, int column, int row)
	{
		ByteHolder holder = (ByteHolder)this.sprites.get(slotTable[row][column]);
		// An index past the end returns 0; a negative index throws.
		if (value < holder.data.length)
		{
			return holder.data[value];
		}
		return 0;
	}

	public final byte[] getFrameBytes(int index)
	{
		ListMerger frame;
		// When the list yields no frame, two zero bytes stand in for flagA and flagB.
		if ((frame = (ListMerger)this.frames.get(index)) != null)
		{
			return new byte[]{frame.flagA, frame.flagB};
		}
		return new byte[2];
	}

	/**
	 * With mirror set, every entry is shifted 35 pixels down. Only the width is clipped here, not
	 * the height.
	 */
	public final void draw(ScaledGraphics g, int frameIndex, int x, int y, int mode, Image image, boolean mirror)
	{
		if (image != null)
		{
			ListMerger frame;
			if ((frame = (ListMerger)this.frames.get(frameIndex)) == null)
			{
				new StringBuffer(String.valueOf(this.frames.size())).append("...NULLL frame ").append(frameIndex);
			}
			if (frame != null && frame.first != null)
			{
				try
				{
					int k = 0;
					for (k = 0; k < frame.first.size(); k++)
					{
						Triangle entry = (Triangle)frame.first.get(k);
						Bounds part = this.parts[entry.vertexA];
						int offsetX = entry.vertexB;
						int offsetY = entry.vertexC;
						if (mirror)
						{
							offsetY += 35;
						}
						int width = part.width;
						short height = part.height;
						short srcX = part.x;
						short srcY = part.y;
						// An origin past the image edge restarts at 0. The width is then trimmed
						// so the region ends at the right edge: an image 100 wide with srcX 90 and
						// width 20 gives width 10.
						if (srcX > image.getWidth())
						{
							srcX = 0;
						}
						if (srcY > image.getHeight())
						{
							srcY = 0;
						}
						if ((srcX + width) > image.getWidth())
						{
							width = image.getWidth() - srcX;
						}
						if (mode == 2)
						{
							// Example: offsetX 10 and width 20 give -30, so the piece spans -30 to
							// -10 instead of 10 to 30.
							offsetX = -offsetX - width;
						}
						// Entries with flags 1 take transform 0 under mode 2 and transform 2
						// otherwise; all other entries pass mode through.
						g.drawImageRegion(
								image, srcX, srcY, width, height, (entry.flags == 1)
										?
										(mode == 2) ? 0 : 2
										:
										mode, x + offsetX, y + offsetY, 0
						);
					}
				}
				catch (Exception e)
				{
					// An exception stops the frame partway: entries already drawn stay on screen
					// and the rest are skipped.
					System.out.println(new StringBuffer("loi dataeff: ").append(this.name).toString());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only entries whose y offset is below -40 are shifted by offset, and the height is clipped as
	 * well.
	 */
	public final void draw(ScaledGraphics g, int frameIndex, int x, int y, int mode, Image image, int offset)
	{
		if (image != null)
		{
			ListMerger frame;
			if ((frame = (ListMerger)this.frames.get(frameIndex)) == null)
			{
				new StringBuffer(String.valueOf(this.frames.size())).append("...NULLL frame ").append(frameIndex);
			}
			if (frame != null && frame.first != null)
			{
				try
				{
					int k = 0;
					for (k = 0; k < frame.first.size(); k++)
					{
						Triangle entry = (Triangle)frame.first.get(k);
						Bounds part = this.parts[entry.vertexA];
						int offsetX = entry.vertexB;
						int offsetY;
						// Example: an offset of 8 moves an entry at -50 to -42 but leaves an entry
						// at -30 in place.
						if ((offsetY = entry.vertexC) < -40)
						{
							offsetY += offset;
						}
						int width = part.width;
						int height = part.height;
						short srcX = part.x;
						short srcY = part.y;
						if (srcX > image.getWidth())
						{
							srcX = 0;
						}
						if (srcY > image.getHeight())
						{
							srcY = 0;
						}
						if ((srcX + width) > image.getWidth())
						{
							width = image.getWidth() - srcX;
						}
						if ((srcY + height) > image.getHeight())
						{
							height = image.getHeight() - srcY;
						}
						if (mode == 2)
						{
							offsetX = -offsetX - width;
						}
						g.drawImageRegion(
								image, srcX, srcY, width, height, (entry.flags == 1)
										?
										(mode == 2) ? 0 : 2
										:
										mode, x + offsetX, y + offsetY, 0
						);
					}
				}
				catch (Exception e)
				{
					System.out.println(new StringBuffer("loi dataeff: ").append(this.name).toString());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Y offsets are used as stored, and both width and height are clipped.
	 */
	public final void draw(ScaledGraphics g, int frameIndex, int x, int y, int mode, Image image)
	{
		if (image != null)
		{
			ListMerger frame;
			if ((frame = (ListMerger)this.frames.get(frameIndex)) == null)
			{
				new StringBuffer(String.valueOf(this.frames.size())).append("...NULLL frame ").append(frameIndex);
			}
			if (frame != null && frame.first != null)
			{
				try
				{
					int k = 0;
					for (k = 0; k < frame.first.size(); k++)
					{
						Triangle entry = (Triangle)frame.first.get(k);
						Bounds part = this.parts[entry.vertexA];
						int offsetX = entry.vertexB;
						int width = part.width;
						int height = part.height;
						short srcX = part.x;
						short srcY = part.y;
						if (srcX > image.getWidth())
						{
							srcX = 0;
						}
						if (srcY > image.getHeight())
						{
							srcY = 0;
						}
						if ((srcX + width) > image.getWidth())
						{
							width = image.getWidth() - srcX;
						}
						if ((srcY + height) > image.getHeight())
						{
							height = image.getHeight() - srcY;
						}
						if (mode == 2)
						{
							offsetX = -offsetX - width;
						}
						g.drawImageRegion(
								image, srcX, srcY, width, height, (entry.flags == 1)
										?
										(mode == 2) ? 0 : 2
										:
										mode, x + offsetX, y + entry.vertexC, 0
						);
					}
				}
				catch (Exception e)
				{
					System.out.println(new StringBuffer("loi dataeff: ").append(this.name).toString());
					e.printStackTrace();
				}
			}
		}
	}

	public final short getWidth()
	{
		return this.width;
	}

	/**
	 * This is the largest absolute y offset in frame 0, not a part height.
	 */
	public final short getHeight()
	{
		return this.height;
	}
}
