/*
 * Reads an image from the system clipboard, re-encodes it as JPEG, uploads the bytes to a
 * caller-given URL and returns the server's reply as text. The applet's label reports progress.
 * init must run first, because it creates the label and looks up the clipboard.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PasteImageApplet extends JApplet {
	Clipboard clipboard;
	Toolkit toolkit;
	JLabel lbl;

	/**
	 * If init has not run, lbl is null and the first line throws outside the try block.
	 */
	public String getClipboardImageURL(String url) {
		lbl.setText("pasting image");
		String output = "";
		try {
			DataFlavor imageFlavor = DataFlavor.imageFlavor;

			System.out.println(imageFlavor.getDefaultRepresentationClass());
			BufferedImage transferData = null;
			Transferable clipboardContent = clipboard.getContents(null);
			try {
				// Clipboard content that cannot be read as a BufferedImage ends here. A dialog is
				// shown, an empty string is returned, and the label keeps "pasting image".
				transferData = (BufferedImage) clipboardContent.getTransferData(imageFlavor);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "No image found.");
				return "";
			}
			clipboardContent = null;

			// The canvas is given these pixel dimensions, so the JPEG has the same size as the
			// clipboard image.
			int width = transferData.getWidth(null);
			int height = transferData.getHeight(null);

			// redraw the clipboard image onto a white RGB canvas before JPEG encoding
			BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			final ImageIcon clipboardImage = new ImageIcon(transferData);
			final ImageObserver observer = clipboardImage.getImageObserver();
			bi.getGraphics().setColor(Color.WHITE);
			bi.getGraphics().fillRect(0, 0, width, height);
			bi.getGraphics().drawImage(clipboardImage.getImage(), 0, 0, observer);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
			encoder.encode(bi);

			// send the JPEG bytes to the given URL and return the server's response
			URL u = new URL(url);
			URLConnection con = u.openConnection();
			// Output must be enabled before getOutputStream. For HTTP, this makes the request
			// carry the JPEG as a POST body.
			con.setDoOutput(true);
			con.getOutputStream().write(baos.toByteArray());
			con.getOutputStream().close();
			con.connect();

			InputStream is = con.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until read returns -1, and the try block closes the
			// stream.
			byte[] input = new byte[4096];
			int read;
			try (is) {
				while ((read = is.read(input)) != -1) {
					response.write(input, 0, read);
				}
			}

			// Decodes the reply with the platform default charset.
			output = new String(response.toByteArray());
			System.out.print(output);
			lbl.setText("image pasted");
		} catch (Exception e) {
			lbl.setText("an error occurred: " + e.getMessage());
		}
		return output;
	}

	@Override
	public void init() {
		lbl = new JLabel("");
		lbl.setText("applet started");
		add(lbl);
		toolkit = Toolkit.getDefaultToolkit();
		clipboard = toolkit.getSystemClipboard();
	}
}
