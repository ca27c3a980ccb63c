/*
 * Stands in for the news server's my-comments services, over the comments that
 * NewsStub keeps (NewsStub.COMMENTS). QueryAppUserCommentsExReplayNew {userId, fetchCount, newold,
 * datetime} answers Result, CommentCount (all the user's comments) and NewsInfoDTOs: the user's
 * newest fetchCount comments (with newold 1 only those older than datetime), each with its
 * ReplyComments (the comments whose ParentId is it, oldest first), and ParentCommentDTOs (the
 * comments they answer). A comment without GrandpaId gets the all-zero one. DeleteComment
 * {commentId, userId} deletes the comment if that user wrote it (IsSuccess), else refuses.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class UserCenterStub {

	static void register() {
		HttpStub.HANDLERS.put("QueryAppUserCommentsExReplayNew", body -> {
			JsonObject req = JsonParser.parseString(body).getAsJsonObject();
			String before = req.get("newold").getAsInt() == 1 ? req.get("datetime").getAsString() : null;
			List<JsonObject> all = all();
			JsonArray page = new JsonArray();
			JsonArray parents = new JsonArray();
			int count = 0;
			for (JsonObject comment : all) {
				if (!comment.get("UserId").getAsString().equals(req.get("userId").getAsString())) {
					continue;
				}
				count++;
				if (page.size() < req.get("fetchCount").getAsInt() && (before == null || time(comment).compareTo(before) < 0)) {
					JsonArray replies = new JsonArray();
					for (int i = all.size() - 1; i >= 0; i--) {
						if (id(comment).equals(all.get(i).get("ParentId").getAsString())) {
							replies.add(all.get(i));
						}
						if (id(all.get(i)).equals(comment.get("ParentId").getAsString())) {
							parents.add(all.get(i));
						}
					}
					comment.add("ReplyComments", replies);
					page.add(comment);
				}
			}
			return "{\"Result\":true,\"CommentCount\":" + count + ",\"NewsInfoDTOs\":" + page + ",\"ParentCommentDTOs\":" + parents + "}";
		});
		HttpStub.HANDLERS.put("DeleteComment", body -> {
			JsonObject req = JsonParser.parseString(body).getAsJsonObject();
			for (List<String> comments : NewsStub.COMMENTS.values()) {
				for (String json : comments) {
					JsonObject comment = JsonParser.parseString(json).getAsJsonObject();
					if (id(comment).equals(req.get("commentId").getAsString())) {
						if (!comment.get("UserId").getAsString().equals(req.get("userId").getAsString())) {
							return "{\"IsSuccess\":false,\"Message\":\"只能删除自己的评论\"}";
						}
						comments.remove(json);
						return "{\"IsSuccess\":true}";
					}
				}
			}
			return "{\"IsSuccess\":false,\"Message\":\"评论不存在\"}";
		});
	}

	/** Every comment, newest first. */
	private static List<JsonObject> all() {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (List<String> comments : NewsStub.COMMENTS.values()) {
			for (String json : comments) {
				JsonObject comment = JsonParser.parseString(json).getAsJsonObject();
				if (!comment.has("GrandpaId")) {
					comment.addProperty("GrandpaId", "00000000-0000-0000-0000-000000000000");
				}
				all.add(comment);
			}
		}
		all.sort((a, b) -> time(b).compareTo(time(a)));
		return all;
	}

	private static String id(JsonObject comment) {
		return comment.get("CommentId").getAsString();
	}

	private static String time(JsonElement comment) {
		return comment.getAsJsonObject().get("CommentTime").getAsString();
	}
}
