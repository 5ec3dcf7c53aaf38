/*
 * The fragment and FuCardRewardGameView share the draw logic through bindDraw. bindDraw builds one
 * tappable image per remaining card, guards against overlapping draw requests, and routes the
 * outcome to either the close action plus the callback or a toast. The fragment supplies its own
 * dismissal as the close action.
 */
package com.valrera.android.sdk.fucard.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrera.android.sdk.fucard.FucardService;
import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.fucard.bean.FuCardReward;
import com.valrera.android.sdk.fucard.utils.ScaleClicker;
import com.valrera.android.sdk.utils.SafeToast;

/**
 * The card draw: five face-up slots from FucardService.getRemainFucards; a tap on any of them
 * draws. A card won closes the dialog and goes to the callback; a failure shows its message.
 */
public class FuCardRewardFragment extends BaseDialogFragment {

    /**
     * The table is indexed by the card numbers from getRemainFucards, so every number must lie in
     * 0 to 9. Any other value throws ArrayIndexOutOfBoundsException while the slots are built.
     */
    private static final int[] FUCARD_BIG = {R.mipmap.ic_fucard_big_0, R.mipmap.ic_fucard_big_1,
            R.mipmap.ic_fucard_big_2, R.mipmap.ic_fucard_big_3, R.mipmap.ic_fucard_big_4,
            R.mipmap.ic_fucard_big_5, R.mipmap.ic_fucard_big_6, R.mipmap.ic_fucard_big_7,
            R.mipmap.ic_fucard_big_8, R.mipmap.ic_fucard_big_9};

    private FuCardRewardCallback fuCardRewardCallback;

    public interface FuCardRewardCallback {
        void onFuCardReward(FuCardReward fuCardReward);

        void onGoldReward(int goldAmount);
    }

    public static FuCardRewardFragment getInstance() {
        return new FuCardRewardFragment();
    }

    public FuCardRewardFragment setFuCardRewardCallback(FuCardRewardCallback fuCardRewardCallback) {
        this.fuCardRewardCallback = fuCardRewardCallback;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.fragment_fucard_reward;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
        // dismissAllowingStateLoss does not throw if the draw result arrives after the fragment's
        // state has been saved.
        bindDraw(holder.getConvertView(), this::dismissAllowingStateLoss, fuCardRewardCallback);
    }

    /**
     * Fills the draw's slots in root; close removes the draw.
     */
    static void bindDraw(View root, Runnable close, FuCardRewardCallback callback) {
        ScaleClicker.setView(root.findViewById(R.id.fuCardRewardClose), v -> close.run());
        LinearLayout slots = root.findViewById(R.id.fuCardRewardSlots);
        // This is a one-element array so the click lambdas can share and change the flag. While a
        // draw request is outstanding, taps on any slot are ignored.
        boolean[] drawing = {false};
        // There is one slot per returned card number. An empty result leaves the row empty, and
        // only the close button works.
        for (int card : FucardService.getInstance().getRemainFucards()) {
            ImageView slot = new ImageView(root.getContext());
            slot.setImageResource(FUCARD_BIG[card]);
            slot.setAdjustViewBounds(true);
            ScaleClicker.setView(slot, v -> {
                if (drawing[0]) {
                    return;
                }
                drawing[0] = true;
                FucardService.getInstance().getFuCardReward(result -> {
                    // The flag is cleared before the result is examined, so after a failure the
                    // user can tap again.
                    drawing[0] = false;
                    // Success requires code 0 and a reward object. Anything else, including code 0
                    // with a null reward, shows result.msg instead.
                    if (result.code == 0 && result.fuCardReward != null) {
                        // The draw closes before the callback runs.
                        close.run();
                        if (callback != null) {
                            callback.onFuCardReward(result.fuCardReward);
                        }
                    } else {
                        SafeToast.show(root.getContext(), result.msg, Toast.LENGTH_SHORT);
                    }
                });
            });
            // A width of 0 with weight 1 splits the row equally, so with five cards each slot gets
            // a fifth of the width.
            slots.addView(slot, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
