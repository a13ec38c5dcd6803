// Stand-in for the upload server: stores each POSTed body as a new .jpg in FOLDER, answers with its URL, and serves it back.
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UploadServer {
	public static void main(String[] args) throws Exception {
		Path folder = Files.createDirectories(Paths.get(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			if ("POST".equals(exchange.getRequestMethod())) {
				Path file = Files.createTempFile(folder, "image", ".jpg");
				Files.write(file, exchange.getRequestBody().readAllBytes());
				answer = ("http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + file.getFileName()).getBytes();
			} else {
				Path file = folder.resolve(new File(exchange.getRequestURI().getPath()).getName());
				answer = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			}
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			if (answer != null) {
				exchange.getResponseBody().write(answer);
			}
			exchange.close();
		});
		server.start();
	}
}
