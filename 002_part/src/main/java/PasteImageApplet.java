/*
 * Takes an image from the system clipboard, redraws it into an RGB image, encodes it as JPEG and
 * sends the bytes to a server URL, returning the server's reply as text. init must run first,
 * because it creates the label and gets the clipboard that getClipboardImageURL uses. Progress and
 * errors are reported on the label and in dialogs.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PasteImageApplet extends JApplet {

    /**
     * Set in init and read by getClipboardImageURL.
     */
    Clipboard clipboard;
    Toolkit toolkit;
    JLabel lbl;

    /**
     * Returns the server's reply body, or an empty string when the clipboard has no image or any
     * later step throws.
     */
    public String getClipboardImageURL(String server) {

        lbl.setText("pasting image");
        String url = "";

        try {
            DataFlavor dataFlavor = DataFlavor.imageFlavor;

            System.out.println(dataFlavor.getDefaultRepresentationClass());

            Object o = null;
            try {
                // Any failure here, including a clipboard that does not offer image data, ends the
                // call with an empty result.
                o = this.clipboard.getContents(null).getTransferData(dataFlavor);
            } catch (Exception clipboardError) {
                JOptionPane.showMessageDialog(null, "No image found.");
                return "";
            }

            // A value of another image class throws ClassCastException, which the outer handler
            // reports.
            BufferedImage bi = (BufferedImage) o;

            int w = bi.getWidth(null);
            int h = bi.getHeight(null);
            // TYPE_INT_RGB has no alpha channel, so the copy drops transparency, which JPEG cannot
            // store anyway.
            BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            ImageIcon i = new ImageIcon(bi);
            ImageObserver io = i.getImageObserver();

            // paint a background first, then the clipboard image on top
            bimg.getGraphics().setColor(Color.WHITE);
            bimg.getGraphics().fillRect(0, 0, w, h);
            bimg.getGraphics().drawImage(i.getImage(), 0, 0, io);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The encoder writes into memory so that the whole JPEG can be sent in one write.
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(stream);
            encoder.encode(bimg);

            // upload the JPEG; the server answers with the image URL
            URL u = new URL(server);
            URLConnection uc = u.openConnection();
            // This must come before getOutputStream; for HTTP URLs it makes the request a POST.
            uc.setDoOutput(true);
            OutputStream os = uc.getOutputStream();
            os.write(stream.toByteArray());
            os.close();
            uc.connect();

            InputStream is = uc.getInputStream();
            try (is) {
                // The reply is decoded with the platform default charset, and the whole body
                // becomes the result.
                url = new String(is.readAllBytes());
            }
            System.out.print(url);

            lbl.setText("image pasted");

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "an error occurred: \n" + e.getMessage());
            lbl.setText("an error occurred: " + e.getMessage());
        }

        return url;
    }

    @Override
    public void init() {
        lbl = new JLabel("");
        lbl.setText("applet started");
        add(lbl);
        this.toolkit = Toolkit.getDefaultToolkit();
        this.clipboard = toolkit.getSystemClipboard();
    }
}
