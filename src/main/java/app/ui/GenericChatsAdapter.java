/*
 * Adapts lists of TitleEntry to chat-title rows for a RecyclerView. The caller owns the three
 * public lists and may replace or edit them, then must notify the adapter. Row count and text come
 * from chats, while the highlight tests the entry at the same position in visibleChats against
 * selectedChats. So visibleChats must be at least as long as chats.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chatdb.TitleEntry;
import app.update.AppUtils;

import hexcoders.hidebluetick.R;

import java.util.List;

/**
 * One row per chat title with its date. chats holds the rows, visibleChats the list the selection
 * indexes into, and rows in selectedChats look selected.
 */
public class GenericChatsAdapter extends RecyclerView.Adapter<GenericChatsAdapter.ViewHolder> {
    private final Context context;
    public List<TitleEntry> chats, visibleChats, selectedChats;

    public GenericChatsAdapter(Context context, List<TitleEntry> chats, List<TitleEntry> visibleChats, List<TitleEntry> selectedChats) {
        this.context = context;
        this.chats = chats;
        this.visibleChats = visibleChats;
        this.selectedChats = selectedChats;
    }

    /**
     * Returns the title of the row at position.
     */
    public String getTitle(int position) {
        // Reads from chats, the list the rows are drawn from, so position is an adapter position,
        // and an index past the end throws.
        return chats.get(position).getTitle();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TitleEntry entry = chats.get(position);
        holder.titleView.setText(entry.getTitle());
        // The pattern gives day, short month and a 12-hour clock with an AM/PM marker. Parsing the
        // stored date text is left to AppUtils.formatDate.
        holder.dateView.setText(AppUtils.formatDate(entry.getDate(), "dd MMM hh:mm aa"));
        // The background is set on every bind, not only for selected rows, because a recycled view
        // keeps the colour of the row it showed before.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                selectedChats.contains(visibleChats.get(position)) ? R.color.color_selected : R.color.color_white));
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView;

        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_row_title);
            dateView = view.findViewById(R.id.tv_row_date);
        }
    }
}
