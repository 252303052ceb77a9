/*
 * Paints the image onto an RGB buffer and writes that buffer through ImageIO as a GIF; an
 * IOException reports that no GIF writer accepted it.
 */
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image to a stream as a GIF.
 */
public class GifEncoder {
	private Image image;
	private OutputStream out;

	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException {
		// Needs a loaded image: getWidth(null) and getHeight(null) give -1 otherwise, and
		// BufferedImage rejects that size.
		BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		if (!ImageIO.write(rgb, "gif", out))
			throw new IOException("no GIF writer");
	}
}
