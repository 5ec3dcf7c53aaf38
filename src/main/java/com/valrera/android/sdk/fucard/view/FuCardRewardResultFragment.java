/*
 * Shows the result of a card draw as a dialog. convertView fills the reward-result layout from the
 * FuCardReward set through setFuCardResult, and fudaiNums decides between a card branch and a gold
 * branch. The card branch shows one of nine card images and loads collection progress
 * asynchronously from FucardService. The gold branch shows the amount and, when the button is
 * pressed, passes it to the optional callback set through setOnGoldRewardCallback. Both setters
 * return this so they can be chained after getInstance, and the reward must be set before the view
 * is built.
 */
package com.valrera.android.sdk.fucard.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrera.android.sdk.fucard.FucardService;
import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.fucard.bean.FuCardReward;
import com.valrera.android.sdk.fucard.utils.ScaleClicker;

public class FuCardRewardResultFragment extends BaseDialogFragment{

    private FuCardRewardFragment.FuCardRewardCallback onGoldRewardCallback;
    private FuCardReward fuCardReward;
    /**
     * Card images indexed by card index minus one, so only indices 1 to 9 are valid; index 3 shows
     * ic_fucard_big_2.
     */
    private int[] fucardRes = new int[]{
            R.mipmap.ic_fucard_big_0,
            R.mipmap.ic_fucard_big_1,
            R.mipmap.ic_fucard_big_2,
            R.mipmap.ic_fucard_big_3,
            R.mipmap.ic_fucard_big_4,
            R.mipmap.ic_fucard_big_5,
            R.mipmap.ic_fucard_big_6,
            R.mipmap.ic_fucard_big_7,
            R.mipmap.ic_fucard_big_8
    };

    public static FuCardRewardResultFragment getInstance() {
        return new FuCardRewardResultFragment();
    }

    public FuCardRewardResultFragment setFuCardResult(FuCardReward fucardReward) {
        this.fuCardReward = fucardReward;
        return this;
    }

    public FuCardRewardResultFragment setOnGoldRewardCallback(FuCardRewardFragment.FuCardRewardCallback onGoldRewardCallback) {
        this.onGoldRewardCallback = onGoldRewardCallback;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.fragment_fucard_reward_result;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment baseDialogFragment) {
        // Without a reward there is nothing to render, so the dialog closes itself; the
        // state-loss-tolerant dismissal avoids an exception if the host has already saved its
        // state.
        if(fuCardReward == null) {
            dismissAllowingStateLoss();
            return;
        }
        ScaleClicker.setView(holder.getView(R.id.fuCardRewardResultClose),(v)->{
            dismissAllowingStateLoss();
        });
        TextView fuCardRewardTitle = holder.getView(R.id.fuCardRewardTitle);
        fuCardRewardTitle.getPaint().setFakeBoldText(true);
        fuCardRewardTitle.setText("恭喜获得“"+FucardService.getInstance().getFucardName(fuCardReward.index)+"”卡");
        ImageView fuCardIcon = holder.getView(R.id.fuCardIcon);
            // Zero fudaiNums means a card was won, shown with its image and the progress bar; any
            // other value is a gold amount, shown with ic_fucard_big_9 and a +amount label.
            if(fuCardReward.fudaiNums == 0) {
                fuCardIcon.setImageResource(fucardRes[(fuCardReward.index - 1)]);
                //按钮
                ScaleClicker.setView(holder.getView(R.id.fuCardRewardBtn),(v) -> {
                    dismissAllowingStateLoss();
                });
                //进度条
                setFuCardProView(holder.getView(R.id.fuCardPro));
            }else{
                fuCardIcon.setImageResource(R.mipmap.ic_fucard_big_9);
                // Closes first, then passes the gold amount to the callback only when one was set.
                ScaleClicker.setView(holder.getView(R.id.fuCardRewardBtn),(v) -> {
                    dismissAllowingStateLoss();
                    if(onGoldRewardCallback != null){
                        onGoldRewardCallback.onGoldReward(fuCardReward.fudaiNums);
                    }
                });
                TextView fuCardGoldReward = holder.getView(R.id.fuCardGoldReward);
                fuCardGoldReward.getPaint().setFakeBoldText(true);
                fuCardGoldReward.setVisibility(View.VISIBLE);
                fuCardGoldReward.setText("+"+fuCardReward.fudaiNums);
            }
    }

    private void setFuCardProView(View fuCardProView) {
        FucardService.getInstance().getFuCardConfig((fuCardConfigBean)->{
            // The config arrives asynchronously; if the dialog was dismissed in the meantime, the
            // views are left untouched.
            if(isDismissed())
                return;
            // post runs the updates on the view's UI thread, whatever thread delivered the config.
            fuCardProView.post(()->{
                fuCardProView.setVisibility(View.VISIBLE);
                TextView fucardProText = fuCardProView.findViewById(R.id.fucardProText);
                fucardProText.getPaint().setFakeBoldText(true);
                ProgressBar fucardPro = fuCardProView.findViewById(R.id.fucardPro);
                TextView fucardRewardAmount = fuCardProView.findViewById(R.id.fucardRewardAmount);
                fucardRewardAmount.getPaint().setFakeBoldText(true);
                TextView fucardRewardYuan = fuCardProView.findViewById(R.id.fucardRewardYuan);
                fucardRewardYuan.getPaint().setFakeBoldText(true);
                fucardProText.setText("集卡进度("+fuCardConfigBean.userLimit+"/"+fuCardConfigBean.cardLimit+")");
                // Max is set before progress so a userLimit above ProgressBar's default maximum of
                // 100 is not clamped; e.g. userLimit 3 and cardLimit 9 fill a third of the bar and
                // label it (3/9).
                fucardPro.setMax(fuCardConfigBean.cardLimit);
                fucardPro.setProgress(fuCardConfigBean.userLimit);
                fucardRewardAmount.setText(""+ FucardService.getInstance().getFuCardAmount());
            });
        });
    }

}
