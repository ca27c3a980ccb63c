/*
 * Stands in for the ad reply service (HttpUtils.AD_REPLY, last segment GetReply): a reply
 * {"dto":{"content","msgId","msgType","pic","userId"}} is stored under its ad's msgId and answered
 * {"IsSuccess":true,"Message":""}; an empty one (no content, no picture) is refused, IsSuccess false.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdStub {
	/** The stored replies (their dto as JSON) by ad msgId, in the system properties as MessageStub's users. */
	@SuppressWarnings("unchecked")
	public static final Map<String, List<String>> REPLIES = (Map<String, List<String>>) System.getProperties()
			.computeIfAbsent("stubserver.ad.replies", k -> new ConcurrentHashMap<String, List<String>>());

	static void register() {
		HttpStub.HANDLERS.put("GetReply", AdStub::reply);
	}

	private static String reply(String request) {
		JsonObject dto = JsonParser.parseString(request).getAsJsonObject().getAsJsonObject("dto");
		boolean ok = !text(dto, "content").isEmpty() || !text(dto, "pic").isEmpty();
		if (ok) {
			REPLIES.computeIfAbsent(text(dto, "msgId"), k -> new CopyOnWriteArrayList<String>()).add(dto.toString());
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("IsSuccess", ok);
		answer.addProperty("Message", ok ? "" : "empty reply");
		return answer.toString();
	}

	private static String text(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : "";
	}
}
