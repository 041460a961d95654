/*
 * Builds each row of a post feed from a list of Circle items: avatar, name, time, text, like
 * count, up to five photos and a nested list of Appraise replies. getView inflates a fresh row,
 * fills it, and hands it to the Update callback, which must be set through setUpdate before the
 * list is drawn. Tapping a photo opens BigImgActivity with that photo's path. The reply button
 * shows an input box whose send button posts the text on a worker thread, and a Handler made in
 * getView shows the server's answer in the same row. The fields index, listHidden, judge and
 * adapter are shared by every row.
 */
package com.example.healthandbeautydoctor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.BigImgActivity;
import com.example.healthandbeautydoctor.bean.Appraise;
import com.example.healthandbeautydoctor.bean.Circle;
import com.example.healthandbeautydoctor.common.DomainName;
import com.example.healthandbeautydoctor.myview.MyListView;
import com.shitou.circleImageView.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class CircleAdapter extends BaseAdapter {
    private Context context;
    private List<Circle> content;
    /**
     * Overwritten with the reply adapter of whichever row was built last; each nested list keeps
     * its own adapter, which is why the reply handler reads it back from lv_circle instead of
     * using this field.
     */
    private CircleitemAdapter adapter;
    /**
     * Status string written by the send worker thread and read by the Handler on message 1; one
     * field serves all rows, so only the latest reply's status is kept.
     */
    private String judge;
    /**
     * Sent as the doc_id form field with every reply.
     */
    private String doc_id;

    public CircleAdapter(List<Circle> content, Context context, String doc_id) {
        this.content = content;
        this.context = context;
        this.doc_id = doc_id;
    }

    /**
     * Position of the row whose reply box last got a touch-up; as an int field it starts at 0, and
     * getView gives focus to the reply box of the row whose position equals it.
     */
    private int index;
    private boolean listHidden = false;// 列表是否隐藏
    /**
     * Called from every getView, so it must be set before the adapter is attached; left null,
     * getView throws NullPointerException.
     */
    private Update update;

    public void setUpdate(Update update) {
        this.update = update;
    }

    /**
     * Receives the built holder, its row view and position so the caller can bind the like
     * controls, which is why point and dian are public in ViewHolder.
     */
    public interface Update {//点赞
        void thumbsUp(ViewHolder holder, View convertView, int position);
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id moves with its row when rows are added or
        // removed.
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // each row is inflated anew
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.circle_item, null, false);

            viewHolder.head = (CircleImageView) convertView
                    .findViewById(R.id.circle_head);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.circle_name);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.circle_time);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.circle_content);
            viewHolder.point = (TextView) convertView
                    .findViewById(R.id.circle_point);
            viewHolder.dian = (ImageView) convertView.findViewById(R.id.circle_dian);
            viewHolder.ju = (TextView) convertView.findViewById(R.id.circle_ju);
            viewHolder.lv_circle = (MyListView) convertView.findViewById(R.id.lv_circle);
            viewHolder.et = (EditText) convertView.findViewById(R.id.circle_et);
            viewHolder.send = (TextView) convertView.findViewById(R.id.circle_tv);
            viewHolder.zhan = (ImageView) convertView.findViewById(R.id.circle_zhan);
            viewHolder.ping = (ImageView) convertView.findViewById(R.id.ping);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
            viewHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
            viewHolder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
            viewHolder.iv5 = (ImageView) convertView.findViewById(R.id.iv5);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs before the rest of the binding, so any visibility it sets on the reply box or send
        // button is overwritten by the lines that follow.
        update.thumbsUp(viewHolder, convertView, position);
        viewHolder.lv_circle.setTag(position);
        // The reply box and send button start hidden on each bind; only the ping button shows
        // them.
        viewHolder.et.setVisibility(View.GONE);
        viewHolder.send.setVisibility(View.GONE);
        // photolist is a comma-separated string of relative paths, each appended to
        // DomainName.domainName to load; a null value makes split throw.
        String photolist = content.get(position).getPhotolist();
        System.out.println("111111111111111111111"+photolist);
        String[] imgs = photolist.split(",");
        if (imgs.length >= 2) {
            Log.e("-------分割的字符有没有", imgs[0]+"-----"+imgs[1]);
        }

        // Each pass repeats the loads of the earlier passes, so the last pass decides the result:
        // for n paths it fills iv1 to ivn. With "a.jpg,b.jpg,c.jpg" the loop runs cases 0, 1 and
        // 2, and case 2 loads all three; paths after the fifth match no case and are not shown.
        for (int i = 0; i < imgs.length; i++) {
            switch (i) {
                case 0:
                    Glide.with(context).load(DomainName.domainName + imgs[0]).into(viewHolder.iv1);
                    break;
                case 1:
                    Glide.with(context).load(DomainName.domainName + imgs[0]).into(viewHolder.iv1);
                    Glide.with(context).load(DomainName.domainName + imgs[1]).into(viewHolder.iv2);
                    break;
                case 2:
                    Glide.with(context).load(DomainName.domainName + imgs[0]).into(viewHolder.iv1);
                    Glide.with(context).load(DomainName.domainName + imgs[1]).into(viewHolder.iv2);
                    Glide.with(context).load(DomainName.domainName + imgs[2]).into(viewHolder.iv3);
                    break;
                case 3:
                    Glide.with(context).load(DomainName.domainName + imgs[0]).into(viewHolder.iv1);
                    Glide.with(context).load(DomainName.domainName + imgs[1]).into(viewHolder.iv2);
                    Glide.with(context).load(DomainName.domainName + imgs[2]).into(viewHolder.iv3);
                    Glide.with(context).load(DomainName.domainName + imgs[3]).into(viewHolder.iv4);
                    break;
                case 4:
                    Glide.with(context).load(DomainName.domainName + imgs[0]).into(viewHolder.iv1);
                    Glide.with(context).load(DomainName.domainName + imgs[1]).into(viewHolder.iv2);
                    Glide.with(context).load(DomainName.domainName + imgs[2]).into(viewHolder.iv3);
                    Glide.with(context).load(DomainName.domainName + imgs[3]).into(viewHolder.iv4);
                    Glide.with(context).load(DomainName.domainName + imgs[4]).into(viewHolder.iv5);
                    break;
            }
        }
        // The avatar is loaded only for a non-empty path; otherwise the layout's default image
        // stays.
        final String pic = content.get(position).getPic();
        if (pic != null && !pic.equals("")) {
            Glide.with(context).load(DomainName.domainName + pic).into(viewHolder.head);
        }
        viewHolder.name.setText(content.get(position).getUser());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // getTime holds seconds, scaled by 1000 to the milliseconds Date expects; a non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        Date date = new Date(Long.parseLong(content.get(position).getTime()) * 1000);
        viewHolder.time.setText(sdf.format(date));
        viewHolder.content.setText(content.get(position).getContent());
        viewHolder.point.setText("点赞" + content.get(position).getHits() + "次");
        // Captured by the Handler below, which appends a sent reply to it; when getAppraises
        // returns null the nested list gets no adapter.
        final List<Appraise> raise = content.get(position).getAppraises();
        if (raise != null) {
            adapter = new CircleitemAdapter(context, raise);
            viewHolder.lv_circle.setAdapter(adapter);
        }
        // Returning false lets the EditText still handle the touch itself; ACTION_UP records this
        // row as the one whose reply box gets focus when getView binds it again.
        viewHolder.et.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    index = position;
                }
                return false;
            }
        });
        // Effectively final copy of the holder so the listeners and the Handler below can reach
        // this row's views.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.zhan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // listHidden is one field shared by all rows, so the next tap on any row's toggle
                // flips from the state the previous tap left.
                if (listHidden) {
                    listHidden = false;
                    finalViewHolder.lv_circle.setVisibility(View.VISIBLE);
                    finalViewHolder.zhan.setImageResource(R.drawable.up);
                } else {
                    listHidden = true;
                    finalViewHolder.lv_circle.setVisibility(View.GONE);
                    finalViewHolder.zhan.setImageResource(R.drawable.down);
                }
            }
        });
        // One Intent serves all five photo listeners; each tap overwrites the imgpath extra, which
        // carries the relative path without DomainName.domainName, before starting the activity.
        final Intent intent = new Intent(context, BigImgActivity.class);
        viewHolder.iv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("imgpath", imgs[0]);
                context.startActivity(intent);
            }
        });

        // iv2 to iv5 check imgs.length first, so a tap on a slot that has no photo starts nothing.
        viewHolder.iv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgs.length > 1) {
                    intent.putExtra("imgpath", imgs[1]);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.iv3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgs.length > 2) {
                    intent.putExtra("imgpath", imgs[2]);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.iv4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgs.length > 3) {
                    intent.putExtra("imgpath", imgs[3]);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.iv5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgs.length > 4) {
                    intent.putExtra("imgpath", imgs[4]);
                    context.startActivity(intent);
                }
            }
        });

        // Created on the thread running getView, so handleMessage runs there and may change views,
        // while the send worker only posts message 1; message 0 has no action.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:

                        break;
                    case 1:
                        // judge is "1" only when the server's JSON status was 1; a non-200 reply
                        // or JSON that could not be read leaves judge empty and shows the failure
                        // toast.
                        if ("1".equals(judge)) {
                            Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT)
                                    .show();
                            // The reply is shown at once by appending it to this row's appraise
                            // list and refreshing the adapter the nested list holds; the reply
                            // text is read here on the UI thread.
                            raise.add(new Appraise("", finalViewHolder.et.getText().toString(), "", "", "", "", "我", ""));
                            ((BaseAdapter) finalViewHolder.lv_circle.getAdapter()).notifyDataSetChanged();
                            finalViewHolder.lv_circle.setVisibility(View.GONE);
                            finalViewHolder.lv_circle.setVisibility(View.VISIBLE);
                            // After a successful send the reply box and send button are hidden
                            // again, while the text typed into the box is not cleared.
                            finalViewHolder.et.setVisibility(View.GONE);
                            finalViewHolder.send.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
                super.handleMessage(msg);
            }
        };
        // Opening a reply also expands the nested list and shows the up icon but leaves listHidden
        // unchanged, so the next toggle tap follows the shared flag rather than this row's look.
        viewHolder.ping.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finalViewHolder.et.setVisibility(View.VISIBLE);
                finalViewHolder.send.setVisibility(View.VISIBLE);
                finalViewHolder.lv_circle.setVisibility(View.VISIBLE);
                finalViewHolder.zhan.setImageResource(R.drawable.up);
            }
        });

        viewHolder.send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is refused with a toast and nothing is sent.
                if (finalViewHolder.et.getText().toString().length() == 0) {
                    Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The network call runs off the UI thread; the form carries the post's ulc_id,
                    // the adapter's doc_id and the reply text.
                    new Thread() {
                        @Override
                        public void run() {
                            HttpClient client = new DefaultHttpClient();
                            HttpPost post = new HttpPost(DomainName.domainName
                                    + DomainName.controller + "&a=ulc_appraise");
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            // content.get(position) is read when the thread runs, so the list must
                            // still hold this post at that position by then.
                            params.add(new BasicNameValuePair("ulc_id", content.get(position).getUlc_id()));
                            params.add(new BasicNameValuePair("doc_id", doc_id));
                            params.add(new BasicNameValuePair("content",finalViewHolder.et.getText().toString()));

                            try {
                                post.setEntity(new UrlEncodedFormEntity(params,
                                        "UTF-8"));
                                HttpResponse execute = client.execute(post);
                                // Message 1 is sent whether or not the status was 200, so the
                                // handler decides success from judge alone, which is reset first
                                // so that only this reply's status counts. An exception thrown
                                // before this point sends no message.
                                judge = "";
                                if (execute.getStatusLine().getStatusCode() == 200) {
                                    String data = EntityUtils.toString(execute.getEntity());
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        judge = jsonObject.getString("status");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                } handler.sendEmptyMessage(1);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            }
        });

        // Focus is cleared on every bind and given back only to the row whose position matches
        // index, so the box being typed in keeps focus when the row is rebuilt.
        viewHolder.et.clearFocus();
        if (index != -1 && index == position) {
            // 如果当前的position等于传过来的position,就获取焦点
            viewHolder.et.requestFocus();
        }
        // Puts the cursor after the last character of whatever text the box holds.
        viewHolder.et.setSelection(viewHolder.et.getText().length());
        return convertView;
    }

    /**
     * Stored as the row view's tag; the five iv fields are photo slots filled in order from
     * photolist, and ping opens the reply box.
     */
    public class ViewHolder {
        CircleImageView head;
        TextView name;
        TextView time;
        TextView content;
        public TextView point;
        public ImageView dian;
        TextView ju;
        MyListView lv_circle;
        EditText et;
        TextView send;
        ImageView zhan;

        ImageView iv1, iv2, iv3, iv4, iv5;
        ImageView ping;
    }

}
