/*
 * Holds one typed record in either write mode or read mode. The typeId constructor creates the
 * output stream that getWriter exposes and getBytes reads back. The bytes constructor wraps the
 * data in a StreamReader for getReader. The empty constructor sets neither, and close skips any
 * stream that was not created.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordBuffer
{
    public byte type;
    private ByteArrayOutputStream buffer = null;
    private DataOutputStream writer = null;
    private StreamReader reader = null;

    public RecordBuffer()
    {
    }

    public RecordBuffer(byte typeId)
    {
        type = typeId;
        buffer = new ByteArrayOutputStream();
        writer = new DataOutputStream(buffer);
    }

    RecordBuffer(byte typeId, byte bytes[])
    {
        type = typeId;
        new ByteArrayInputStream(bytes);
        reader = new StreamReader(bytes);
    }

    public byte[] getBytes()
    {
        // Returns everything written through getWriter so far. It needs the write-mode
        // constructor.
        return buffer.toByteArray();
    }

    public DataInputStream getReader()
    {
        return reader.getStream();
    }

    public DataOutputStream getWriter()
    {
        return writer;
    }

    /**
     * Closes the reader if present, then the writer. IO errors are ignored.
     */
    public void close()
    {
        try
        {
            if (reader != null)
            {
                reader.close();
            }
            if (writer == null)
            {
                return;
            }
            writer.close();
        }
        catch (IOException ex)
        {
        }
    }
}
