/*
 * Renders the same reward-result layout as a full-screen overlay added to the activity's content
 * frame instead of a dialog. The reward must be set with setFuCardResult before show, because show
 * inflates and fills the layout through initView on the UI thread, then attaches this view and
 * plays an enter animation. Closing plays an exit animation and removes the view from its parent
 * once that animation ends. A card reward loads collection progress asynchronously from
 * FucardService; a gold reward only displays its amount, since this view holds no callback.
 */
package com.valrera.android.sdk.fucard.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrera.android.sdk.fucard.FucardService;
import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.fucard.bean.FuCardReward;
import com.valrera.android.sdk.fucard.utils.ScaleClicker;

public class FuCardRewardResultGameView extends FrameLayout {

    private FuCardReward fuCardReward;
    /**
     * Indexed by card index minus one; index 1 maps to ic_fucard_big_0, so only indices 1 to 9 are
     * valid.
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

    public static FuCardRewardResultGameView getInstance(Activity activity) {
        return new FuCardRewardResultGameView(activity);
    }

    public FuCardRewardResultGameView(Context context) {
        super(context);
        // A translucent black backdrop, made clickable so touches on it are consumed instead of
        // reaching the views underneath.
        setBackgroundColor(Color.parseColor("#cc000000"));
        setClickable(true);
    }

    /**
     * Inflation is deferred from the constructor to here, called by show; if no reward was set,
     * the first access of fuCardReward throws a NullPointerException.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate( R.layout.fragment_fucard_reward_result, this);
        ScaleClicker.setView(findViewById(R.id.fuCardRewardResultClose),(v)->{
            dismiss();
        });
        TextView fuCardRewardTitle = findViewById(R.id.fuCardRewardTitle);
        fuCardRewardTitle.getPaint().setFakeBoldText(true);
        fuCardRewardTitle.setText("恭喜获得“"+FucardService.getInstance().getFucardName(fuCardReward.index)+"”卡");
        ImageView fuCardIcon = findViewById(R.id.fuCardIcon);
        // Zero fudaiNums selects the card branch; any other value selects the gold branch with
        // ic_fucard_big_9 and a +amount label.
        if(fuCardReward.fudaiNums == 0) {
            fuCardIcon.setImageResource(fucardRes[(fuCardReward.index - 1)]);
            //按钮
            ScaleClicker.setView(findViewById(R.id.fuCardRewardBtn),(v) -> {
                dismiss();
            });
            //进度条
            setFuCardProView(findViewById(R.id.fuCardPro));
        }else{
            fuCardIcon.setImageResource(R.mipmap.ic_fucard_big_9);
            // Unlike the dialog version, this button only closes the overlay and forwards the gold
            // amount nowhere.
            ScaleClicker.setView(findViewById(R.id.fuCardRewardBtn),(v) -> {
                dismiss();
            });
            TextView fuCardGoldReward = findViewById(R.id.fuCardGoldReward);
            fuCardGoldReward.getPaint().setFakeBoldText(true);
            fuCardGoldReward.setVisibility(View.VISIBLE);
            fuCardGoldReward.setText("+"+fuCardReward.fudaiNums);
        }
    }

    public FuCardRewardResultGameView setFuCardResult(FuCardReward fucardReward) {
        this.fuCardReward = fucardReward;
        return this;
    }


    private void setFuCardProView(View fuCardProView) {
        FucardService.getInstance().getFuCardConfig((fuCardConfigBean)->{
            // post runs the view updates on the UI thread, whatever thread delivers the config.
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
                // Max before progress so a userLimit above the default maximum of 100 is not
                // clamped; e.g. 120 of 150 shows 120.
                fucardPro.setMax(fuCardConfigBean.cardLimit);
                fucardPro.setProgress(fuCardConfigBean.userLimit);
                fucardRewardAmount.setText(""+ FucardService.getInstance().getFuCardAmount());
            });
        });
    }

    private void dismiss(){
        // Only an attached overlay is animated out; before show, this has no effect.
        if(getParent()!= null){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fucard_fragment_dialog_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted, so the parent's child list changes on a later pass of the
                    // message loop rather than while the animation callback is being delivered.
                    post(()->{
                        ((ViewGroup)getParent()).removeView(FuCardRewardResultGameView.this);
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(animation);
        }
    }

    public void show(Activity activity){
        // runOnUiThread lets show be called from any thread; inflation, attachment and the enter
        // animation then happen on the UI thread in that order.
        activity.runOnUiThread(()->{
            initView();
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // Filling android.R.id.content makes the overlay cover the whole activity layout; a
            // second show on the same instance would add an already attached view, which ViewGroup
            // rejects.
            contentView.addView(FuCardRewardResultGameView.this,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            this.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fucard_fragment_dialog_in));
        });
    }
}
