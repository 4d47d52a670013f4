package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

public class FrameInputStreamTest
{
    private static byte[] deflate(String text, int level) throws IOException
    {
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(text.getBytes("UTF-8"));
        deflater.finish();
        byte[] buffer = new byte[text.length() * 2 + 64];
        int length = deflater.deflate(buffer);
        byte[] result = new byte[length];
        System.arraycopy(buffer, 0, result, 0, length);
        return result;
    }

    private static void frame(DataOutputStream out, byte[] body) throws IOException
    {
        out.writeInt(body.length + 1);
        out.writeByte(1);
        out.write(body);
    }

    private static String readRest(InputStream in) throws IOException
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read())
            text.write(b);
        return new String(text.toByteArray(), "UTF-8");
    }

    @Test
    public void compressedFramesComeBackFrameAfterFrame() throws IOException
    {
        StringBuffer words = new StringBuffer();
        Random random = new Random(7);
        for (int i = 0; i < 4000; i++)
            words.append("word").append(random.nextInt(300)).append(i % 13 == 0 ? '\n' : ' ');
        String[] texts = { "hello, page", words.toString(), "stored as it is" };
        int[] levels = { Deflater.DEFAULT_COMPRESSION, Deflater.BEST_COMPRESSION, Deflater.NO_COMPRESSION };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < texts.length; i++)
        {
            byte[] body = deflate(texts[i], levels[i]);
            // The block types: fixed, dynamic, stored.
            assertEquals(new int[] { 1, 2, 0 }[i], (body[0] >> 1) & 3);
            frame(out, body);
        }
        frame(out, "plain".getBytes("UTF-8"));

        FrameInputStream in = new FrameInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (int i = 0; i < texts.length; i++)
        {
            assertEquals(1, in.read());
            in.setReadMode(true);
            assertEquals(texts[i], readRest(in));
            in.skipPending();
        }
        assertEquals(1, in.read());
        assertEquals("plain", readRest(in));
    }

    @Test
    public void skipPendingLeavesTheNextFrameWhole() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        frame(out, deflate("first frame, read only in part", 6));
        frame(out, "second".getBytes("UTF-8"));
        FrameInputStream in = new FrameInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.read();
        in.setReadMode(true);
        assertEquals('f', in.read());
        in.skipPending();
        assertEquals(1, in.read());
        assertEquals("second", readRest(in));
    }

    @Test
    public void aRepeatPastTheEndOfTheLengthsFails() throws IOException
    {
        // A dynamic block whose code-length code has only 0 and 18, then 138 zeros twice: past
        // the 258 lengths of 257 literals and 1 distance.
        long bits = 0;
        int count = 0;
        int[][] fields = { { 1, 1 }, { 2, 2 }, { 0, 5 }, { 0, 5 }, { 0, 4 }, { 0, 3 }, { 0, 3 }, { 1, 3 }, { 1, 3 }, { 1, 1 }, { 127, 7 }, { 1, 1 }, { 127, 7 } };
        for (int i = 0; i < fields.length; i++)
        {
            bits |= (long) fields[i][0] << count;
            count += fields[i][1];
        }
        byte[] body = new byte[(count + 7) / 8];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) (bits >>> (8 * i));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frame(new DataOutputStream(bytes), body);
        FrameInputStream in = new FrameInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.read();
        in.setReadMode(true);
        try
        {
            in.read();
            fail();
        }
        catch (IOException expected)
        {
            assertEquals(IOException.class, expected.getClass());
        }
    }
}
