// Stand-in for the browser's Java plug-in and the page's script: shows PasteImageApplet and
// calls getClipboardImageURL(SERVER_URL) for each line of standard input (the user pasting).
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import javax.swing.JFrame;

public class AppletHost {
	public static void main(String[] args) throws Exception {
		Class<?> type = Class.forName("PasteImageApplet");
		Applet applet = (Applet) type.getDeclaredConstructor().newInstance();
		JFrame frame = new JFrame("PasteImageApplet");
		frame.add(applet);
		applet.init();
		applet.start();
		frame.setSize(300, 100);
		frame.setVisible(true);
		Method paste = type.getMethod("getClipboardImageURL", String.class);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (in.readLine() != null) {
			System.out.println(paste.invoke(applet, args[0]));
		}
		System.exit(0);
	}
}
