/*
 * Backs a chat ListView with one conversation's messages, keeping an ordered list plus an array
 * copy of it that every read method uses. The mutators addMessages, appendMessages,
 * removeTempMessage and replaceLastMessage rebuild the array but do not notify the view. The
 * refresh, refreshSelectLast and refreshSeekTo methods post to a Handler, which loads a first page
 * if nothing is held, calls notifyDataSetChanged and then moves the selection. Each row is built
 * by message content type as a text, image or voice chat row.
 */
package com.ralratix.testtalk.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralratix.testtalk.ToastUtil;
import com.ralratix.testtalk.chat.utils.MessageInvalidProtect;
import com.ralratix.testtalk.widget.EaseChatMessageList;
import com.ralratix.testtalk.widget.chatrow.EaseChatRow;
import com.ralratix.testtalk.widget.chatrow.EaseChatRowImage;
import com.ralratix.testtalk.widget.chatrow.EaseChatRowText;
import com.ralratix.testtalk.widget.chatrow.EaseChatRowVoice;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImageMessage;
import com.tencent.android.talk.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的adapter
 * 
 */
public class EaseMessageAdapter extends BaseAdapter {

	private static final String TAG = "msg";
	/**
	 * Handed to every row in getView so rows can report clicks; it stays null until
	 * setItemClickListener is called.
	 */
	private EaseChatMessageList.MessageListItemClickListener itemClickListener;

	// 几种消息类型
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**
	 * getViewTypeCount returns 14 to cover the values 0 to 13, but getItemViewType only ever
	 * produces the text, image and voice ones.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;
	private static final int MESSAGE_TYPE_SENT_EXPRESSION = 12;
	private static final int MESSAGE_TYPE_RECV_EXPRESSION = 13;

	public int itemTypeCount;

	private Context context;
	/**
	 * These display settings are only stored here for rows to read through the getters; the
	 * adapter itself does not use them.
	 */
	private Drawable myBubbleBg;
	private Drawable otherBuddleBg;
	private boolean showAvatar;
	private boolean showUserNick;

	/**
	 * These are the Handler codes; each public refresh method queues a refresh message first, so
	 * the list is updated before any selection is made.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;
	
	private String toChatUsername;
	private ListView listView;
	
	
	/**
	 * Passed together with PAGE_LENGTH when the first page is loaded; nothing in this class
	 * changes it from 0.
	 */
	private int position;
	/**
	 * Array snapshot of messageList that getCount, getItem and the handler read; while it is null,
	 * getCount returns 0.
	 */
	IMMessage[] messages = null;
	private  int PAGE_LENGTH = 8;
	
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter. Messages are handled in the order sent, which is what lets a refresh run before
	 * the select or seek posted right after it.
	 */
	Handler handler = new Handler() {
		private void refreshList() {
			// 通过Handler更改展示列表
			if (messages == null) {//如果内存中没有历史记录，从数据库中加载一批数据
				// Only the first page is fetched here, and the result is filtered by
				// MessageInvalidProtect before use; once messages is set, later refreshes skip
				// this load.
				List<IMMessage> list = IMCloudManager.getHistoryMessagesOfUserId(context, toChatUsername, position, PAGE_LENGTH);
				list = MessageInvalidProtect.getValidMessage(context, list);
				// On a null or empty result, messages stays null, so the next refresh tries the
				// load again and the list shows nothing.
				if (list != null && !list.isEmpty()) {
					messages  = new IMMessage[list.size()];
					for (int i = 0; i < list.size(); i++) {
						messages[i] = list.get(i);
						// Each loaded message is also added to messageList so that later mutators
						// rebuild the array from the same contents.
						messageList.add(list.get(i));
					}
				}
			}
			
			if (messages != null ) {//如果内存中有历史记录，更新页面
				notifyDataSetChanged();
			}
		}

		public void handleMessage(android.os.Message msg) {
			int index;
			
			switch (msg.what) {
			// 刷新列表
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			// 选择列表最后一个
			case HANDLER_MESSAGE_SELECT_LAST:
				if (messages!= null && messages.length > 0) {
					listView.setSelection(messages.length - 1);
				}
				break;
			// 选择列表index的一个
			case HANDLER_MESSAGE_SEEK_TO:
				// arg1 carries the row index that refreshSeekTo stored in the message.
				index = (Integer) msg.arg1;
				listView.setSelection(index);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Working list in display order; the array messages is rebuilt from it after every change made
	 * by the mutators.
	 */
	private List<IMMessage> messageList = new ArrayList<IMMessage>();

	public EaseMessageAdapter(Context context, String username, int chatType, ListView listView) {
		this.context = context;
		this.listView = listView;
		toChatUsername = username;
	}
	
	
	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Skips the send if a refresh is already queued, so a burst of calls collapses into a
		// single reload.
		if (!handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 刷新列表并选择最后一项
	 */
	public void refreshSelectLast() {
		// Unlike refresh, this does not check for a pending refresh, so each call queues its own
		// refresh followed by a select.
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
	}

	/**
	 * 刷新列表并选择某一项
	 * @param position
	 */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	@Override
	public IMMessage getItem(int position) {
		// Returns null when nothing is loaded or when position is at or past the end of the array.
		return messages != null && position < messages.length  ? messages[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	@Override
	public int getViewTypeCount() {
		return 14;// 一共14种不同的type
	}

	@Override
	public int getItemViewType(int position) {
		// Picks the type from contentType and direction: for example, contentType 1 with type 0 (a
		// received image) gives 5, and with type 1 gives 2. Null items and other content types
		// give -1.
		IMMessage message = getItem(position);
		if (message == null) {
			return -1;
		}
		
		// contentType 0文本，1图片，2语音；type 0为收到的消息
		if (message.contentType == 0) {
			return message.type == 0  ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		}
		if (message.contentType == 1) {
			return message.type == 0  ? MESSAGE_TYPE_RECV_IMAGE: MESSAGE_TYPE_SENT_IMAGE;
		}
		if (message.contentType == 2) {
			return message.type == 0  ? MESSAGE_TYPE_RECV_VOICE: MESSAGE_TYPE_SENT_VOICE;
		}
		return -1;
		
	}

	/**
	 * Returns null for any contentType other than 0, 1 or 2; each row receives this adapter.
	 */
	protected EaseChatRow createChatRow(Context cxt, IMMessage message, int position) {
		EaseChatRow chatRow = null;
		
		switch (message.contentType) {
		case 0:
			chatRow = new EaseChatRowText(cxt, message, position, this);
			break; 
		case 1:
			chatRow = new EaseChatRowImage(cxt, message, position, this);
			break;
		case 2:
			chatRow = new EaseChatRowVoice(cxt, message, position, this);
			break;
		default:
			break;
		}
		return chatRow;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		IMMessage message = getItem(position);
		// A new row is built only when ListView has none to recycle. ListView recycles per
		// getItemViewType, so a reused view was built for the same kind of message and is simply
		// rebound by setUpView.
		if (convertView == null) {
			convertView = createChatRow(context, message, position);
		}
		((EaseChatRow) convertView).setUpView(message, position, itemClickListener);
		return convertView;
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	public void setShowUserNick(boolean showUserNick) {
		this.showUserNick = showUserNick;
	}

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	public void setMyBubbleBg(Drawable myBubbleBg) {
		this.myBubbleBg = myBubbleBg;
	}

	public void setOtherBuddleBg(Drawable otherBuddleBg) {
		this.otherBuddleBg = otherBuddleBg;
	}

	public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
		itemClickListener = listener;
	}

	public boolean isShowUserNick() {
		return showUserNick;
	}

	public boolean isShowAvatar() {
		return showAvatar;
	}

	public Drawable getMyBubbleBg() {
		return myBubbleBg;
	}

	public Drawable getOtherBuddleBg() {
		return otherBuddleBg;
	}
	
	/**
     * 添加新上拉的历史消息
     * @param message
     */
    public void addMessages(List<IMMessage> message){
    	if (message == null || message.isEmpty()) {
			return;
		}

    	// Walking the batch backwards and inserting each item at index 0 keeps its order: for
    	// example, [C] plus the batch [A,B] becomes [B,C] and then [A,B,C].
    	for(int i=message.size()-1; i>=0 ; i--){
    		messageList.add(0, message.get(i));
    	}
    	if (messageList != null ) {
    		messages = new IMMessage[messageList.size()];
			for (int i = 0; i < messageList.size(); i++) {
				messages[i] = messageList.get(i);
			}
		}
    }
    
    
    
    /**
     * 追加消息
     * @param message
     */
    public void appendMessages(IMMessage message){
    	// A null message shows a debug toast and leaves the list unchanged.
    	if (message == null) {
    		ToastUtil.showDebugToast(context, "追加message失败，message为空");
			return;
		}
    	
    	// The message is added at the end without a notify; the view only shows it after one of
    	// the refresh methods runs.
    	messageList.add(message);
		messages = new IMMessage[messageList.size()];
		for (int i = 0; i < messageList.size(); i++) {
			messages[i] = messageList.get(i);
		}
    }
    
    
    /**
     * 删除临时消息
     */
    public void removeTempMessage(){
       	if (messageList == null || messageList.size() <= 0 ) {
    		return;
		}
       	
       	// Removes the last entry whatever it is, so this must be called while the temporary
       	// message is still last.
       	messageList.remove(messageList.size() - 1);
		messages = new IMMessage[messageList.size()];
		for (int i = 0; i < messageList.size(); i++) {
			messages[i] = messageList.get(i);
		}
    }
    
    
    
    /**
     * 补全最后一个临时消息
     */
    public void replaceLastMessage(IMMessage message){
    	if (messageList == null || messageList.size() <= 0 || message == null) {
    		ToastUtil.showDebugToast(context, "追加message失败，message为空");
			return;
		}
    	 	
    	int size = messageList.size();
    	// Searches from the newest back and removes only the first temporary entry that matches
    	// (same seqId), then appends the confirmed message at the end.
    	for (int i = size - 1; i >= 0; i--) {
    		IMMessage tempMessage  = messageList.get(i);
    		// A candidate must share both contentType and seqId; then image entries must also
    		// match on localImageUrl, voice entries on localVoicePath, and all other entries on
    		// content.
    		if (message.contentType == tempMessage.contentType && message.seqId == tempMessage.seqId) {
    			
    			if (message.contentType == 1) {
					if (message instanceof ImageMessage && tempMessage instanceof ImageMessage
							&& ((ImageMessage)message).localImageUrl.equals(((ImageMessage)tempMessage).localImageUrl)) {
						messageList.remove(tempMessage);
						break;
					}
					
				} else if (message.contentType == 2) {
					if (message instanceof VoiceMessage && tempMessage instanceof VoiceMessage
							&& ((VoiceMessage)message).localVoicePath.equals(((VoiceMessage)tempMessage).localVoicePath)) {
						messageList.remove(tempMessage);
						break;
					}
				}else {
	    			//Text文本消息看content
	    			if (message.content.equals(tempMessage.content)) {
	    				messageList.remove(tempMessage);
	    				break;
	    			}
				}
			}
		}
    		
    	// The message is appended even when no temporary entry matched, in which case the list
    	// keeps both entries.
    	messageList.add(message);
		messages = new IMMessage[messageList.size()];
		for (int i = 0; i < messageList.size(); i++) {
			messages[i] = messageList.get(i);
		}
    }
    
    
    public void resetMessageFlag(IMMessage message, int flag){
    	if (messages == null || messages.length <= 0 || message == null) {
			return;
		}

    	// index starts at the last slot but is only used when a match is found.
    	int index = messages.length - 1;
    	boolean isFind = false;
		for (int i = messages.length - 1; i >= 0; i--) {
			if (message.seqId == messages[i].seqId) {
				// Changes the object shared with messageList, so the new flag survives later array
				// rebuilds.
				messages[i].sentFlag = flag;
				index = i;
				isFind = true;
				break;
			}
		}
		
		if (isFind) {
			// Refreshes the list and selects the updated row; nothing is posted if no seqId
			// matched.
			refreshSeekTo(index);
		}
    }
}
