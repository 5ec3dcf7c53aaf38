/*
 * Builds a dialog that lists reward tiers from FucardService. A bold total count sits at the top,
 * and one row is inflated per FudaiConfig. Each row has a reward amount, a rule text and a
 * progress bar. Every number is read from the service singleton at view creation, so the dialog
 * shows a snapshot and does not refresh while it is open.
 */
package com.valrera.android.sdk.fucard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.fucard.FucardService;
import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.fucard.bean.FudaiConfig;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.fucard.utils.ScaleClicker;
import com.valrera.android.sdk.fucard.utils.Utils;

import java.util.List;

public class FuCardFudaiFragment extends BaseDialogFragment {
    @Override
    public int intLayoutId() {
        return R.layout.fragment_fucard_fudai;
    }

    public static FuCardFudaiFragment getInstance(){
        return new FuCardFudaiFragment();
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
        ScaleClicker.setView(holder.getView(R.id.close), v -> dismissAllowingStateLoss());
        TextView countText=holder.getView(R.id.fudaiCount);
        countText.getPaint().setFakeBoldText(true);
        // The count is prefixed with x, so a count of 5 reads x5.
        countText.setText("x"+ FucardService.getInstance().getFudaiCount());

        LinearLayout fudaiProSpan=holder.getView(R.id.fudaiProSpan);
        List<FudaiConfig> fudaiConfigs = FucardService.getInstance().getFudaiConfigs();
        // A null or empty config list adds no rows to fudaiProSpan.
        if(fudaiConfigs!=null&&!fudaiConfigs.isEmpty()){
            for (FudaiConfig config:fudaiConfigs){
                // Inflated with a null parent, so the row takes no layout params from its XML
                // root. Params are supplied in addView below.
                View fudai= LayoutInflater.from(getContext()).inflate(R.layout.item_fudai,null);
                TextView fudaiReward=fudai.findViewById(R.id.fudaiReward);
                fudaiReward.getPaint().setFakeBoldText(true);
                fudaiReward.setText(config.award+"元");
                TextView fudaiRewardText=fudai.findViewById(R.id.fudaiRewardText);
                ProgressBar fudaiRewardPro=fudai.findViewById(R.id.fudaiRewardPro);
                TextView fudaiRewardProText=fudai.findViewById(R.id.fudaiRewardProText);
                fudaiRewardProText.getPaint().setFakeBoldText(true);
                // Index 3 measures card progress. The bar's max is getFucardLimit, its progress is
                // getUserFucardLimit, and the text divides that progress by config.num. Other
                // indexes measure the bag count against config.num: num 10 and count 4 give a bar
                // at 4 of 10 and the text 4/10.
                if(config.index==3){
                    fudaiRewardText.setText("集齐"+config.num+"张福卡自动提现");
                    fudaiRewardPro.setMax(FucardService.getInstance().getFucardLimit());
                    fudaiRewardPro.setProgress(FucardService.getInstance().getUserFucardLimit());
                    fudaiRewardProText.setText(FucardService.getInstance().getUserFucardLimit()+"/"+config.num);
                }else {
                    fudaiRewardText.setText("拥有"+config.num+"个福袋可提现");
                    fudaiRewardPro.setMax(config.num);
                    fudaiRewardPro.setProgress(FucardService.getInstance().getFudaiCount());
                    fudaiRewardProText.setText(FucardService.getInstance().getFudaiCount()+"/"+config.num);
                }
                View fudaiStatus=fudai.findViewById(R.id.fudaiRewardStatus);
                // Tapping the status view only shows a short toast through SafeToast.
                ScaleClicker.setView(fudaiStatus,
                        v -> SafeToast.show(getContext(),"多多抽卡就能提现啦",Toast.LENGTH_SHORT));
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The top margin is Utils.dip2px of 10, so a gap sits above every row, including
                // the first.
                params.topMargin= Utils.dip2px(getContext(),10);
                fudaiProSpan.addView(fudai,params);
            }
        }
    }

}
