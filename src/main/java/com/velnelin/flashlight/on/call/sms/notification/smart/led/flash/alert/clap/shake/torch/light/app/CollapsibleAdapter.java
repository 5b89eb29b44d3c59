/*
 * Shows a list of already chosen apps as always-checked rows, capped at five rows until
 * setExpanded(true) shows them all. A tap on a row's check box or card removes that app's package
 * name from the selection saved through FlashPrefs. It then passes the package name and row
 * position to the registered listener. A tap leaves the adapter's own list as it is; rows change
 * only through insertItem, which keeps the list in compareWith order, and through removeItem.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

import app.talbevio.AppItem;
import app.talbevio.FlashPrefs;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;
import app.talbevio.StringRes;

public class CollapsibleAdapter extends RecyclerView.Adapter<CollapsibleAdapter.CollapsibleViewHolder> {
    ArrayList<AppItem> selectedItems = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    OnSelectionChangedListener listener;
    List<AppItem> items;
    private boolean expanded = false;

    public CollapsibleAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    private static final boolean matchesIdForCheck(AppItem selectedItem, String appId) {
        return appId.equals(selectedItem.getPackageName());
    }

    private void onCheckboxClicked(AppItem selectedItem, CollapsibleViewHolder holder, View view) {


        // Reads the saved list fresh on each tap and writes it back whole. removeIf tests every
        // entry, so each duplicate of the package name is dropped, not just the first.
        List<String> savedSelection = FlashPrefs.getSelectedApps(context);
        savedSelection.removeIf(appId -> matchesIdForCheck(selectedItem, appId));
        FlashPrefs.setSelectedApps(context, savedSelection);


        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) if the row was unbound before the
        // tap ran, and the listener receives that value as is.
        if (listener != null)
            listener.onSelectionChanged(selectedItems, holder.getAdapterPosition(), selectedItem.getPackageName());

    }

    private static final boolean matchesIdForCard(AppItem selectedItem, String appId) {
        return appId.equals(selectedItem.getPackageName());
    }

    /**
     * Does the same work as onCheckboxClicked, so a tap anywhere on the card deselects the app
     * too.
     */
    private void onCardClicked(AppItem selectedItem, CollapsibleViewHolder holder, View view) {


        List<String> savedSelection = FlashPrefs.getSelectedApps(context);
        savedSelection.removeIf(appId -> matchesIdForCard(selectedItem, appId));
        FlashPrefs.setSelectedApps(context, savedSelection);


        if (listener != null)
            listener.onSelectionChanged(selectedItems, holder.getAdapterPosition(), selectedItem.getPackageName());

    }

    /**
     * Walks past every item that newItem compares greater than, and inserts before the first item
     * it does not. A list already in compareWith order stays ordered. Example: if compareWith is
     * positive for items 0 and 1 but not for item 2, the new item lands at index 2; an empty list
     * puts it at 0.
     */
    public void insertItem(AppItem newItem) {
        int i = 0;
        while (i < items.size() && newItem.compareWith(items.get(i)) > 0) {
            i++;
        }
        items.add(i, newItem);
        notifyItemInserted(i);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= items.size())
            return;

        items.remove(position);
        notifyItemRemoved(position);
    }

    public ArrayList<AppItem> getSelectedItems() {
        return selectedItems;
    }

    public void bindItem(CollapsibleViewHolder holder, int i) {
        AppItem currentItem = items.get(i);
        holder.icon.setImageDrawable(currentItem.getIcon());

        String name = currentItem.getAppName();
        holder.label.setText(name);
        // Names over 32 characters keep their first 18 and last 14 characters, joined by the
        // truncatedNameFormat string. A 40-character name keeps indexes 0 to 17 and 26 to 39.
        // Names of 32 or fewer are shown whole.
        if (name.length() > 32) {
            String head = name.substring(0, 18);
            String tail = name.substring(name.length() - 14);
            name = String.format(context.getString(StringRes.truncatedNameFormat), head, tail);
            holder.label.setText(name);
        } else {
            holder.label.setText(name);
        }

        // Every row here is shown checked. Setting it on each bind also restores a box that an
        // earlier tap left unchecked on a recycled holder.
        holder.checkBox.setChecked(true);

        holder.checkBox.setOnClickListener((v) -> onCheckboxClicked(currentItem, holder, v));
        holder.card.setOnClickListener((v) -> onCardClicked(currentItem, holder, v));
    }


    @Override
    public CollapsibleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemApp, parent, false);
        return new CollapsibleViewHolder(view);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The row count switches between min(5, size) and size, so the whole list is refreshed;
        // eight items give five rows collapsed and eight expanded.
        notifyDataSetChanged();
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (expanded) {
            return (items == null) ? 0 : items.size();
        } else {
            final int maxItems = 5;
            return Math.min(maxItems, items.size());
        }
    }

    @Override
    public void onBindViewHolder(CollapsibleViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<AppItem> selectedItems,
                                int selectedPosition, String appId);
    }

    public static class CollapsibleViewHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView icon;
        public TextView label;
        CheckBox checkBox;
        CardView card;

        public CollapsibleViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.appIcon);
            label = itemView.findViewById(IdRes.appName);
            checkBox = itemView.findViewById(IdRes.appCheckBox);
            card = itemView.findViewById(IdRes.appCard);

        }

    }


}
