/*
 * Decodes a binary effect description into bounds, grouped triangle lists, a sequence and frame
 * tables, and fetches that data by id. load first throttles repeat attempts, then tries bytes
 * saved in Settings under "eff" plus the id, then a bundled resource. A successful parse stores
 * this loader in ResourceCache.effectCache under the id string. When neither source exists, an
 * empty loader is cached instead and the id is sent through PacketSender. expiryTime moves 60 s
 * ahead on each load call, and retryTime moves 10 s ahead after each attempt that finds data or
 * sends a request.
 */
package unnamed;

import code.main.MainCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class EffectDataLoader {
    public long expiryTime;
    /**
     * load returns at once while the current time is before this; it starts at 0.
     */
    private long retryTime;
    public ItemList effectList;
    /**
     * One Bounds per leading entry of the data; the first one's width becomes firstEffectId.
     */
    public Bounds[] effects;
    /**
     * Four slots, but parse fills only 0, 1 and 3; slot 2 stays null.
     */
    public byte[][] frameData;
    public byte[] sequenceData;
    public int firstEffectId;
    public int maxLevel;
    /**
     * Four timing bytes; parse reads three from the stream and copies the third into slot 3.
     */
    public byte[] timings;
    public boolean loaded;

    public EffectDataLoader() {
        this.effectList = new ItemList();
        new ItemList();
        this.frameData = new byte[4][];
        this.timings = new byte[4];
        this.loaded = false;
    }

    public final void parse(byte[] data) {
        // Parses at most once per instance: loaded is set at the end even when data is null or
        // decoding fails, so later calls do nothing.
        if (!this.loaded) {
            if (data != null) {
                DataInputStream stream = null;

                try {
                    int maxVertex = 0;
                    this.effectList.clear();
                    this.effects = null;
                    // The data starts with a signed effect count. A negative count makes the array
                    // allocation throw, and the catch below ends parsing.
                    byte effectCount = (stream = new DataInputStream(new ByteArrayInputStream(data))).readByte();

                    int i;
                    for (this.effects = new Bounds[effectCount], i = 0; i < effectCount; ++i) {
                        // the leading byte of each entry is unused
                        stream.readUnsignedByte();
                        // Each entry is five unsigned bytes; the last four go to Bounds in stream
                        // order.
                        this.effects[i] = new Bounds(stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte());
                    }

                    // Next comes a short group count. Each group holds a signed byte triangle
                    // count, followed by that many records of short, short, byte, flags byte and
                    // mark byte.
                    short groupCount = stream.readShort();
                    for (int group = 0; group < groupCount; ++group) {
                        ItemList unmarked = new ItemList();
                        ItemList marked = new ItemList();
                        byte triangleCount = stream.readByte();

                        for (int j = 0; j < triangleCount; ++j) {
                            Triangle triangle;
                            (triangle = new Triangle(stream.readShort(), stream.readShort(), stream.readByte())).flags = stream.readByte();
                            triangle.mark = stream.readByte();
                            // Triangles with mark 0 and with a non-zero mark go to separate lists,
                            // which ListMerger joins per group in effectList.
                            if (triangle.mark == 0) {
                                unmarked.add(triangle);
                            } else {
                                marked.add(triangle);
                            }

                            // Tracks the largest absolute vertexC across all groups, later stored
                            // as maxLevel.
                            if (maxVertex < MainCanvas.abs(triangle.vertexC)) {
                                maxVertex = MainCanvas.abs(triangle.vertexC);
                            }
                        }

                        this.effectList.add(new ListMerger(unmarked, marked));
                    }

                    // With zero effects this indexing throws; the catch swallows it and everything
                    // after stays unset.
                    this.firstEffectId = this.effects[0].width;
                    this.maxLevel = (short) maxVertex;
                    // Sequence length is an unsigned byte, 0 to 255. Each entry is read as a short
                    // and keeps only its low byte.
                    short sequenceLength = (short) stream.readUnsignedByte();
                    this.sequenceData = new byte[sequenceLength];

                    for (i = 0; i < sequenceLength; ++i) {
                        this.sequenceData[i] = (byte) stream.readShort();
                    }

                    // One byte between the sequence and the frame tables is skipped.
                    stream.readByte();
                    byte length = stream.readByte();

                    // Three tables follow, each prefixed by a byte length, and they are stored in
                    // frameData slots 0, 1 and 3.
                    for (this.frameData[0] = new byte[length], i = 0; i < length; ++i) {
                        this.frameData[0][i] = stream.readByte();
                    }

                    length = stream.readByte();

                    for (this.frameData[1] = new byte[length], i = 0; i < length; ++i) {
                        this.frameData[1][i] = stream.readByte();
                    }

                    length = stream.readByte();

                    for (this.frameData[3] = new byte[length], i = 0; i < length; ++i) {
                        this.frameData[3][i] = stream.readByte();
                    }

                    this.loaded = true;
                    try {
                        // Fallback timings are the table length minus 7, so a 10-byte table gives
                        // 3. They remain only if the stream ends before the timing bytes below,
                        // because that error is swallowed.
                        this.timings[0] = (byte) (this.frameData[0].length - 7);
                        this.timings[1] = (byte) (this.frameData[1].length - 7);
                        this.timings[2] = (byte) (this.frameData[3].length - 7);
                        this.timings[3] = (byte) (this.frameData[3].length - 7);
                    } catch (Exception e) {
                    }

                    // Three timing bytes from the stream replace the fallbacks.
                    this.timings[0] = stream.readByte();
                    this.timings[1] = stream.readByte();
                    this.timings[2] = stream.readByte();
                    this.timings[3] = this.timings[2];
                } catch (Exception e) {
                } finally {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }

                }
            }

            this.loaded = true;
        }
    }

    private boolean loadFromResource(int id) {
        try {
            byte[] stored;
            // Returns false when nothing is saved under this key, or on any exception, so load
            // goes on to the bundled resource.
            if ((stored = Settings.readBytes("eff" + id)) == null) {
                return false;
            } else {
                DataInputStream stream;
                // Copies the remaining bytes. The count is cast to short, so above 32767 it turns
                // negative; the allocation then throws and the method returns false.
                byte[] bytes = new byte[(short) (stream = new DataInputStream(new ByteArrayInputStream(stored))).available()];
                stream.read(bytes, 0, bytes.length);
                this.parse(bytes);
                this.expiryTime = Platform.currentTimeMillis() + 60000L;
                // The cache entry is this loader itself, so anyone holding the cached object sees
                // the parsed data.
                ResourceCache.effectCache.put(id + "", this);

                try {
                    stream.close();
                } catch (Exception e) {
                }

                this.retryTime = Platform.currentTimeMillis() + 10000L;

                try {
                    stream.close();
                } catch (Exception e) {
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public final void load(int id) {
        InputStream stream = null;

        try {
            // Expiry is refreshed on every call, even when the throttle below returns early.
            this.expiryTime = Platform.currentTimeMillis() + 60000L;
            // Comparing the difference with 0 makes the method return during the 10 s after the
            // last attempt.
            if (Platform.currentTimeMillis() - this.retryTime < 0L) {
                return;
            }

            if (this.loadFromResource(id)) {
                return;
            }

            // Bundled files are named by id minus Constants.effectBase; id effectBase + 5 opens
            // /datahd/effskill/5.
            if ((stream = Platform.openResource("/datahd/effskill/" + (id - Constants.effectBase))) == null) {
                // A fresh, unloaded loader fills the cache slot, so the id has an entry after the
                // request is sent. Only this loader's expiry and retry times are set, not the
                // placeholder's.
                EffectDataLoader placeholder = new EffectDataLoader();
                this.expiryTime = Platform.currentTimeMillis() + 60000L;
                ResourceCache.effectCache.put(id + "", placeholder);
                PacketSender sender = PacketSender.getInstance();
                sender.sendIntB(id);
                this.retryTime = Platform.currentTimeMillis() + 10000L;
                return;
            } else {
                DataInputStream dataStream;
                byte[] bytes = new byte[(short) (dataStream = new DataInputStream(stream)).available()];
                dataStream.read(bytes, 0, bytes.length);
                this.parse(bytes);
                this.expiryTime = Platform.currentTimeMillis() + 60000L;
                ResourceCache.effectCache.put(id + "", this);

                try {
                    dataStream.close();
                } catch (Exception e) {
                }

                this.retryTime = Platform.currentTimeMillis() + 10000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // stream is null when the open failed or never ran; the close then throws and the
                // error is swallowed.
                stream.close();
            } catch (Exception e) {
            }

        }
    }
}
