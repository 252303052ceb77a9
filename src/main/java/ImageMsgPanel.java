/*
 * Shows an optional image above a block of wrapping text, and changeLabel replaces that text
 * afterwards.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageMsgPanel extends JPanel {

    private Image img;

    private String msg;

    private int width;

    private int height;

    JPanel imgPanel;

    JPanel msgPanel;

    JLabel label;

    private WrappingLabel wraplabel;

    /**
     * When an image is given it sits in the north, and the width parameter is reduced by 10 before
     * it sizes the text label, while the width field keeps the value passed in.
     */
    ImageMsgPanel(Image img, String msg, int width, int height) {
        this.img = img;
        this.msg = msg;
        this.width = width;
        this.height = height;
        setSize(width, height);

        /* image panel */
        if (img != null) {
            imgPanel = new JPanel();
            imgPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            width -= 10;
            imgPanel.setSize(width, height);

            ImageIcon icon = new ImageIcon(img);
            label = new JLabel(icon);
            imgPanel.add(label);
        }

        /* msg panel */
        msgPanel = new JPanel();

        /* msg label */
        wraplabel = new WrappingLabel(msg);
        wraplabel.setBounds(0, 0, width, height);
        msgPanel.add(wraplabel);

        setLayout(new BorderLayout());
        if (img != null)
            add(imgPanel, BorderLayout.NORTH);
        add(msgPanel, BorderLayout.CENTER);
    }

    /**
     * Updates the wrapping label created in the constructor; the image stays as it is.
     */
    public void changeLabel(String msg) {
        wraplabel.setTextValue(msg);
    }

}
