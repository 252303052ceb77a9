import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The instruction strip above the mail details. The text fills the strip's width, so a
 * width of 0 (the mail wizard's) still shows it.
 */
public class MailInfo extends JPanel {

	MailInfo(int width, int height, String msg) {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(width, height));
		add(new WrappingLabel(msg), BorderLayout.CENTER);
	}
}
