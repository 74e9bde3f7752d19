/*
 * Tests FontSet wrapping and measuring against the emulator's J2SE fonts. Wrapped lines must fit
 * the width, each break must come before the word that would overflow, a word wider than the line
 * must be cut into pieces that fill it, and widths must be reported divided by
 * ScaledGraphics.scale.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEFontManager;

public class FontSetTest {

    /**
     * Accented text with spaces, long enough to need several lines at 80 and 90 units.
     */
    private static final String TEXT = "Vật phẩm sẽ mất khi bạn bỏ ra đất. Bạn có muốn tiếp tục không?";

    /**
     * MIDP fonts measure through the emulator's current device. The device given here answers
     * only getFontManager, with the emulator's own J2SE font manager.
     */
    @BeforeClass
    public static void useEmulatorFonts() {
        final FontManager fonts = new J2SEFontManager();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
    }

    @Test
    public void wrappedRowFitsThePanelItIsMeasuredFor() {
        // As ItemSelectScreen fills a detail row: wrap the first line, then measure the row.
        TextRow row = new TextRow(new String[] {TEXT}, 0);
        // Wrap at 90, then hand the lines to the row; the row's width must stay within 90, and
        // joining the lines with single spaces must give the text back, so each break removes
        // exactly one space.
        row.setText(FontSet.titleFont.wrapText(row.lines[0], 90), FontSet.titleFont);

        assertTrue(row.lines.length > 1);
        assertTrue(row.measureWidth() <= 90);
        assertEquals(TEXT, join(row.lines));
    }

    @Test
    public void eachLineBreaksBeforeTheWordThatWouldOverflowIt() {
        FontSet font = FontSet.regular;
        String[] lines = font.wrap(TEXT, 80);

        for (int i = 0; i + 1 < lines.length; i++) {
            // A break is correct only if the line fits and adding the next line's first word with
            // its space would not.
            String nextWord = lines[i + 1].split(" ")[0];
            assertTrue(font.getWidth(lines[i]) <= 80);
            assertTrue(font.getWidth(lines[i] + " " + nextWord) > 80);
        }
    }

    @Test
    public void aWordWiderThanTheLineIsCutIntoFullLines() {
        FontSet font = FontSet.bold;
        // Forty letters, too wide for a single 40-unit line in bold.
        String word = "Aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
        String[] lines = font.wrap("Xin " + word, 40);

        assertEquals("Xin", lines[0]);
        StringBuffer rejoined = new StringBuffer();
        for (int i = 1; i < lines.length; i++) {
            assertTrue(font.getWidth(lines[i]) <= 40);
            if (i + 1 < lines.length) {
                // Every piece except the last is full: one more character would push it past 40.
                assertTrue(font.getWidth(lines[i] + lines[i + 1].charAt(0)) > 40);
            }
            rejoined.append(lines[i]);
        }
        // Joining the pieces with no separator must give the word back unchanged.
        assertEquals(word, rejoined.toString());
    }

    @Test
    public void widthsAreInLogicalUnits() {
        // Measured at the device's own size; at scale 2 both measures must give half of it,
        // rounded down by integer division.
        int deviceWidth = FontSet.regular.font.stringWidth(TEXT);
        ScaledGraphics.scale = 2;
        try {
            assertEquals(deviceWidth / 2, FontSet.regular.getWidth(TEXT));
            assertEquals(deviceWidth / 2, Fonts.instance.measure(TEXT));
        } finally {
            // The scale is static and shared, so it is reset even when an assertion fails.
            ScaledGraphics.scale = 1;
        }
    }

    /**
     * Rejoins the lines with one space each, the space the wrap removed at each break.
     */
    private static String join(String[] lines) {
        StringBuffer text = new StringBuffer(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            text.append(' ').append(lines[i]);
        }
        return text.toString();
    }
}
