/*
 * Holds wrapped text lines with an alignment code and a font; measureWidth returns the widest
 * non-null line in that font, or 0 when lines is null.
 */
package unnamed;

public final class TextRow {
	public String[] lines;

	public byte align = 0;

	public byte lineIndex = -1;

	public short delay;

	public FontSet font = null;

	public TextRow(String[] l, int a) {
		lines = l;
		if (lines != null) {
			// Alignment is stored only when lines is non-null, otherwise it stays 0.
			align = (byte) a;
		}
	}

	public final void setText(String[] l, FontSet f) {
		lines = l;
		font = f;
	}

	public final int measureWidth() {
		int result = 0;
		int w = 0;
		
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] == null) continue;
				// A font must be set through setText before measuring any non-null line.
				w = font.measure(lines[i]);
				result = result > w ? result : w;
			}
		}
		return result;
	}
}
