package peers;

import cmg.tools.ffs.engine.Example;
import cmg.tools.ffs.plugins.iso8583.Iso8583;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.MessageFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/**
 * Stand-in for the HTTP server and ISO8583 host of Ewp, at the ports of an arguments file.
 */
public class Peers {
	public static void main(String[] args) throws Exception {
		Map<String, Object> arguments = Example.load(args[0]);
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt((String) arguments.get("http.port"))), 0);
		http.createContext("/", exchange -> {
			byte[] answer = (exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		http.start();
		ServerSocket iso8583 = new ServerSocket(Integer.parseInt((String) arguments.get("iso8583.port")), 50, InetAddress.getByName("localhost"));
		new Thread(() -> answer(iso8583)).start();
	}

	private static void answer(ServerSocket server) {
		MessageFactory<IsoMessage> factory = Iso8583.factory();
		try (Socket socket = server.accept()) {
			new Thread(() -> answer(server)).start();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				IsoMessage response = factory.createResponse(Iso8583.receive(factory, in));
				response.setValue(39, "00", IsoType.ALPHA, 2);
				response.write(socket.getOutputStream(), 2);
			}
		} catch (Exception e) {
			// the connection ended
		}
	}
}
