/*
 * Lists pack ids in a RecyclerView for PacksActivity, which binds each row through setItemView,
 * while the adapter inflates pack_item_layout and handles touches. Every touch goes through
 * UIUtils.changeScaleOnViewTouch; only when its action runs does the adapter look up the pack by
 * position and either hand a locked pack to the activity's showSuitableDialog or open the levels
 * screen for an unlocked one.
 */
package com.veldadex.euclidea.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.utils.UIUtils;

import java.util.List;

public class PacksAdapter extends RecyclerView.Adapter<PacksAdapter.ViewHolder> {

    /**
     * Fields are public so PacksActivity.setItemView can fill in the name, lock overlay, letter
     * image and star counts.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView packName;
        public RelativeLayout lockedLayout;
        public TextView lockedPackName;
        public ImageView packLetter;
        public RelativeLayout starsCountLayout;
        public TextView starsCount;
        public TextView starsTotal;

        public ViewHolder(View itemView) {
            super(itemView);
            packName = itemView.findViewById(R.id.packName);
            packLetter = itemView.findViewById(R.id.packLetter);
            lockedPackName = itemView.findViewById(R.id.lockedName);
            lockedLayout = itemView.findViewById(R.id.lockedLayout);
            starsCountLayout = itemView.findViewById(R.id.starsCountLayout);
            starsCount = itemView.findViewById(R.id.starsCount);
            starsTotal = itemView.findViewById(R.id.starsTotal);
        }
    }

    private PacksActivity activity;
    private List<String> packIds;
    private RecyclerView recyclerView;

    public PacksAdapter(PacksActivity activity, RecyclerView recyclerView, List<String> exampleList) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.packIds = exampleList;
    }

    @Override
    public int getItemCount() {
        return packIds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding is delegated by position, so the activity's data must stay in the same order as
        // packIds.
        activity.setItemView(holder, position);
    }

    @NonNull
    @Override
    public PacksAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pack_item_layout, parent, false);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View item, MotionEvent event) {
                // Locked packs get the same press effect as unlocked ones; the lock is checked
                // only when the action runs.
                return UIUtils.changeScaleOnViewTouch(item, event, new Runnable() {
                    @Override
                    public void run() {
                        // Position is read when the action runs rather than at the first touch, so
                        // it reflects the row's current binding.
                        int itemPosition = recyclerView.getChildAdapterPosition(item);

                        final String packId = packIds.get(itemPosition);

                        if (ProgressManager.getManager().isPackLocked(packId)) {
                            activity.showSuitableDialog(packId);
                        } else {
                            activity.startLevelsActivity(packId);
                        }
                    }
                });
            }
        });
        return new ViewHolder(v);
    }
}
