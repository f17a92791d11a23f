/*
 * Renders a conversation from allEntries, while selection is tested against entries at the same
 * position, so entries must be at least as long as allEntries. The side and bubble colour depend
 * only on senRec being exactly "1"; any other value, null included, is shown as received. dateView
 * is optional: when it is null no date header is updated, and otherwise each bind overwrites it
 * with the bound message's day.
 */
package ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chatdb.ChatMessage;
import app.update.AppUtils;

import hexcoders.hidebluetick.R;

import java.util.List;

/**
 * One row per message with its text and time. The user's own replies (senRec "1") sit on the
 * right in another colour than received ones, and rows in selectedEntries look selected. The
 * screen's dateView shows the day of the row last drawn.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private final Context context;
    private final TextView dateView;
    /**
     * Package-private, unlike the other lists, yet it sets the row count and the drawn content.
     */
    List<ChatMessage> allEntries;
    public List<ChatMessage> entries, selectedEntries;

    public ChatAdapter(Context context, List<ChatMessage> allEntries, List<ChatMessage> entries,
                       List<ChatMessage> selectedEntries, TextView dateView) {
        this.context = context;
        this.allEntries = allEntries;
        this.entries = entries;
        this.selectedEntries = selectedEntries;
        this.dateView = dateView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatMessage message = allEntries.get(position);
        // Putting the literal first avoids a NullPointerException when senRec is null.
        boolean sent = "1".equals(message.getSenRec());
        holder.messageView.setText(message.getText());
        holder.timeView.setText(AppUtils.formatDate(message.getDate(), "hh:mm aa"));
        // Gravity on the row moves the bubble to the end or start edge. It and both colours are
        // set on every bind, because views are recycled between sent and received messages.
        holder.row.setGravity(sent ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundColor(ContextCompat.getColor(context, sent ? R.color.color_sent : R.color.white_pressed));
        holder.row.setBackgroundColor(ContextCompat.getColor(context,
                selectedEntries.contains(entries.get(position)) ? R.color.color_selected : android.R.color.transparent));
        if (dateView != null) {
            // Rows are bound as they scroll into view. After scrolling up, the header shows the
            // day of the upper row just bound; after scrolling down, the day of the lower one.
            dateView.setText(AppUtils.formatDate(message.getDate(), "dd MMM yyyy"));
        }
    }

    @Override
    public int getItemCount() {
        return allEntries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row, bubble;
        TextView messageView, timeView;

        ViewHolder(View view) {
            super(view);
            // The item layout's root must be a LinearLayout, or this cast fails when the holder is
            // created.
            row = (LinearLayout) view;
            bubble = view.findViewById(R.id.ll_bubble);
            messageView = view.findViewById(R.id.tv_message);
            timeView = view.findViewById(R.id.tv_time);
        }
    }
}
