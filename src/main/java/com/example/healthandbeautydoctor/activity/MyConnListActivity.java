/*
 * Lists the chat conversations held by the chat client. Each row shows the peer's conversation id
 * and, when the latest message is text, that text. The list is rebuilt in onResume so that
 * returning from a chat shows fresh last messages. Tapping a row opens ChatActivity with that
 * conversation id as the perName extra.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.healthandbeautydoctor.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//会话列表：每个会话显示对方账号和最后一条消息，点击进入聊天
public class MyConnListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View backLayout;
	private ListView listView;
	private List<Map<String, String>> content = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_conn_list);
		backLayout = findViewById(R.id.back_layout_rl);
		listView = (ListView) findViewById(R.id.myconnlist);
		backLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到列表都重新读取会话
		content.clear();
		// Rows keep the iteration order of the map that getAllConversations returns; no sorting is
		// applied here.
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", conversation.conversationId());
			EMMessage last = conversation.getLastMessage();
			// If the last message is absent or not text, the message key stays unset, and
			// SimpleAdapter then binds empty text for that row.
			if (last != null && last.getType() == EMMessage.Type.TXT) {
				map.put("message", ((EMTextMessageBody) last.getBody()).getMessage());
			}
			content.add(map);
		}
		listView.setAdapter(new SimpleAdapter(this, content, R.layout.huihua_item,
				new String[] { "name", "message" }, new int[] { R.id.name, R.id.message }));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout_rl:// 返回
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		// position indexes content directly, which matches the rows because the adapter was built
		// from this same list.
		intent.putExtra("perName", content.get(position).get("name"));
		startActivity(intent);
	}
}
