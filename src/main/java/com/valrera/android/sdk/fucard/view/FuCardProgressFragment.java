/*
 * Shows card-collection progress from a FuCardConfigBean, plus draw-cycle progress from
 * FucardService. The config must be set before show; without it the dialog dismisses itself during
 * view creation. Two bars are filled. One counts the cards owned out of the card limit. The other
 * counts the reward claims made out of the rate needed for another draw.
 */
package com.valrera.android.sdk.fucard.view;

import android.text.Html;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrera.android.sdk.fucard.FucardService;
import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.fucard.bean.FuCardConfigBean;
import com.valrera.android.sdk.fucard.utils.ScaleClicker;

public class FuCardProgressFragment extends BaseDialogFragment {

    private FuCardConfigBean fuCardConfig;

    public static FuCardProgressFragment getInstance() {
        return new FuCardProgressFragment();
    }

    @Override
    public int intLayoutId() {
        return R.layout.fragment_fucard_progress;
    }

    public FuCardProgressFragment setFuCardConfig(FuCardConfigBean fuCardConfig) {
        this.fuCardConfig = fuCardConfig;
        return this;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
        if (fuCardConfig == null) {
            dismissAllowingStateLoss();
            return;
        }
        // backHome finishes the host activity instead of just closing the dialog.
        ScaleClicker.setView(holder.getView(R.id.backHome), v -> getActivity().finish());
        ScaleClicker.setView(holder.getView(R.id.close), v -> dismissAllowingStateLoss());

        TextView title = holder.getView(R.id.fucardProTitle);
        title.getPaint().setFakeBoldText(true);
        // Html.fromHtml turns the font tags into red spans around the amount.
        title.setText(Html.fromHtml("集齐所有兔卡，直接提现<font color=#FF0000>"+
                FucardService.getInstance().getFuCardAmount()+"元</font>到微信"));

        TextView cardTitle=holder.getView(R.id.cardTitle);
        cardTitle.getPaint().setFakeBoldText(true);

        TextView fucardProText = holder.getView(R.id.fucardProText);
        ProgressBar fucardPro = holder.getView(R.id.fucardPro);
        TextView fucardProTv = holder.getView(R.id.fucardProTv);

        // The remaining count is cardLimit - userLimit, so a limit of 9 with 6 owned shows 3.
        fucardProText.setText(Html.fromHtml("再集<font color=#FF0000>" + (fuCardConfig.cardLimit - fuCardConfig.userLimit) +
                "种</font>兔卡即可直接提现<font color=#FF0000>"+ FucardService.getInstance().getFuCardAmount()+"元</font>"));

        // With a limit of 9 and 6 owned, the bar sits at 6 of 9 and the label reads 6/9.
        fucardPro.setProgress(fuCardConfig.userLimit);
        fucardPro.setMax(fuCardConfig.cardLimit);
        fucardProTv.setText(fuCardConfig.userLimit + "/" + fuCardConfig.cardLimit);

        TextView circleTitle=holder.getView(R.id.circleTitle);
        circleTitle.getPaint().setFakeBoldText(true);

        TextView fucardCircleProText = holder.getView(R.id.fucardCircleProText);
        ProgressBar fucardCirclePro = holder.getView(R.id.fucardCirclePro);
        TextView fucardProCircleTv = holder.getView(R.id.fucardProCircleTv);

        // nextFuCardCircle is the number of claims still needed, so the claims done are rate minus
        // next. For example, rate 5 and next 2 give a bar at 3 of 5 and the label 3/5.
        int nextFuCardCircle = FucardService.getInstance().getNextFuCardCircle();
        int fuCardRate=FucardService.getInstance().getFuCardRate();

        fucardCircleProText.setText(Html.fromHtml("首页再领取<font color=#FF0000>"+nextFuCardCircle+
                "次</font>红包奖励，即可再次抽卡"));
        fucardCirclePro.setMax(fuCardRate);
        fucardCirclePro.setProgress(fuCardRate-nextFuCardCircle);

        fucardProCircleTv.setText((fuCardRate-nextFuCardCircle) + "/" + fuCardRate);
    }
}
