/*
 * A Handler for a server-defined command entry. The constructor fills defaults (both scores 32000,
 * level 0, empty lists and strings) and stores the item index. Event 0 builds a message of type
 * -64 holding a zero byte, the item index and the level, sends it, and then dismisses the overlay;
 * event 1 only dismisses it; other events and onDraw do nothing.
 */
package unnamed;

import code.main.MainCanvas;

public final class ServerCommand implements Handler
{
    public byte kind;
    public short itemIndex;
    public short minScore;
    public short maxScore;
    public byte level;
    public ItemList primaryItems;
    public ItemList secondaryItems;
    public String label;
    public String hint;
    
    public ServerCommand(final int itemIndex) {
        this.kind = 0;
        this.minScore = 32000;
        this.maxScore = 32000;
        this.level = 0;
        this.primaryItems = new ItemList();
        this.secondaryItems = new ItemList();
        this.label = "";
        this.hint = "";
        this.itemIndex = (short)itemIndex;
    }
    
    @Override
    public final void onEvent(final int event, final Object data) {
        switch (event) {
            case 0: {
                final PacketSender instance = PacketSender.getInstance();
                final byte level = this.level;
                final short itemIndex = this.itemIndex;
                final PacketSender packetSender = instance;
                final RecordBuffer message = new RecordBuffer((byte)(-64));
                // A write failure is only printed; the message is still sent with whatever was
                // written.
                try {
                    message.getWriter().writeByte(0);
                    message.getWriter().writeShort(itemIndex);
                    message.getWriter().writeByte(level);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                packetSender.connection.send(message);
            }
            // falls through
            case 1: {
                MainCanvas.dismissOverlay();
                break;
            }
            default: {}
        }
    }
    
    @Override
    public final void onDraw(final ScaledGraphics scaledGraphics, final int x, final int y, final int flags, final Object data) {
    }
}
