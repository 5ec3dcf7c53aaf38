/*
 * Drives the card-collection screen: initView binds views and click handlers, initData shows a
 * loading state and asks FucardService for the config, and the callback feeds updateFuCardUI,
 * which fills the title, dates, progress bars, announcements and the three-by-three card grid. The
 * loaded config is kept in a field so the progress dialog can open only after a load has arrived.
 * Dialogs for a single card, collection progress, the pouch exchange and video rewards are
 * fragments shown through the support fragment manager. A card reward shows its result and reloads
 * the config, and a self-rescheduling runnable refreshes the right-hand announcement every minute
 * until onDestroy cancels it.
 */
package com.valrera.android.sdk.fucard;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.fucard.bean.FuCard;
import com.valrera.android.sdk.fucard.bean.FuCardConfigBean;
import com.valrera.android.sdk.fucard.bean.FuCardReward;
import com.valrera.android.sdk.fucard.utils.AutoAnnTextView;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.fucard.utils.ScaleClicker;
import com.valrera.android.sdk.fucard.utils.Utils;
import com.valrera.android.sdk.fucard.utils.statusbar.StatusBarUtil;
import com.valrera.android.sdk.fucard.view.FuCardFragment;
import com.valrera.android.sdk.fucard.view.FuCardFudaiFragment;
import com.valrera.android.sdk.fucard.view.FuCardProgressFragment;
import com.valrera.android.sdk.fucard.view.FuCardRewardFragment;
import com.valrera.android.sdk.fucard.view.FuCardRewardResultFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class FuCardActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvFucardPro;
    private ProgressBar pbFucardPro;
    private TextView tvFucardCirclePro;
    private ProgressBar pbFucardCirclePro;
    private TextView tvFucardCircleText;
    private AutoAnnTextView tvFucardAnnLeft;
    private TextView tvFucardAnnRight;
    private TextView tvFuCardTime;
    private TextView tvFuCardRewardAmount;
    private TextView tvFudaiCount;
    private LinearLayout fuCardContainer;
    /**
     * Indexed by grid position 0 to 8: fucardRes holds the image for a card the user owns, and
     * fucardResBg the image shown when that card's count is zero.
     */
    private int[] fucardRes = {R.mipmap.ic_fucard_0, R.mipmap.ic_fucard_1, R.mipmap.ic_fucard_2, R.mipmap.ic_fucard_3, R.mipmap.ic_fucard_4, R.mipmap.ic_fucard_5, R.mipmap.ic_fucard_6, R.mipmap.ic_fucard_7, R.mipmap.ic_fucard_8};
    private int[] fucardResBg = {R.mipmap.ic_fucard_0_bg, R.mipmap.ic_fucard_1_bg, R.mipmap.ic_fucard_2_bg, R.mipmap.ic_fucard_3_bg, R.mipmap.ic_fucard_4_bg, R.mipmap.ic_fucard_5_bg, R.mipmap.ic_fucard_6_bg, R.mipmap.ic_fucard_7_bg, R.mipmap.ic_fucard_8_bg};
    /**
     * Null until the first non-null config arrives, and showFucardCollectFragment refuses to open
     * while it is null.
     */
    private FuCardConfigBean fuCardConfig;
    /**
     * Kept as a single instance so removeCallbacks can find and cancel the exact runnable that
     * postDelayed queued.
     */
    private final Runnable annRightRefresh = this::setFucardAnnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FucardManager.OnEvent("FUCARD_OPEN");
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending one-minute refresh so it does not run after the screen is destroyed;
        // this relies on initView having bound tvFucardAnnRight.
        tvFucardAnnRight.removeCallbacks(annRightRefresh);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fucard_activity_layout;
    }

    @Override
    protected void initData() {
        // Loading stays visible until the config callback returns; a null config hides it but
        // leaves the screen as it was, because updateFuCardUI returns early.
        showLoading();
        FucardService.getInstance().getFuCardConfig(fuCardConfig -> {
            hideLoading();
            updateFuCardUI(fuCardConfig);
        });
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.transparencyBar(this);
        // With the status bar made transparent, the content is pushed down by the margin
        // StatusBarUtil computes so it does not sit under the bar.
        findViewById(R.id.fucardContet).setPadding(0, StatusBarUtil.getSmartMargin(this), 0, 0);

        tvTitle = findViewById(R.id.titleText);
        tvTitle.getPaint().setFakeBoldText(true);
        tvFucardPro = findViewById(R.id.fucardProText);
        tvFucardPro.getPaint().setFakeBoldText(true);
        pbFucardPro = findViewById(R.id.fucardPro);
        ScaleClicker.setView(findViewById(R.id.fucardReward), v -> {
            showFucardCollectFragment();
        });
        tvFucardCirclePro = findViewById(R.id.fucardCircleProText);
        pbFucardCirclePro = findViewById(R.id.fucardCirclePro);
        tvFucardCircleText = findViewById(R.id.fucardCircleText);
        ScaleClicker.setView(findViewById(R.id.fucardBackHome), v -> finish());
        tvFucardAnnLeft = findViewById(R.id.fucardAnnLeft);
        tvFucardAnnRight = findViewById(R.id.fucardAnnRight);
        tvFuCardTime = findViewById(R.id.fucarTime);
        tvFuCardRewardAmount = findViewById(R.id.fucardRewardAmount);
        tvFuCardRewardAmount.getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.fucardRewardYuan)).getPaint().setFakeBoldText(true);

        fuCardContainer = findViewById(R.id.fuCardContainer);
        tvFudaiCount = findViewById(R.id.fudaiCount);
        tvFudaiCount.getPaint().setFakeBoldText(true);
        ScaleClicker.setView(findViewById(R.id.fudaiExchange), v -> {
            FuCardFudaiFragment.getInstance().show(getSupportFragmentManager());
        });

        View viewFucardVideo = findViewById(R.id.fucardVideo);
        // When disabled, the video entry is INVISIBLE rather than GONE, so it still keeps its
        // space in the layout.
        if (FucardManager.isFucardVideoOpen()) {
            viewFucardVideo.setVisibility(View.VISIBLE);
            ScaleClicker.setView(viewFucardVideo, v -> {
                FucardManager.showRewardVideo(() -> {
                    // The video reward is handed to the UI thread before any fragment is shown.
                    runOnUiThread(() -> {
                        showFucardRewardFragment();
                    });
                });
            });
        } else {
            viewFucardVideo.setVisibility(View.INVISIBLE);
        }
    }

    private void showFucardRewardFragment() {
        FuCardRewardFragment.getInstance()
                .setFuCardRewardCallback(new FuCardRewardFragment.FuCardRewardCallback() {
                    @Override
                    public void onFuCardReward(FuCardReward fuCardReward) {
                        showFuCardRewardResultFragment(fuCardReward);
                        // Reloads the config after a card reward so counts, progress and the grid
                        // pick up the new card; this also shows the loading state again.
                        runOnUiThread(() -> {
                            initData();
                        });
                    }

                    @Override
                    public void onGoldReward(int goldAmount) {

                    }
                })
                .show(getSupportFragmentManager());
    }

    private void showFuCardRewardResultFragment(FuCardReward fuCardReward) {
        FuCardRewardResultFragment.getInstance().setFuCardResult(fuCardReward)
                .setOnGoldRewardCallback(new FuCardRewardFragment.FuCardRewardCallback() {
                    @Override
                    public void onFuCardReward(FuCardReward fuCardReward) {

                    }

                    @Override
                    public void onGoldReward(int goldAmount) {

                    }
                }).show(getSupportFragmentManager());
    }

    private void showFucardCollectFragment() {
        // Without a loaded config there is nothing to show, so the user gets a loading toast
        // instead of the progress dialog.
        if (fuCardConfig == null) {
            SafeToast.show(this, "正在加载福卡配置", Toast.LENGTH_SHORT);
            return;
        }
        FuCardProgressFragment.getInstance().setFuCardConfig(fuCardConfig).show(getSupportFragmentManager());
    }

    private void showFuCardFragment(FuCard fuCard) {
        FuCardFragment.getInstance().setFuCard(fuCard).show(getSupportFragmentManager());
    }

    private void updateFuCardUI(FuCardConfigBean fuCardConfig) {
        if (fuCardConfig == null) {
            return;
        }
        // Stored before drawing so the progress dialog later uses the same config this screen
        // shows.
        this.fuCardConfig = fuCardConfig;

        // The amount comes from FucardService rather than the config, and the font tag becomes a
        // colored span through Html.fromHtml.
        tvTitle.setText(Html.fromHtml("兔年行大运，集卡领<font color=#FFF601>" + FucardService.getInstance().getFuCardAmount() + "元</font>现金"));
        tvFuCardTime.setVisibility(View.VISIBLE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // startTime and endTime are read as epoch milliseconds by new Date, and the pattern prints
        // only year, month and day.
        tvFuCardTime.setText("活动时间：" + sdf.format(new Date(fuCardConfig.startTime)) + "至" + sdf.format(new Date(fuCardConfig.endTime)));
        tvFucardPro.setText("集卡进度(" + fuCardConfig.userLimit + "/" + fuCardConfig.cardLimit + ")");
        pbFucardPro.setMax(fuCardConfig.cardLimit);
        pbFucardPro.setProgress(fuCardConfig.userLimit);
        tvFuCardRewardAmount.setText(FucardService.getInstance().getFuCardAmount() + "");
        tvFucardCirclePro.setText(Html.fromHtml("首页再领取<font color=#FFF601>" + FucardService.getInstance().getNextFuCardCircle() + "次</font>红包奖励，即可再次抽卡"));
        pbFucardCirclePro.setMax(FucardService.getInstance().getFuCardRate());
        // Progress counts the red packets already taken in the current cycle: with a rate of 5 and
        // 2 still to go, progress is 5 - 2 = 3 and the label reads 3/5.
        int redProgress = FucardService.getInstance().getFuCardRate() - FucardService.getInstance().getNextFuCardCircle();
        pbFucardCirclePro.setProgress(redProgress);
        tvFucardCircleText.setText(redProgress + "/" + FucardService.getInstance().getFuCardRate());
        tvFucardAnnLeft.setSpannedList(getAnnSpannedList());
        tvFucardAnnLeft.startAnn();
        setFucardAnnRight();
        tvFudaiCount.setText("x" + FucardService.getInstance().getFudaiCount());

        // The grid is rebuilt from scratch on every update, so a reload after a reward does not
        // stack a second grid.
        fuCardContainer.removeAllViews();
        if (fuCardConfig.fuCards != null && !fuCardConfig.fuCards.isEmpty()) {
            LinearLayout linearLayout = null;
            // Reads positions 0 through 8, so a non-empty list must hold at least nine cards;
            // entries past the ninth are not drawn.
            for (int index = 0; index < 9; index++) {
                // A new row starts at every third card: indexes 0, 3 and 6 open rows one to three,
                // and only rows two and three get a 7dp top margin.
                if (index % 3 == 0) {
                    linearLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (index != 0) {
                        params.topMargin = Utils.dip2px(this, 7);
                    }
                    fuCardContainer.addView(linearLayout, params);
                }
                FuCard fuCard = fuCardConfig.fuCards.get(index);
                View fuCardItemView = LayoutInflater.from(this).inflate(R.layout.item_fucard, null);
                ImageView fucardImg = fuCardItemView.findViewById(R.id.fucardImg);
                View fucardCount = fuCardItemView.findViewById(R.id.fucardCount);
                TextView fucardCountText = fuCardItemView.findViewById(R.id.fucardCountText);
                // An owned card shows its full image and count badge, while a missing one shows
                // the background image with the badge removed from layout.
                if (fuCard.num > 0) {
                    fucardImg.setImageResource(fucardRes[index]);
                    fucardCount.setVisibility(View.VISIBLE);
                    fucardCountText.setText(fuCard.num + "");
                } else {
                    fucardImg.setImageResource(fucardResBg[index]);
                    fucardCount.setVisibility(View.GONE);
                }

                // Each item's handler captures its own FuCard, so a tap opens the dialog for that
                // grid position.
                ScaleClicker.setView(fuCardItemView, v -> showFuCardFragment(fuCard));
                // Zero width with weight 1 makes the three cards in a row share its width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                linearLayout.addView(fuCardItemView, params);
            }
        }
    }

    private void setFucardAnnRight() {
        tvFucardAnnRight.setText(FucardService.getInstance().getFuCardRewardUserCount() + "人已集齐并提现");
        // Reschedules itself every 60 seconds on the view; a call from updateFuCardUI replaces the
        // pending refresh.
        tvFucardAnnRight.removeCallbacks(annRightRefresh);
        tvFucardAnnRight.postDelayed(annRightRefresh, 60 * 1000);
    }

    /**
     * Builds the left announcement's winner list by drawing random distinct indices from the name
     * array until it holds min(200, names.length) entries, each pairing a name with one of ten
     * card names picked at random. An empty name array gives an empty list at once, since the
     * target is then zero.
     */
    private List<Spanned> getAnnSpannedList() {
        List<Spanned> spannedList = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.name);
        String[] cardNames = {"平安卡", "健康卡", "幸福卡", "好运卡", "招财卡", "晋升卡", "暴富卡", "美貌卡", "快乐卡", "福袋卡"};
        List<Integer> indexs = new ArrayList<>();
        while (spannedList.size() < Math.min(200, names.length)) {
            Random random = new Random();
            int curIndex = random.nextInt(names.length);
            // A name already used is skipped by drawing again, so each name appears at most once;
            // as the pool runs low, more draws are rejected before the list fills.
            if (indexs.contains(curIndex)) {
                continue;
            }
            indexs.add(curIndex);
            Spanned spanned = Html.fromHtml("恭喜用户<font color=#FFF601>" + names[curIndex] + "</font>抽中一张<font color=#FFF601>" + cardNames[new Random().nextInt(10)] + "</font>");
            spannedList.add(spanned);
        }
        return spannedList;
    }
}
