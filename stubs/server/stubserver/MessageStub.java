/*
 * Stands in for the message center server that SocketApi talks to: TCP on 127.0.0.1:18081, one
 * JSON object a line. A client logs in with {"type":"login","userId"}; each
 * {"type":"msg","msgId","from","to","appId","body"} is answered {"type":"ack","msgId","ok":true}
 * and passed on as {"type":"msg","body"} to "to" when that user is connected. push (HTTP POST /push)
 * hands {"type":"ad"|"msg"|"news","body"} to a connected user. Connections live in memory.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageStub {
	public static final int PORT = 18081;
	/**
	 * Connections by user. Robolectric loads these classes once per sandbox, so the map lives in
	 * the system properties: the one server and every sandbox's push see the same map.
	 */
	@SuppressWarnings("unchecked")
	private static final Map<String, PrintWriter> users = (Map<String, PrintWriter>) System.getProperties()
			.computeIfAbsent("stubserver.message.users", k -> new ConcurrentHashMap<String, PrintWriter>());

	/** Serves on 127.0.0.1:18081; when the port is taken the server already runs. */
	static void start() {
		final ServerSocket server;
		try {
			server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			return;
		}
		daemon(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					daemon(() -> serve(s));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "MessageStub");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s) {
		String user = null;
		PrintWriter out = null;
		try (Socket socket = s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			for (String line; (line = in.readLine()) != null; ) {
				JsonObject o = JsonParser.parseString(line).getAsJsonObject();
				String type = o.get("type").getAsString();
				if (type.equals("login")) {
					user = o.get("userId").getAsString();
					users.put(user, out);
				} else if (type.equals("msg")) {
					deliver(o.get("to").getAsString(), "msg", o.get("body").getAsString());
					JsonObject ack = new JsonObject();
					ack.addProperty("type", "ack");
					ack.add("msgId", o.get("msgId"));
					ack.addProperty("ok", true);
					send(out, ack);
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			if (user != null) {
				users.remove(user, out);
			}
		}
	}

	/** Sends {"type", "body"} to userId's connection; false when that user is not connected. */
	public static boolean deliver(String userId, String type, String body) {
		PrintWriter out = userId == null ? null : users.get(userId);
		if (out == null) {
			return false;
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("body", body);
		send(out, o);
		return true;
	}

	private static void send(PrintWriter out, JsonObject o) {
		synchronized (out) {
			out.println(o.toString());
		}
	}

	/**
	 * POST /push {toUserId, kind: "ad" | "chat" | "news", body}: body (a JSON object, or a string
	 * holding one) goes to the user as {"type":"ad"|"msg"|"news","body"}. Answers IsSuccess: whether
	 * the user was connected.
	 */
	public static String push(String request) {
		JsonObject o = JsonParser.parseString(request).getAsJsonObject();
		JsonElement body = o.get("body");
		String kind = o.get("kind").getAsString();
		boolean sent = deliver(o.get("toUserId").getAsString(), kind.equals("chat") ? "msg" : kind,
				body.isJsonPrimitive() ? body.getAsString() : body.toString());
		JsonObject answer = new JsonObject();
		answer.addProperty("IsSuccess", sent);
		answer.addProperty("Message", sent ? "" : "user not connected");
		return answer.toString();
	}
}
