/*
 * Tests PasteImageApplet.getClipboardImageURL by putting an image or text on the system clipboard
 * and calling the method on a background thread, as paste does. While the call runs, paste records
 * the message of each option-pane dialog it shows and then closes the dialog. Each test then
 * checks the returned string, the applet's label text and the recorded dialog messages. A running
 * UploadServer or a local HttpServer answers the upload, or a port from freePort with nothing
 * listening on it makes the upload fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

// Runs in both parts; 002_part sets errorDialog, as its copy also shows error dialogs.
public class PasteImageAppletTest {
	PasteImageApplet applet = new PasteImageApplet();
	BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
	/**
	 * Messages of the dialogs that paste closed, in the order they appeared.
	 */
	List<Object> dialogs = new ArrayList<>();

	@Before
	public void startApplet() {
		applet.init();
		// The left half is red and the right half is blue, so the checks at x=10 and x=30 each
		// fall inside one colour, away from the edge at x=20 where JPEG blurs them together.
		Graphics g = image.getGraphics();
		g.setColor(new Color(220, 30, 40));
		g.fillRect(0, 0, 20, 30);
		g.setColor(new Color(30, 60, 200));
		g.fillRect(20, 0, 20, 30);
	}

	@Test
	public void pasteUploadsTheImageAsJpeg() throws Exception {
		int port = freePort();
		// main returns once the server has started, and the server keeps serving on its own
		// threads.
		UploadServer.main(new String[] { "" + port, Files.createTempDirectory("up").toString() });
		copyImage();

		String url = paste("http://localhost:" + port + "/upload");

		byte[] jpeg = new URL(url).openStream().readAllBytes();
		// Every JPEG starts with the bytes FF D8.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(40, uploaded.getWidth());
		assertEquals(30, uploaded.getHeight());
		for (int x : new int[] { 10, 30 }) {
			for (int shift = 0; shift < 24; shift += 8) {
				// Shifts 0, 8 and 16 compare blue, green and red separately, within 16 levels,
				// since JPEG is lossy.
				assertEquals(image.getRGB(x, 15) >> shift & 0xFF, uploaded.getRGB(x, 15) >> shift & 0xFF, 16);
			}
		}
		assertEquals("image pasted", applet.lbl.getText());
		assertEquals(List.of(), dialogs);
	}

	@Test
	public void answerArrivingLateIsReadWhole() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/", exchange -> {
			// The length of 4 goes out first and the body comes 500 ms later, so a reader that
			// stops at the first bytes it sees gets less than "late".
			exchange.sendResponseHeaders(200, 4);
			LockSupport.parkNanos(500_000_000);
			exchange.getResponseBody().write("late".getBytes());
			exchange.close();
		});
		server.start();
		copyImage();

		assertEquals("late", paste("http://localhost:" + server.getAddress().getPort() + "/"));
	}

	@Test
	public void textOnTheClipboardIsNoImage() throws Exception {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("text"), null);

		assertEquals("", paste("http://localhost:" + freePort() + "/upload"));
		assertEquals(List.of("No image found."), dialogs);
	}

	@Test
	public void failedUploadReturnsNothing() throws Exception {
		copyImage();

		assertEquals("", paste("http://localhost:" + freePort() + "/upload"));
		assertTrue(applet.lbl.getText().startsWith("an error occurred"));
		// The errorDialog system property says whether this applet also reports the failure in a
		// dialog.
		if (Boolean.getBoolean("errorDialog")) {
			assertEquals(1, dialogs.size());
			assertTrue(dialogs.get(0).toString().startsWith("an error occurred"));
		} else {
			assertEquals(List.of(), dialogs);
		}
	}

	void copyImage() {
		// Offers only imageFlavor, yet getTransferData returns the image whatever flavor it is
		// asked for.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return image;
			}
		}, null);
	}

	// calls the applet as the page's script does; closes its dialogs as the user would
	String paste(String url) throws Exception {
		// The call runs on its own thread because it may not return while its dialog is open, so
		// this thread polls every 50 ms and closes each dialog. Closing the dialog on the event
		// thread and waiting for that means it is no longer showing at the next scan, so it is not
		// recorded twice.
		FutureTask<String> call = new FutureTask<>(() -> applet.getClipboardImageURL(url));
		new Thread(call).start();
		while (!call.isDone()) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialogs.add(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
					SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
				}
			}
			Thread.sleep(50);
		}
		// If the call threw, get rethrows that exception wrapped in an ExecutionException.
		return call.get();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system choose a port, which is closed again before anyone uses it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
