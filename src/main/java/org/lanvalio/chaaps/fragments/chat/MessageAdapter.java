/*
 * Backs the chat ListView with an in-memory list of ChatMessage kept in the order added. add and
 * clearChat change the list and notify the view. getView builds each row from the own or
 * other-party layout by isCurrentUser, showing either the message body or a deleted placeholder by
 * isValidTime. getDataAsObject serializes the list into a JSON array string.
 */
package org.lanvalio.chaaps.fragments.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blure.complexview.ComplexView;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.json.JSONArray;
import org.lanvalio.chaaps.models.ChatMessage;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;

public class MessageAdapter extends BaseAdapter {
    private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void add(ChatMessage message) {
        this.messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the positions, so the same message gets a new id after the list is cleared
        // and refilled.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call from the layout that matches the sender; both
        // branches fill the same holder fields.
        MessageViewHolder holder = new MessageViewHolder();
        LayoutInflater messageInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChatMessage message = messages.get(i);

        if (message.isCurrentUser()) {
            view = messageInflater.inflate(R.layout.self_msg_layout, null);
            holder.name = view.findViewById(R.id.name);
            holder.time = view.findViewById(androidx.media.R.id.time);
            holder.messageBody = view.findViewById(R.id.message_body);
            holder.msgShadowView = view.findViewById(R.id.ll_shadow_view);
            holder.delShadowView = view.findViewById(R.id.ll_deleted_view);
            view.setTag(holder);
        } else {
            view = messageInflater.inflate(R.layout.opponent_msg_layout, null);
            holder.name = view.findViewById(R.id.name);
            holder.time = view.findViewById(androidx.media.R.id.time);
            holder.messageBody = view.findViewById(R.id.message_body);
            holder.msgShadowView = view.findViewById(R.id.ll_shadow_view);
            holder.delShadowView = view.findViewById(R.id.ll_deleted_view);
            view.setTag(holder);
        }

        // Checking whether Message is left or deleted
        if (message.isValidTime()) {
            // Only valid-time messages get their text, bubble background and color (white on own,
            // black on others); otherwise only the two shadow views swap visibility.
            holder.msgShadowView.setVisibility(View.VISIBLE);
            holder.delShadowView.setVisibility(View.GONE);

            holder.messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.messageBody.setCompoundDrawablePadding(0);
            holder.messageBody.setBackgroundResource(message.isCurrentUser() ? R.drawable.self_msg_bg : R.drawable.opponent_msg_bg);

            holder.messageBody.setTextAppearance(android.R.style.TextAppearance_Medium);
            holder.messageBody.setTextColor(message.isCurrentUser() ? Color.WHITE : Color.BLACK);

            holder.messageBody.setText(message.getText());
        } else {
            holder.msgShadowView.setVisibility(View.GONE);
            holder.delShadowView.setVisibility(View.VISIBLE);
        }

        // Own messages are labeled "You" whatever their member data holds.
        holder.name.setText(message.isCurrentUser() ? "You" : message.getMemberData());
        holder.time.setText(message.getRelativeTime());

        return view;
    }

    String getDataAsObject() {
        // An empty or invalid list yields an empty string rather than "[]".
        if (ListUtil.isValidList(this.messages)) {
            JSONArray jsonArray = new JSONArray();
            try {

                for (ChatMessage message : messages) {
                    jsonArray.put(GsonUtil.getJSONObj(message));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            return jsonArray.toString();
        }

        return "";
    }

    public void clearChatData() {
        // Only asks the ListView to redraw; the list keeps all its messages.
        notifyDataSetChanged();
    }

    public void clearChat() {
        // Empties the list and notifies so the ListView redraws with no rows; loadOfflineChat
        // calls this before refilling.
        this.messages.clear();
        notifyDataSetChanged();
    }
}
