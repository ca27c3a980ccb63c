/*
 * Stands in for the message center server that SocketApi talks to: TCP on 127.0.0.1:18081, one
 * JSON object a line. A client logs in with {"type":"login","userId"}; each
 * {"type":"msg","msgId","from","to","appId","body"} is passed on as {"type":"msg","body"} to "to",
 * and answered {"type":"ack","msgId","ok":true,"delivered"}: delivered says whether "to" had it at
 * once or the server keeps it. push (HTTP POST /push) hands {"type":"ad"|"msg"|"news","body"} to a
 * user. What a user who is not connected is sent is kept and handed over, in order, when that user
 * logs in. Connections and kept messages live in memory.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
	/** Lines kept for users who are not connected; also the lock of users and kept. */
	@SuppressWarnings("unchecked")
	private static final Map<String, List<String>> kept = (Map<String, List<String>>) System.getProperties()
			.computeIfAbsent("stubserver.message.kept", k -> new HashMap<String, List<String>>());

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
					synchronized (kept) {
						users.put(user, out);
						List<String> lines = kept.remove(user);
						for (int i = 0; lines != null && i < lines.size(); i++) {
							send(out, lines.get(i));
						}
					}
				} else if (type.equals("msg")) {
					boolean delivered = deliver(o.get("to").getAsString(), "msg", o.get("body").getAsString());
					JsonObject ack = new JsonObject();
					ack.addProperty("type", "ack");
					ack.add("msgId", o.get("msgId"));
					ack.addProperty("ok", true);
					ack.addProperty("delivered", delivered);
					send(out, ack.toString());
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			if (user != null) {
				synchronized (kept) {
					users.remove(user, out);
				}
			}
		}
	}

	/**
	 * Sends {"type", "body"} to userId's connection; when that user is not connected, keeps it for
	 * the next login and answers false.
	 */
	public static boolean deliver(String userId, String type, String body) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("body", body);
		synchronized (kept) {
			PrintWriter out = users.get(userId);
			if (out == null) {
				kept.computeIfAbsent(userId, k -> new ArrayList<String>()).add(o.toString());
				return false;
			}
			send(out, o.toString());
			return true;
		}
	}

	private static void send(PrintWriter out, String line) {
		synchronized (out) {
			out.println(line);
		}
	}

	/**
	 * POST /push {toUserId, kind: "ad" | "chat" | "news", body}: body (a JSON object, or a string
	 * holding one) goes to the user as {"type":"ad"|"msg"|"news","body"}, now or at the user's next
	 * login. Answers IsSuccess true, and Message whether the user had it at once or it is kept.
	 */
	public static String push(String request) {
		JsonObject o = JsonParser.parseString(request).getAsJsonObject();
		JsonElement body = o.get("body");
		String kind = o.get("kind").getAsString();
		boolean sent = deliver(o.get("toUserId").getAsString(), kind.equals("chat") ? "msg" : kind,
				body.isJsonPrimitive() ? body.getAsString() : body.toString());
		JsonObject answer = new JsonObject();
		answer.addProperty("IsSuccess", true);
		answer.addProperty("Message", sent ? "delivered" : "kept until the user connects");
		return answer.toString();
	}
}
