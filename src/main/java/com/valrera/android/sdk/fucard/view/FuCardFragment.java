/*
 * Shows one card in a dialog. The card set through setFuCard picks one of nine images and either
 * shows an empty tip or shows how many the user owns. convertView reads the card once, during view
 * creation, so setFuCard must be called before show.
 */
package com.valrera.android.sdk.fucard.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.fucard.bean.FuCard;
import com.valrera.android.sdk.fucard.utils.ScaleClicker;

public class FuCardFragment extends BaseDialogFragment {

    private FuCard fuCard;
    /**
     * Read at fuCard.index - 1, so card indexes 1 to 9 map to slots 0 to 8. Any other index throws
     * ArrayIndexOutOfBoundsException.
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
            R.mipmap.ic_fucard_big_8};

    /**
     * Uses the same indexing as fucardRes and is read when the count is zero.
     */
    private int[] fucardResEmpty = new int[]{
            R.mipmap.ic_fucard_empty_0,
            R.mipmap.ic_fucard_empty_1,
            R.mipmap.ic_fucard_empty_2,
            R.mipmap.ic_fucard_empty_3,
            R.mipmap.ic_fucard_empty_4,
            R.mipmap.ic_fucard_empty_5,
            R.mipmap.ic_fucard_empty_6,
            R.mipmap.ic_fucard_empty_7,
            R.mipmap.ic_fucard_empty_8
    };

    public static FuCardFragment getInstance(){
        return new FuCardFragment();
    }

    public FuCardFragment setFuCard(FuCard fuCard) {
        this.fuCard = fuCard;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.layout_fucard;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
        // With no card, the dialog closes itself during view creation.
        if(fuCard==null){
            dismissAllowingStateLoss();
            return;
        }

        // Tapping anywhere on the root view dismisses the dialog, as does the close view handed to
        // ScaleClicker.setView.
        holder.getConvertView().setOnClickListener(v -> dismissAllowingStateLoss());
        ScaleClicker.setView(holder.getView(R.id.fucardClose), v -> dismissAllowingStateLoss());

        ImageView imageView=holder.getView(R.id.fuCardIcon);
        // Example: index 3 with num 0 shows ic_fucard_empty_2 and the empty tip. Index 3 with num
        // 2 shows ic_fucard_big_2, the count block and the text 2.
        if(fuCard.num==0){
            imageView.setImageResource(fucardResEmpty[fuCard.index-1]);
            holder.getView(R.id.fucardEmptyTip).setVisibility(View.VISIBLE);
        }else {
            imageView.setImageResource(fucardRes[fuCard.index-1]);
            holder.getView(R.id.fucardCount).setVisibility(View.VISIBLE);
            TextView countText=holder.getView(R.id.fucardCountText);
            countText.getPaint().setFakeBoldText(true);
            countText.setText(fuCard.num+"");
        }
    }
}
