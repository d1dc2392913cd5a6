/*
 * Turns chat content into JSON body strings and hands them to MessageManager, which stores the
 * message and returns its id. The build methods take content that already has a remote url and
 * return MessageManager's result. sendImage, sendAudio and sendVideo take a local file and store a
 * message with an empty url. They then report the id to an optional listener and queue a
 * ChatSendJob with the path, ids and a type code. Bodies are joined by string concatenation, with
 * free text escaped through Gson. Every message gets a fresh id from createChatId.
 */
package com.ixdedex.mobiletalk.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdedex.core.utils.HashUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.service.ChatSendJob;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.util.FileUtils;

public class MessageSender {

	/**
	 * 构造文本消息
	 *
	 * @param bodyStr 内容
	 */
	public static String buildLinkMessage(String conversationId, String bodyStr, boolean isSelf) {
		// Gson.toJson quotes and escapes the text, so an input of b"c yields {"url":"b\"c"}.
		bodyStr = "{\"url\":" + new Gson().toJson(bodyStr) + "}";
		String chatId = createChatId();
		return MessageManager.sendText(conversationId, bodyStr, chatId, isSelf);
	}

	public interface MessageBuiltListener {
		void onMessageBuilt(String msgId);
	}


	public static void sendImageNoCallback(String conversationId, String localPath, boolean isSelf) {
		sendImage(conversationId, localPath, isSelf, null);
	}

	/**
	 * Build a message and add a sending job.
	 */
	public static void sendImage(String conversationId, String localPath, boolean isSelf, MessageBuiltListener listener) {
		int[] imageSize = FileUtils.getImageSize(localPath);

		// Index 0 of the measured size is written as width and index 1 as height; url stays empty
		// in the stored body.
		String bodyStr = "{\"width\":" + imageSize[0] + ",\"height\":\"" + imageSize[1] + "\",\"url\":\"\"}";

		String msgId = MessageManager.sendImageDefault(conversationId, bodyStr, localPath, isSelf);

		// An empty id means no message was stored: the listener is not called and no upload job is
		// queued.
		if (!TextUtils.isEmpty(msgId)) {
			if (listener != null) {
				listener.onMessageBuilt(msgId);
			}
			IxdedexApp.getJobManager().addJobInBackground(new ChatSendJob(localPath, conversationId, msgId, 1002, isSelf));// 发送图片消息
		}
	}

	public static String buildImageMessage(String conversationId, String url, int width, int height, boolean isSelf) {
		String bodyStr = "{\"width\":" + width + ",\"height\":\"" + height + "\",\"url\":\"" + url + "\"}";
		return MessageManager.sendImage(conversationId, bodyStr, "", createChatId(), isSelf);
	}

	public static void sendAudio(String conversationId, String localPath, int time, boolean isSelf, MessageBuiltListener listener) {
		AppLogger.debug("filePath = " + localPath);
		String bodyStr = "{\"duration\":" + time + ",\"url\":\"\"}";
		AppLogger.debug(bodyStr);

		// The duration goes both into the body and, as time, into the queued job.
		String msgId = MessageManager.sendFileDefault(conversationId, bodyStr, localPath, isSelf);
		if (!TextUtils.isEmpty(msgId)) {
			if (listener != null) {
				listener.onMessageBuilt(msgId);
			}
			IxdedexApp.getJobManager().addJobInBackground(new ChatSendJob(localPath, conversationId, msgId, 1003, time, isSelf));//发送语音消息
		}
	}

	public static String buildAudioMessage(String conversationId, String url, double duration, boolean isSelf) {
		// The cast truncates, so a duration of 3.9 is stored as 3.
		String bodyStr = "{\"duration\":" + (int) duration + ",\"url\":\"" + url + "\"}";
		return MessageManager.sendFile(conversationId, bodyStr, "", createChatId(), isSelf);
	}

	public static void sendVideo(String conversationId, String localPath, int width, int height, boolean isSelf, MessageBuiltListener listener) {
		String body = "{\"width\":" + width + ",\"height\":" + height + ",\"url\":\"\"}";

		String msgId = MessageManager.sendVoiceDefault(conversationId, body, localPath,
				isSelf);

		if (!TextUtils.isEmpty(msgId)) {
			if (listener != null) {
				listener.onMessageBuilt(msgId);
			}
			// 添加发送消息任务
			IxdedexApp.getJobManager().addJobInBackground(new ChatSendJob(localPath, conversationId, msgId,
					1004, isSelf));
		}
	}

	public static String buildVideoMessage(String conversationId, String url, int width, int height, boolean isSelf) {
		String body = "{\"width\":" + width + ",\"height\":\"" + height + "\",\"url\":\"" + url + "\"}";

		return MessageManager.sendVoice(conversationId, body, "",
				createChatId(), isSelf);
	}

	//发送群名片
	public static String buildUserCardMessage(String conversationId, String id, String name, String imageUrl, boolean isSelf) {
		// The account name is escaped by Gson, so a name containing quotes keeps the body valid
		// JSON.
		String bodyStr = "{\"url\":\"" + id + "\",\"accountName\":" + new Gson().toJson(name) + ",\"portraitUri\":\"" + imageUrl + "\"}";
		return MessageManager.sendCard(conversationId, bodyStr, createChatId(), isSelf);
	}

	public static String buildGeoMessage(String conversationId, double lat, double lng, boolean isSelf) {
		// Latitude comes first: lat 31.5, lng 120.25 gives {"url":"31.5,120.25"}.
		String bodyStr = "{\"url\":\"" + lat + "," + lng + "\"}";

		return MessageManager.sendLocation(conversationId, bodyStr, createChatId(), isSelf);
	}

	public static String buildLocationMessage(String conversationId, double lat, double lng, String title, String content, boolean isSelf) {
		// Title and address are escaped by Gson; the coordinates go in as plain JSON numbers,
		// longitude before latitude.
		String bodyStr = "{\"name\":" + new Gson().toJson(title) + ",\"address\":" + new Gson().toJson(content) + ",\"longitude\":" + lng + ",\"latitude\":" + lat + "}";
		timber.log.Timber.e(bodyStr);

		return MessageManager.sendCallRecord(conversationId, bodyStr, createChatId(), isSelf, true);
	}

	public static String buildStickerMessage(String conversationId, int stickerType) {
		// The sticker type number is written as a string, so 3 gives {"url":"3"}.
		String bodyStr = "{\"url\":\"" + stickerType + "\"}";
		return MessageManager.sendSystemMessage(conversationId, bodyStr, createChatId());
	}

	public static void sendCallSignal(String roomId, String conversationId, int signal, int sn, boolean isSelf) {
		AppLogger.debug(roomId + "--" + conversationId);
		// For another party's signal, the call is recorded as a received message in the room. For
		// example, signal 2, sn 7 and conversation c1 store {"url":"2,7,c1"} with type 1005. For
		// the user's own signal, only a chat event is sent, and its code depends on whether signal
		// is 0.
		if (!isSelf) {
			String content = "{\"url\":\"" + signal + "," + sn + "," + conversationId + "\"}";

			MessageManager.saveReceivedMessage(roomId, conversationId, createChatId(), 1005, content, isSelf);
		} else {
			if (signal == 0)//正在拨打 ，
			{
				MessageManager.sendChatEvent(conversationId, roomId, 10001);
			} else {
				MessageManager.sendChatEvent(conversationId, roomId, 10002);
			}
		}
	}

	/**
	 * 获取当前用户自定义的数据存取key
	 */
	public static String buildAccountKey(String userDefinedKey) {
		// Prefixing the account keeps different users' keys apart: key draft for account A hashes
		// the string A_draft.
		return HashUtils.hash(AccountInfo.getInstance().getAccount() + "_" +
				userDefinedKey);
	}

	/**
	 * Build a local chat id, apart for ids made within the same millisecond (a forward to several
	 * chats, events handled in a row).
	 */
	public static String createChatId() {
		return HashUtils.hash(System.currentTimeMillis() + DeviceUtils.getSerialNumber() + System.nanoTime());
	}
}
