/*
 * Stands in for the news server's services, seeded from
 * stubs/server/data/news.json: QueryFirstPartsAll answers the columns; QueryParts {partId} the
 * column's news; QueryPartStatus {newsid} IsSuccess and Message 2 for photo news, 1 for an
 * article (a news item's "Status"); SendRevelations {userId, appId, content} keeps the report in
 * REVELATIONS per user. Also serves the custom tab's page, /files/custom.html.
 * Photo news: QueryPhotos {newsId} answers IsSuccess and Data [{PhotosList (news.json "photos"),
 * NewsList (up to four other photo news)}]. Favourites per user: AddAppFavorite and
 * RemoveAppFavorite {newsId, userId} answer Result true (RemoveAppFavorite: false, Error "该文章已被删除",
 * for news it does not have), QueryFavorite Result (whether it is
 * one), GetAppFavorites {userId} TotalCount and Data (the news with FavoriteDate, newest first).
 * UpdateNewsPraises {newsId, userId, isPraise} keeps who praised, Result true.
 * SendComment (a PostCommentDTO: newId, parentId, toUserId, userId, userName, content) answers the
 * stored comment; QueryAppNewsCommentsNew {newsId, pageIndex, pageSize} CommentCount and
 * NewsInfoDTOs (newest first). This state is in the system properties (one for all sandboxes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsStub {
	/** Reports by user id. */
	public static final Map<String, List<String>> REVELATIONS = new ConcurrentHashMap<String, List<String>>();
	/** Favourites: user id to news id to the date. */
	public static final Map<String, Map<String, String>> FAVORITES = shared("favorites");
	/** Praises: news id to the users who praised it. */
	public static final Map<String, Set<String>> PRAISES = shared("praises");
	/** Comments: news id to its comments (JSON), newest first. */
	public static final Map<String, List<String>> COMMENTS = shared("comments");
	private static JsonObject data;

	@SuppressWarnings("unchecked")
	private static <T> T shared(String name) {
		return (T) System.getProperties().computeIfAbsent("stubserver.news." + name, k -> new ConcurrentHashMap<Object, Object>());
	}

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
		HttpStub.HANDLERS.put("QueryPhotos", body -> {
			JsonObject photos = data.getAsJsonObject("photos");
			String newsId = field(body, "newsId");
			if (!photos.has(newsId)) {
				return "{\"IsSuccess\":false,\"Message\":\"图集不存在\"}";
			}
			JsonArray recommend = new JsonArray();
			for (JsonElement news : data.getAsJsonArray("news")) {
				String id = news.getAsJsonObject().get("NewsId").getAsString();
				if (recommend.size() < 4 && !id.equals(newsId) && photos.has(id)) {
					recommend.add(news);
				}
			}
			JsonObject bean = new JsonObject();
			bean.add("PhotosList", photos.get(newsId));
			bean.add("NewsList", recommend);
			return "{\"IsSuccess\":true,\"Data\":[" + bean + "]}";
		});
		HttpStub.HANDLERS.put("AddAppFavorite", body -> {
			favorites(body).put(field(body, "newsId"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return result(true);
		});
		HttpStub.HANDLERS.put("RemoveAppFavorite", body -> {
			favorites(body).remove(field(body, "newsId"));
			return news(field(body, "newsId")) ? result(true) : "{\"Result\":false,\"Error\":\"该文章已被删除\"}";
		});
		HttpStub.HANDLERS.put("QueryFavorite", body -> result(favorites(body).containsKey(field(body, "newsId"))));
		HttpStub.HANDLERS.put("GetAppFavorites", body -> {
			Map<String, String> favorites = favorites(body);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement news : data.getAsJsonArray("news")) {
				String date = favorites.get(news.getAsJsonObject().get("NewsId").getAsString());
				if (date != null) {
					JsonObject item = news.getAsJsonObject().deepCopy();
					item.addProperty("FavoriteDate", date);
					list.add(item);
				}
			}
			list.sort((a, b) -> b.get("FavoriteDate").getAsString().compareTo(a.get("FavoriteDate").getAsString()));
			return "{\"TotalCount\":" + list.size() + ",\"Data\":" + list + "}";
		});
		HttpStub.HANDLERS.put("UpdateNewsPraises", body -> {
			Set<String> users = PRAISES.computeIfAbsent(field(body, "newsId"), k -> ConcurrentHashMap.newKeySet());
			if (Boolean.parseBoolean(field(body, "isPraise"))) {
				users.add(field(body, "userId"));
			} else {
				users.remove(field(body, "userId"));
			}
			return result(true);
		});
		HttpStub.HANDLERS.put("SendComment", body -> {
			JsonObject comment = new JsonObject();
			comment.addProperty("CommentId", UUID.randomUUID().toString());
			comment.addProperty("NewsId", field(body, "newId"));
			comment.addProperty("ParentId", field(body, "parentId"));
			comment.addProperty("ToUserId", field(body, "toUserId"));
			comment.addProperty("UserId", field(body, "userId"));
			comment.add("UserName", JsonParser.parseString(body).getAsJsonObject().get("userName"));
			comment.addProperty("Content", field(body, "content"));
			comment.addProperty("CommentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			COMMENTS.computeIfAbsent(field(body, "newId"), k -> new CopyOnWriteArrayList<String>()).add(0, comment.toString());
			return comment.toString();
		});
		HttpStub.HANDLERS.put("QueryAppNewsCommentsNew", body -> {
			List<String> all = COMMENTS.getOrDefault(field(body, "newsId"), new ArrayList<String>());
			int size = Integer.parseInt(field(body, "pageSize"));
			int from = Math.min(all.size(), (Integer.parseInt(field(body, "pageIndex")) - 1) * size);
			return "{\"CommentCount\":" + all.size() + ",\"NewsInfoDTOs\":["
					+ String.join(",", all.subList(from, Math.min(all.size(), from + size))) + "]}";
		});
		HttpStub.HANDLERS.put("SendRevelations", body -> {
			REVELATIONS.computeIfAbsent(field(body, "userId"), k -> new CopyOnWriteArrayList<String>())
					.add(field(body, "content"));
			return "{\"IsSuccess\":true}";
		});
	}

	private static boolean news(String newsId) {
		for (JsonElement news : data.getAsJsonArray("news")) {
			if (news.getAsJsonObject().get("NewsId").getAsString().equals(newsId)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> favorites(String body) {
		return FAVORITES.computeIfAbsent(field(body, "userId"), k -> new ConcurrentHashMap<String, String>());
	}

	private static String result(boolean result) {
		return "{\"Result\":" + result + "}";
	}

	private static String field(String body, String name) {
		JsonElement value = JsonParser.parseString(body).getAsJsonObject().get(name);
		return value == null ? "" : value.getAsString();
	}
}
