/**
 * A message panel without an image, as shown at the top of a dialog.
 */
public class OpeningSwingPanel extends ImageMsgPanel {

	OpeningSwingPanel(String msg, int width, int height) {
		super(null, msg, width, height);
	}
}
