/*
 * Stands in for the news server's services (DESIGN section 7), seeded from
 * stubs/server/data/news.json: QueryFirstPartsAll answers the columns; QueryParts {partId} the
 * column's news; QueryPartStatus {newsid} IsSuccess and Message 2 for photo news, 1 for an
 * article (a news item's "Status"); SendRevelations {userId, appId, content} keeps the report in
 * REVELATIONS per user. Also serves the custom tab's page, /files/custom.html.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsStub {
	/** Reports by user id. */
	public static final Map<String, List<String>> REVELATIONS = new ConcurrentHashMap<String, List<String>>();
	private static JsonObject data;

	static void register() {
		try {
			if (data == null) {
				data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/news.json")), "UTF-8")).getAsJsonObject();
				HttpStub.putFile("custom.html", Files.readAllBytes(Paths.get("stubs/server/data/custom.html")));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		HttpStub.HANDLERS.put("QueryFirstPartsAll", body -> data.get("parts").toString());
		HttpStub.HANDLERS.put("QueryParts", body -> {
			String partId = field(body, "partId");
			JsonArray out = new JsonArray();
			for (JsonElement news : data.getAsJsonArray("news")) {
				if (news.getAsJsonObject().get("PartId").getAsString().equals(partId)) {
					out.add(news);
				}
			}
			return out.toString();
		});
		HttpStub.HANDLERS.put("QueryPartStatus", body -> {
			String newsId = field(body, "newsid");
			for (JsonElement news : data.getAsJsonArray("news")) {
				if (news.getAsJsonObject().get("NewsId").getAsString().equals(newsId)) {
					return "{\"IsSuccess\":true,\"Message\":" + news.getAsJsonObject().get("Status") + "}";
				}
			}
			return "{\"IsSuccess\":false,\"Message\":0}";
		});
		HttpStub.HANDLERS.put("SendRevelations", body -> {
			REVELATIONS.computeIfAbsent(field(body, "userId"), k -> new CopyOnWriteArrayList<String>())
					.add(field(body, "content"));
			return "{\"IsSuccess\":true}";
		});
	}

	private static String field(String body, String name) {
		JsonElement value = JsonParser.parseString(body).getAsJsonObject().get(name);
		return value == null ? "" : value.getAsString();
	}
}
