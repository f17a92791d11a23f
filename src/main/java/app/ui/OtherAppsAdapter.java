/*
 * Adapts PackageEntry lists to app rows, looking up each app's icon and label from its package
 * name on every bind. Row content and count come from items, while the highlight tests the entry
 * at the same position in allItems. The caller therefore keeps allItems at least as long as items.
 * After editing any of the three public lists, the caller must notify the adapter.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chatdb.PackageEntry;
import app.update.AppUtils;

import hexcoders.hidebluetick.R;

import java.util.List;

/**
 * One row per app with saved chats: its icon, name and date. items holds the rows, allItems the
 * list the selection indexes into, and rows in selectedItems look selected.
 */
public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.ViewHolder> {
    private final Context context;
    public List<PackageEntry> items, allItems, selectedItems;

    public OtherAppsAdapter(Context context, List<PackageEntry> items, List<PackageEntry> allItems, List<PackageEntry> selectedItems) {
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.selectedItems = selectedItems;
    }

    public String getPackageName(int position) {
        // Indexes items, the list that is drawn, so a click position from
        // RecyclerItemClickListener maps to the package shown in that row.
        return items.get(position).getPkgName();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PackageEntry entry = items.get(position);
        // Icon and label are looked up again on every bind and are not stored in the entry.
        holder.iconView.setImageDrawable(AppUtils.getAppIcon(context, entry.getPkgName()));
        holder.nameView.setText(AppUtils.getAppLabel(context, entry.getPkgName()));
        holder.dateView.setText(AppUtils.formatDate(entry.getDate(), "dd MMM hh:mm aa"));
        // Reset to white when the row is not selected, so a recycled row does not keep another
        // row's highlight.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                selectedItems.contains(allItems.get(position)) ? R.color.color_selected : R.color.color_white));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView, dateView;

        ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_row_icon);
            nameView = view.findViewById(R.id.tv_row_name);
            dateView = view.findViewById(R.id.tv_row_date);
        }
    }
}
