/*
 * Lists apps that are not yet chosen, each with an unchecked box. A tap on the box or the card
 * adds the app's package name to the selection saved through FlashPrefs, the same list that
 * CollapsibleAdapter's taps remove from. It also adds the item to selectedItems and reports the
 * live selectedItems list, the row position and the package name to the listener. The row list can
 * be swapped with setItems, or changed one item at a time with insertItem and removeItem.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.talbevio.AppItem;
import app.talbevio.FlashPrefs;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;
import app.talbevio.StringRes;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    /**
     * Only added to in this class. The listener and getSelectedItems get this same object, not a
     * copy.
     */
    ArrayList<AppItem> selectedItems = new ArrayList<>();
    Context context;
    OnItemSelectedListener listener;
    private List<AppItem> items;

    public ItemAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The package is written only if absent, so repeated taps never duplicate it; the item joins
     * selectedItems the same way. getAdapterPosition may be RecyclerView.NO_POSITION (-1) once the
     * holder is unbound.
     */
    private void onSelectClicked(AppItem item, ItemViewHolder holder,
                                 View view) {


        List<String> savedSelection = FlashPrefs.getSelectedApps(context);
        if (!savedSelection.contains(item.getPackageName())) {
            savedSelection.add(item.getPackageName());
            FlashPrefs.setSelectedApps(context, savedSelection);
        }
        if (!selectedItems.contains(item)) selectedItems.add(item);


        if (listener != null) {
            listener.onItemSelected(selectedItems, holder.getAdapterPosition(), item.getPackageName());
        }


    }

    /**
     * Repeats onSelectClicked's steps, so a tap anywhere on the card selects the app just as the
     * box would.
     */
    private void onCardClicked(AppItem item, ItemViewHolder holder,
                               View view) {


        List<String> savedSelection = FlashPrefs.getSelectedApps(context);
        if (!savedSelection.contains(item.getPackageName())) {
            savedSelection.add(item.getPackageName());
            FlashPrefs.setSelectedApps(context, savedSelection);
        }
        if (!selectedItems.contains(item)) selectedItems.add(item);


        if (listener != null) {
            listener.onItemSelected(selectedItems, holder.getAdapterPosition(), item.getPackageName());
        }


    }


    /**
     * Inserts before the first item that item does not compare greater than, so a list already in
     * compareWith order stays ordered. Example: compareWith positive only against items 0 and 1
     * gives index 2.
     */
    public void insertItem(AppItem item) {
        int j = 0;
        while (j < items.size() && item.compareWith(items.get(j)) > 0) {
            j++;
        }
        items.add(j, item);
        notifyItemInserted(j);
    }

    public void removeItem(int position) {
        // Out-of-range positions, including RecyclerView.NO_POSITION (-1), return without touching
        // the list.
        if (position < 0 || position >= items.size())
            return;

        items.remove(position);
        notifyItemRemoved(position);
    }

    public ArrayList<AppItem> getSelectedItems() {
        return selectedItems;
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        AppItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        String name = item.getAppName();
        // A name over 32 characters becomes its first 18 and last 14 characters placed into the
        // truncatedNameFormat string. A 50-character name keeps indexes 0 to 17 and 36 to 49.
        if (name.length() > 32) {
            String head = name.substring(0, 18);
            String tail = name.substring(name.length() - 14);
            name = String.format(context.getString(StringRes.truncatedNameFormat), head, tail);
            holder.label.setText(name);
        } else {
            holder.label.setText(name);
        }
        // No row of this list is chosen; a recycled row may still show the box its tap checked.
        holder.checkBox.setChecked(false);
        // Listeners are set again on every bind, so a recycled holder acts on the item it now
        // shows, not the one captured at an earlier bind.
        holder.checkBox.setOnClickListener(view -> ItemAdapter.this.onSelectClicked(item, holder, view));
        holder.card.setOnClickListener(view -> ItemAdapter.this.onCardClicked(item, holder, view));


    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemApp, parent, false);
        return new ItemViewHolder(view);
    }


    public void setItems(List<AppItem> items) {
        // The list reference is replaced, not copied, so later insertItem and removeItem calls
        // change the caller's list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ArrayList<AppItem> selectedItems,
                            int selectedPosition, String selectedId);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        CheckBox checkBox;
        CardView card;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.appIcon);
            label = itemView.findViewById(IdRes.appName);
            checkBox = itemView.findViewById(IdRes.appCheckBox);
            card = itemView.findViewById(IdRes.appCard);

        }


    }


}
