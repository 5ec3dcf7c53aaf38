/*
 * Lays out withdrawal amount options in rows of three inside a vertical LinearLayout and tracks
 * one selected option by id. updateItems rebuilds the rows, reusing row views cached by row index,
 * binds each slot's text, badge and click handler, and records each slot's views by item id. It
 * then calls setSelected, which highlights the selected id or falls back to the first claimable
 * item and reports the choice through ActionHandler.showItemTip. An item counts as used up when
 * its type is 1 and its residue is 0; used-up items are never selected.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.List;

public class CashWithdrawItems extends LinearLayout {


    /**
     * Keyed by row index (position / 3) and never cleared, so row views and their ViewHolder tags
     * are reused across updateItems calls.
     */
    private SparseArray<View> withdrawItemViewCache = new SparseArray<>();
    /**
     * Maps each item id to its slot views [container, amount text, status icon]; rebuilt on each
     * update, and a duplicate id keeps only the later item's slot.
     */
    private SparseArray<View[]> itemIdView = new SparseArray<>();

    private List<WithdrawItemV3> mWithdrawItems;

    /**
     * -1 means nothing selected; the starting 0 lets an item with id 0 be chosen first if it is
     * claimable.
     */
    private int selectedId = 0;
    private ActionHandler mHandler;

    public CashWithdrawItems(Context context, ActionHandler handler) {
        super(context);
        this.mHandler = handler;
        init();
    }

    public void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void updateItems(List<WithdrawItemV3> items) {
        // A null or empty list leaves the current rows and selection as they are.
        if (items == null || items.isEmpty()) {
            return;
        }
        mWithdrawItems = items;
        // Detaching all rows first lets the cached rows be added again below, since adding a view
        // that still has a parent throws IllegalStateException.
        removeAllViews();
        itemIdView.clear();
        int position = 0;
        for (final WithdrawItemV3 item : items) {
            // Example: position 4 uses row 1 (4 / 3) and slot 1 (4 % 3).
            View rowView = withdrawItemViewCache.get(position/3);
            ViewHolder holder = null;
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(
                        R.layout.hylft_item_withdraw_layout, null);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
                withdrawItemViewCache.put(position/3, rowView);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // At the first slot of each row all three slots are hidden and the row is added, so
            // unused slots in a last partial row stay invisible; 5 items leave one empty slot in
            // the second row.
            if (position % 3 == 0) {
                holder.clearView();
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                params.topMargin = Utils.dip2px(getContext(), 4);
                addView(holder.itemView, params);
            }
            final View[] iv = holder.item[position % 3];
            final View itemView = iv[ViewHolder.INDEX_ITEMVIEW];
            final TextView tvAmount = (TextView) iv[ViewHolder.INDEX_TVAMOUNT];
            final ImageView ivStatus = (ImageView) iv[ViewHolder.INDEX_IVSTATUS];
            tvAmount.setSelected(false);
            tvAmount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScaleAnim(itemView);
                    // Tapping a used-up item still plays the scale animation, shows a toast and
                    // leaves the selection unchanged.
                    if (item.type == 1 && item.residue == 0) {
                        SafeToast.show(getContext(), "已领取该福利", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (item.id != selectedId) {
                        selectedId = item.id;
                        setSelected();
                    }
                    // Runs even when the tapped item was already selected, so the handler is told
                    // again.
                    showItemTip(getSelectedItem());
                }
            });
            itemView.setVisibility(View.VISIBLE);
            itemIdView.put(item.id, iv);
            tvAmount.setText(item.balance + "元");
            // Only a balance string equal to "0.3" gets the corner badge, with a different image
            // once its residue reaches 0.
            if ("0.3".equals(item.balance)) {
                ivStatus.setVisibility(View.VISIBLE);
                if (item.residue > 0) {
                    ivStatus.setImageResource(R.mipmap.pp2048_ic_coner_withdraw_item);

                } else {
                    ivStatus.setImageResource(R.mipmap.pp2048_ic_coner_withdraw_item_hasdraw);
                }
            } else {
                ivStatus.setVisibility(View.GONE);
            }
            // Used-up items get a grey color and a static background; the others use selector
            // drawables whose look follows setSelected on the amount text.
            if (item.type == 1) {
                if (item.residue > 0) {
                    tvAmount.setTextColor(getResources().getColorStateList(
                            R.drawable.hylft_withdraw_text2_selector));
                    tvAmount.setBackgroundResource(R.drawable.hylft_withdraw_btn1_selector);
                } else {
                    tvAmount.setTextColor(Color.parseColor("#898989"));
                    tvAmount.setBackgroundResource(R.mipmap.pp2048_ic_withdrawitem_hasdraw);
                }
            } else {
                tvAmount.setTextColor(getResources().getColorStateList(R.drawable.hylft_withdraw_text2_selector));
                tvAmount.setBackgroundResource(R.drawable.hylft_withdraw_btn1_selector);
            }
            position++;
        }
        // Reapplied after each rebuild, so a selectedId no longer present in the list falls back
        // to the first claimable item.
        setSelected();
    }

    /**
     * Shared so that a new tap cancels the previous scale animation before starting another.
     */
    AnimatorSet animatorSet;

    private void showScaleAnim(final View view) {
        if(animatorSet != null){
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        // Each tap scales the slot from 1.1 back to 1 on both axes over 200 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1f);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }

    private void showItemTip(WithdrawItemV3 item) {
        // A null item stops here, so the handler never receives null.
        if (item == null) return;
        mHandler.showItemTip(item);
    }

    public interface ActionHandler {

        public void showItemTip(WithdrawItemV3 item);
    }

    private void setSelected() {
        // Once selectedId is -1, later rebuilds return here and nothing stays selected until a tap
        // sets an id.
        if (selectedId == -1 || itemIdView.size() == 0) {
            onNoItemSelected();
            return;
        }
        if (mWithdrawItems == null || mWithdrawItems.size() == 0) {
            onNoItemSelected();
            return;
        }
        boolean isSelected = false;
        // Clears the selected state on every slot except the one keyed by selectedId.
        for (int i = 0; i < itemIdView.size(); i++) {
            View[] iv = itemIdView.valueAt(i);
            TextView tvAmount = (TextView) iv[ViewHolder.INDEX_TVAMOUNT];
            if (itemIdView.keyAt(i) == selectedId) {
                // Non-null here because itemIdView is filled from the same mWithdrawItems list
                // this method scans.
                WithdrawItemV3 item = getSelectedItem();
                if (item.type == 1 && item.residue == 0) {
                    tvAmount.setSelected(false);
                } else {
                    tvAmount.setSelected(true);
                    isSelected = true;
                    onItemSelected(item);
                }
            } else {
                tvAmount.setSelected(false);
            }
        }

        // fall back to the first item that can still be claimed
        if (!isSelected) {
            // Example: for [A used up, B, C], A is skipped and B is chosen. The break ends the
            // loop at the first claimable item even if it has no slot view.
            for (WithdrawItemV3 item : mWithdrawItems) {
                if (item.type == 1 && item.residue == 0) {
                    continue;
                }
                View[] iv = itemIdView.get(item.id);
                if (iv != null) {
                    selectedId = item.id;
                    TextView tvAmount = (TextView) iv[ViewHolder.INDEX_TVAMOUNT];
                    tvAmount.setSelected(true);
                    isSelected = true;
                    onItemSelected(item);
                }
                break;
            }
        }

        // Nothing claimable matched, so selectedId becomes -1 and the handler is not called.
        if (!isSelected) {
            onNoItemSelected();
        }
    }

    private void onNoItemSelected() {
        selectedId = -1;
        showItemTip(null);
    }

    private void onItemSelected(WithdrawItemV3 item) {
        showItemTip(item);
    }

    /**
     * Linear scan by id; returns null when the list is empty or no item has selectedId, including
     * -1.
     */
    public WithdrawItemV3 getSelectedItem() {
        if (mWithdrawItems == null || mWithdrawItems.isEmpty()) {
            return null;
        }
        for (WithdrawItemV3 item : mWithdrawItems) {
            if (item.id == selectedId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Wraps one inflated row with three slots; item[slot][INDEX_*] gives a slot's container,
     * amount text or status icon.
     */
    class ViewHolder {
        public static final int INDEX_ITEMVIEW = 0;
        public static final int INDEX_TVAMOUNT = 1;
        public static final int INDEX_IVSTATUS = 2;
        public View itemView;

        public ViewHolder(View view) {
            itemView = view;
            itemView1 = view.findViewById(R.id.item1);
            itemView2 = view.findViewById(R.id.item2);
            itemView3 = view.findViewById(R.id.item3);

            tvAmount1 = view.findViewById(R.id.itemValue1);
            tvAmount1.getPaint().setFakeBoldText(true);
            tvAmount2 = view.findViewById(R.id.itemValue2);
            tvAmount2.getPaint().setFakeBoldText(true);
            tvAmount3 = view.findViewById(R.id.itemValue3);
            tvAmount3.getPaint().setFakeBoldText(true);

            ivStatus1 = view.findViewById(R.id.itemStatus1);
            ivStatus2 = view.findViewById(R.id.itemStatus2);
            ivStatus3 = view.findViewById(R.id.itemStatus3);
            item1 = new View[]{itemView1, tvAmount1, ivStatus1};
            item2 = new View[]{itemView2, tvAmount2, ivStatus2};
            item3 = new View[]{itemView3, tvAmount3, ivStatus3};
            item = new View[3][3];
            item[0] = item1;
            item[1] = item2;
            item[2] = item3;
        }

        public View[] item1;
        public View[] item2;
        public View[] item3;

        public View[][] item;
        public View itemView1;
        public View itemView2;
        public View itemView3;

        public TextView tvAmount1;
        public TextView tvAmount2;
        public TextView tvAmount3;

        public ImageView ivStatus1;
        public ImageView ivStatus2;
        public ImageView ivStatus3;

        /**
         * INVISIBLE rather than GONE keeps the hidden slots' space, so a partial row keeps its
         * column alignment.
         */
        public void clearView() {
            itemView1.setVisibility(INVISIBLE);
            itemView2.setVisibility(INVISIBLE);
            itemView3.setVisibility(INVISIBLE);
        }
    }

}
