/*
 * The message center's socket client (the app's own). One connection to the message server
 * (AddressConfig "MessageServer", host:port) for one user; one JSON object a line. It sends
 * {"type":"login","userId"} and {"type":"msg","msgId","from","to","appId","body"}, and reads
 * {"type":"ack","msgId","ok"} (to the ContactReqCallBack), {"type":"msg","body"} (a MessageBody,
 * stored in the contact store), {"type":"ad","body"} (an AdvertiseMessageDto, to the AdListener)
 * and {"type":"news","body"} (a news notice {"partId"} for a newspaper column, to the NewsListener).
 * Callbacks and listeners run on the main thread.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AddressConfig;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocketApi {
	private static SocketApi instance;
	private Context context;
	private String address;// host:port
	private Handler handler = new Handler(Looper.getMainLooper());
	private ContactReqHandler.ContactReqCallBack contactReqCallBack;
	private ReceiveListener receiveListener;
	private AdListener adListener;
	private NewsListener newsListener;
	private Socket socket;
	private Writer writer;
	private String userId;

	/** A received chat message, after it is stored. */
	public interface ReceiveListener {
		void onReceive(ChatMsgEntity entity);
	}

	/** A received ad, its loginUserId set to the connected user (the marketing part hands it to MessageManager). */
	public interface AdListener {
		void onAd(AdvertiseMessageDto message);
	}

	/** A newspaper column has news. */
	public interface NewsListener {
		void onNews(String partId);
	}

	private SocketApi(Context context) {
		this.context = context.getApplicationContext();
		address = AddressConfig.getInstance().getAddress("MessageServer");
	}

	public static synchronized SocketApi getInstance(Context context) {
		if (instance == null) {
			instance = new SocketApi(context);
		}
		return instance;
	}

	/** One slot: the last chat screen to set it gets the receipts. */
	public void setContactReqCallBack(ContactReqHandler.ContactReqCallBack callBack) {
		this.contactReqCallBack = callBack;
	}

	public void setReceiveListener(ReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setNewsListener(NewsListener newsListener) {
		this.newsListener = newsListener;
	}

	/**
	 * Connects and logs in as userId; does nothing when already connected as that user, and drops a
	 * connection of another user first. Throws when the server cannot be reached.
	 */
	public synchronized void connect(String userId) throws IOException {
		if (socket != null && userId.equals(this.userId)) {
			return;
		}
		close();
		int colon = address.lastIndexOf(':');
		final Socket s = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		socket = s;
		writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
		this.userId = userId;
		final String user = userId;
		write("type", "login", "userId", userId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(s, user);
			}
		}).start();
	}

	/**
	 * Sends a chat message, connecting as fromUserId first if needed; throws when it cannot be
	 * sent. The receipt comes later through the ContactReqCallBack.
	 */
	public synchronized void sendMessage(String fromUserId, String json, String toUserId, String appId, String msgId) throws Exception {
		connect(fromUserId);
		write("type", "msg", "msgId", msgId, "from", fromUserId, "to", toUserId, "appId", appId, "body", json);
	}

	/** Writes one line: a JSON object of the given names and values. */
	private void write(String... pairs) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		writer.write(new JSONObject(map).toString() + "\n");
		writer.flush();
	}

	private synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	private void read(Socket s, String user) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				try {
					JSONObject o = new JSONObject(line);
					String type = o.optString("type");
					if ("ack".equals(type)) {
						ack(o.optBoolean("ok"), o.optString("msgId"));
					} else if ("msg".equals(type)) {
						receive(user, o.getString("body"));
					} else if ("ad".equals(type)) {
						ad(user, o.getString("body"));
					} else if ("news".equals(type)) {
						news(new JSONObject(o.getString("body")).getString("partId"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// closed
		}
		synchronized (this) {
			if (socket == s) {
				close();
			}
		}
	}

	private void ack(final boolean ok, final String msgId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (contactReqCallBack != null) {
					contactReqCallBack.Call(ok, msgId);
				}
			}
		});
	}

	/** Stores a chat message once (by msgId) for user, unread, with its session row; then tells the ReceiveListener. */
	private void receive(String user, String json) throws Exception {
		MessageBody body = GsonUtil.parseMessage(json, MessageBody.class);
		List<MessageBody> bodys = new ArrayList<MessageBody>();
		bodys.add(body);
		ContactDetailHelper.getInstance(context).hasRepeatMsg(bodys);
		if (bodys.isEmpty()) {
			return;
		}
		final ChatMsgEntity entity = new ChatMsgEntity();
		entity.setUserid(user);
		entity.setContactDTO(new ContactDTO(body.getFromid(), body.getUserName(), body.getIconPath()));
		entity.setDate(new Date(body.getDate()));
		entity.setMessage(body.getMessage());
		entity.setType(body.getType());
		entity.setSoundTime(body.getSoundtime());
		entity.setMsgid(body.getMsgId());
		ContactDetailHelper.getInstance(context).insert(entity);
		NewlyContactsHelper.getInstance(context).insert(entity);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (receiveListener != null) {
					receiveListener.onReceive(entity);
				}
			}
		});
	}

	private void news(final String partId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (newsListener != null) {
					newsListener.onNews(partId);
				}
			}
		});
	}

	private void ad(String user, String json) {
		final AdvertiseMessageDto message = GsonUtil.parseMessage(json, AdvertiseMessageDto.class);
		message.setLoginUserId(user);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAd(message);
				}
			}
		});
	}
}
