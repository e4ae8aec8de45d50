/*
 * Binds notification messages to list rows, reusing inflated rows through a ViewHolder stored as
 * the row's tag. Each row shows the HTML-rendered title, part of the begin date, and the content
 * flattened to one line. It also shows an unread dot driven by a stored boolean per announcement
 * id.
 */
package com.android.gift.ebooking.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.NotifyMessage;
import com.android.gift.ebooking.utils.SpUtils;

import java.util.List;

public class NotifyAdapter extends BaseAdapter {

    private Context context;
    public List<NotifyMessage> messages;

    public NotifyAdapter(Context context, List<NotifyMessage> data) {
        this.context = context;
        this.messages = data;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        if (null == messages) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public NotifyMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.notification_item, parent, false);
            holder.title = (TextView)convertView.findViewById(R.id.msg_tv);
            holder.date = (TextView)convertView.findViewById(R.id.time_tv);
            holder.unreadDot = (ImageView) convertView.findViewById(R.id.unreadDot);
            holder.content = (TextView)convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotifyMessage msg = getItem(position);
        holder.title.setText(Html.fromHtml(msg.getTitle()));
        // Keeps characters 2 through 9 of the begin date, so the string must be at least 10
        // characters long or substring throws.
        holder.date.setText(msg.getBeginDate().substring(2, 10));
        String body = Html.fromHtml(msg.getContent()).toString();

        // Rendered HTML can contain newlines; removing them keeps the body on one text line.
        holder.content.setText(body.replace("\n", ""));
        // The dot shows unless the stored flag for this announcement id is true. Both branches set
        // visibility, so a recycled row never keeps the previous row's state.
        if (!SpUtils.getBoolean(context, msg.getAnnouncementId())) { //未读
           holder.unreadDot.setVisibility(View.VISIBLE);
        } else {
            holder.unreadDot.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title, date,content;
        ImageView unreadDot;
    }

}
