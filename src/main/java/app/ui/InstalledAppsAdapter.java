/*
 * Lists apps by package name and lets the user turn each one on or off. Every change goes straight
 * to SharedPreferences instead of being kept in the adapter. Bind reads the saved flag, so the
 * preferences are the only record of state. selectAll rewrites every flag in one editor and
 * redraws all rows. A package with no saved flag counts as off.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.update.AppUtils;

import hexcoders.hidebluetick.R;

import java.util.List;

/**
 * One row per app with its icon, name and a switch. Each switch is saved in the "active_Apps"
 * preferences under the package name, which NotificationService reads.
 */
public class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsAdapter.ViewHolder> {
    private final Context context;
    private final List<String> packageNames;
    private final SharedPreferences prefs;

    public InstalledAppsAdapter(Context context, List<String> packageNames) {
        this.context = context;
        this.packageNames = packageNames;
        // The preferences are opened once and shared by bind, the switch listeners and selectAll.
        prefs = context.getSharedPreferences("active_Apps", Context.MODE_PRIVATE);
    }

    public void selectAll(boolean active) {
        // One editor for all packages gives a single background write. Only packages in this list
        // are touched, and keys for other packages stay as they were.
        SharedPreferences.Editor editor = prefs.edit();
        for (String packageName : packageNames) {
            editor.putBoolean(packageName, active);
        }
        editor.apply();
        // Needed because the visible switches keep showing their old state until they are bound
        // again.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String packageName = packageNames.get(position);
        holder.iconView.setImageDrawable(AppUtils.getAppIcon(context, packageName));
        holder.nameView.setText(AppUtils.getAppLabel(context, packageName));
        // The listener is cleared before setChecked because a recycled holder still carries the
        // previous row's listener. Otherwise setChecked would save this row's state under the
        // other package's key.
        holder.activeSwitch.setOnCheckedChangeListener(null);
        holder.activeSwitch.setChecked(prefs.getBoolean(packageName, false));
        // packageName is captured as final, so the listener always writes the key of the row it
        // was bound for.
        holder.activeSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean(packageName, checked).apply());
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        SwitchCompat activeSwitch;

        ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_row_icon);
            nameView = view.findViewById(R.id.tv_row_name);
            activeSwitch = view.findViewById(R.id.sw_row_active);
        }
    }
}
