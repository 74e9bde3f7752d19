/*
 * Cache record that pairs an image with timing fields and a mirrored flag; its width reads zero
 * when no image is held.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageEntry
{
	public Image image;

	public long createdAt;

	public boolean mirrored;

	public long lastUsed;

	public final int getWidth()
	{
		if (this.image != null)
		{
			return this.image.getWidth();
		}
		return 0;
	}
}
