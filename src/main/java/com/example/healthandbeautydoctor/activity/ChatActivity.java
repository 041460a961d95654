/*
 * Runs a one-to-one text chat with the user named by the "perName" extra, using the Hyphenate chat
 * SDK. On start it loads the stored conversation and passes its messages through
 * onMessageReceived, the same path that incoming messages take; that method builds Chat rows and
 * hands them to handler, which appends them on the main thread. Typed text is sent through the
 * chat manager and appended at once as a sent row. The activity listens for messages from onResume
 * until onDestroy, and the send button's text turns gray while the edit box is empty.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.ChatAdapter;
import com.example.healthandbeautydoctor.bean.Chat;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.Type;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity
implements EMMessageListener,OnClickListener, TextWatcher {
	private EditText chat_edit;
	private Intent intent;
	/**
	 * Chat partner id from the intent; it names the conversation, is the recipient of sent
	 * messages and filters incoming ones.
	 */
	private String toChatUsername;
	private ListView listview;
	private Button chat_send_btn;
	private TextView chat_name_text;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private ChatAdapter adapter;
	/**
	 * Rows backing the adapter; only appended to, by handler and by onClick, never cleared.
	 */
	private List<Chat> allmessages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_chat_with);
		intent=getIntent();
		initView();
		initEvents();
	}
	private void  initView(){
		listview=(ListView)findViewById(R.id.chat_message);
		chat_send_btn=(Button)findViewById(R.id.chat_send_btn);
		chat_name_text=(TextView)findViewById(R.id.chat_name_text);
		chat_edit=(EditText)findViewById(R.id.chat_edit);
		allmessages=new ArrayList<Chat>();
		adapter=new ChatAdapter(this, allmessages);
		listview.setAdapter(adapter);
	}
	private void initEvents(){
		toChatUsername=intent.getStringExtra("perName");
		chat_name_text.setText(toChatUsername);
		// The conversation so far is shown first, as onMessageReceived shows messages.
		conversation=EMClient.getInstance().chatManager().getConversation(toChatUsername);
		// With no stored conversation, the list simply starts empty.
		if (conversation!=null) {
			messages=conversation.getAllMessages();
			onMessageReceived(messages);
		}
		chat_send_btn.setOnClickListener(this);
		chat_edit.addTextChangedListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed only in onDestroy, so messages keep arriving
		// while the screen is paused.
		EMClient.getInstance().chatManager().addMessageListener(this);
	}
	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		// Messages sent to toChatUsername (from the loaded conversation) are tagged "s", the rest
		// "r"; those from any other sender belong to another conversation and are skipped. Non-text
		// types show a thumbnail URL, an address, a file name or the command params instead of text.
		// The rows are collected here and added to the list on the main thread by the handler.
		List<Chat> chats=new ArrayList<Chat>();
		for(EMMessage message:messages){
			Type type=message.getType();
			String tag=toChatUsername.equals(message.getTo())?"s":"r";
			if("r".equals(tag)&&!toChatUsername.equals(message.getFrom())){
				continue;
			}
			if (type==Type.TXT){
				chats.add(new Chat(((EMTextMessageBody)message.getBody()).getMessage(),tag));
			}else if (type==Type.IMAGE){
				chats.add(new Chat(((EMImageMessageBody)message.getBody()).getThumbnailUrl(),tag));
			}else if(type==Type.VIDEO){
				chats.add(new Chat(((EMVideoMessageBody)message.getBody()).getThumbnailUrl(),tag));
			}else if(type==Type.LOCATION){
				chats.add(new Chat(((EMLocationMessageBody)message.getBody()).getAddress(),tag));
			}else if(type==Type.VOICE){
				chats.add(new Chat(((EMVoiceMessageBody)message.getBody()).getFileName(),tag));
			}else if(type==Type.FILE){
				chats.add(new Chat(((EMFileMessageBody)message.getBody()).getFileName(),tag));
			}else if(type==Type.CMD){
				chats.add(new Chat(((EMCmdMessageBody)message.getBody()).getParams().toString(),tag));
			}
		}
		// The SDK calls this off the main thread, so the list change is handed to the handler.
		handler.obtainMessage(0, chats).sendToTarget();
	}

	/**
	 * Command messages, read receipts, delivery receipts and message changes are not handled here.
	 */
	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageRead(List<EMMessage> messages) {
	}

	@Override
	public void onMessageDelivered(List<EMMessage> messages) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
	}
	/**
	 * 在主线程刷新消息列表
	 */
	  Handler handler=new Handler(){
		  @Override
		  public void handleMessage(Message msg) {
			  allmessages.addAll((List<Chat>)msg.obj);
			  adapter.notifyDataSetChanged();
			  super.handleMessage(msg);
		  }
	  };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK from calling this activity after it is destroyed.
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.chat_send_btn:
			// Only an exactly empty box blocks sending; text of spaces alone is still sent.
			if(!chat_edit.getText().toString().equals("")){
				EMMessage message=EMMessage.createTxtSendMessage(chat_edit.getText().toString(), toChatUsername);
				EMClient.getInstance().chatManager().sendMessage(message);
				// The sent text is shown at once as an "s" row, before the send outcome is known,
				// and the box is cleared only after the text has been read.
				allmessages.add(new Chat(chat_edit.getText().toString(),"s"));
				adapter.notifyDataSetChanged();
				chat_edit.setText("");
				// The callback only logs success or failure; the row added above stays either way.
				message.setMessageStatusCallback(new EMCallBack() {
					@Override
					public void onSuccess() {
						Log.e("消息发送状态", "成功");
					}
					@Override
					public void onError(int code, String error) {
						Log.e("消息发送状态", "失败");
					}
					@Override
					public void onProgress(int progress, String status) {
					}
				});
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Gray text marks the same empty state in which onClick refuses to send; any text at all
		// turns it black.
		if(chat_edit.getText().toString().equals("")){
			chat_send_btn.setTextColor(getResources().getColor(R.color.gray));		
		}else {
			chat_send_btn.setTextColor(Color.parseColor("#000000"));
		}
	}

}
