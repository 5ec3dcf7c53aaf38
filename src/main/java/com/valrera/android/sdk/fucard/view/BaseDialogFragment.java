/*
 * Provides a base dialog fragment. Subclasses supply a layout id and fill the inflated view
 * through a ViewHolder, while the base sizes, places, dims and animates the dialog window. Chained
 * setters store the window options in fields. onStart applies them through initParams, and
 * onSaveInstanceState and onCreate carry them across recreation. show and showByTag add the
 * fragment in a transaction and clear the dismissed flag, which onDismiss sets again. A static
 * list of weak references lets outside LifecycleObserver objects hear about each show and dismiss
 * of any instance.
 */
package com.valrera.android.sdk.fucard.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.fucard.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the options. Each key is written once in onSaveInstanceState and read once
     * in onCreate.
     */
    private static final String LAYOUT = "layout_id";
    private static final String MARGIN = "margin";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DIM = "dim_amount";
    private static final String BOTTOM = "show_bottom";
    private static final String ANIM = "anim_style";
    private static final String CANCEL = "out_cancel";
    private static final String FINISH = "activity_finish";
    private static final String SOFTINPUT = "soft_input";
    private static final String THEME = "theme";

    /**
     * Width and height use 0, -1 and -2 as codes that initParams reads. For width, 0 is the screen
     * width minus the margin on both sides, -1 is match parent, -2 is wrap content, and any other
     * value goes through DensityUtils.dip2px. For height, 0 and -2 both mean wrap content.
     */
    private int width=-1;
    private int height=-1;
    private float dimAmount=0.7f;
    /**
     * Margin is read only when width is 0. It is passed through DensityUtils.dip2px and subtracted
     * once per side.
     */
    private int margin;
    private boolean showBottom;
    private boolean activityFinish;
    private int softInputMode=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

    /**
     * Starts true and becomes false only in show or showByTag, so isDismissed reports true for an
     * instance that was never shown.
     */
    private boolean dismissed=true;
    /**
     * Passed to setCancelable in initParams. It defaults to false, so the dialog is not cancelable
     * unless a caller turns this on.
     */
    private boolean outCancel =false;
    private int animStyle=R.style.FucardFragment_Dialog;
    protected int theme=R.style.Theme_Fucard_Dialog;
    protected int layoutId;

    private OnForegroundListener foregroundListener;
    private OnBackgroundListener backgroundListener;
    private OnDismissListener dismissListener;

    /**
     * Shared by every instance. The entries are weak, so an observer held nowhere else can be
     * collected. Cleared entries are dropped during the notify and remove passes. Adding the same
     * observer twice stores two entries, and it is then notified twice.
     */
    private static ArrayList<WeakReference<LifecycleObserver>> sLifecycleObservers=new ArrayList<>();

    /**
     * Called from onCreateView each time the view is created. The result replaces any layoutId
     * restored in onCreate.
     */
    public abstract int intLayoutId();

    /**
     * Runs inside onCreateView right after inflation, before the view is returned. A subclass may
     * dismiss here when its data is missing.
     */
    public abstract void convertView(ViewHolder holder, BaseDialogFragment dialog);

    /**
     * Does the same as setArguments but returns this, so it can sit in a setter chain.
     */
    public BaseDialogFragment setArguments2(Bundle bundle){
        setArguments(bundle);
        return this;
    }

    /**
     * Only a WeakReference is stored, so the caller must keep its own strong reference or the
     * observer may be gone before the next show.
     */
    public static void addLifecycleObserver(LifecycleObserver lifecycleObserver){
        sLifecycleObservers.add(new WeakReference<LifecycleObserver>(lifecycleObserver));
    }

    /**
     * Removes every entry that points at this observer, and also any entry whose referent has been
     * cleared. Removing through the iterator keeps the scan valid while the list shrinks.
     */
    public static void removeLifecycleObserver(LifecycleObserver lifecycleObserver){
        Iterator<WeakReference<LifecycleObserver>> iterator = sLifecycleObservers.iterator();
        while (iterator.hasNext()){
            WeakReference<LifecycleObserver> next = iterator.next();
            if(next.get()==null||next.get()==lifecycleObserver){
                iterator.remove();
            }
        }
    }

    /**
     * Gives the theme that onCreate passes to setStyle. Subclasses may override it to return
     * another style.
     */
    public int initTheme(){
        return theme;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs in onCreate, before the dialog is built, so the no-title style and the
        // theme apply to it.
        setStyle(STYLE_NO_TITLE, initTheme());

        // On recreation the options come from the bundle written by onSaveInstanceState. Setter
        // values held only in fields do not survive when the system rebuilds the fragment.
        if(savedInstanceState!=null){
            margin=savedInstanceState.getInt(MARGIN);
            width =savedInstanceState.getInt(WIDTH);
            height =savedInstanceState.getInt(HEIGHT);
            dimAmount=savedInstanceState.getFloat(DIM);
            showBottom =savedInstanceState.getBoolean(BOTTOM);
            outCancel =savedInstanceState.getBoolean(CANCEL);
            activityFinish =savedInstanceState.getBoolean(FINISH);
            softInputMode=savedInstanceState.getInt(SOFTINPUT);
            animStyle=savedInstanceState.getInt(ANIM);
            theme=savedInstanceState.getInt(THEME);
            layoutId =savedInstanceState.getInt(LAYOUT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId=intLayoutId();
        View view=inflater.inflate(layoutId,container,false);
        // A new holder is made for each inflation, so its view cache never outlives the view it
        // searches.
        convertView(ViewHolder.create(view),this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set here, once the dialog exists. It forwards each show of the dialog to
        // all live lifecycle observers.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                notifyLifecycleObserversShow();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window options are applied on each start, so setters called while the dialog is already
        // showing take effect only at the next onStart.
        initParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every option is written, including the defaults, so onCreate can read all keys without
        // fallbacks.
        super.onSaveInstanceState(outState);
        outState.putInt(MARGIN,margin);
        outState.putInt(WIDTH, width);
        outState.putInt(HEIGHT, height);
        outState.putFloat(DIM, dimAmount);
        outState.putBoolean(BOTTOM, showBottom);
        outState.putBoolean(CANCEL, outCancel);
        outState.putBoolean(FINISH, activityFinish);
        outState.putInt(THEME,theme);
        outState.putInt(SOFTINPUT,softInputMode);
        outState.putInt(ANIM, animStyle);
        outState.putInt(LAYOUT, layoutId);
    }

    /**
     * Copies the stored options into the window attributes. setAttributes at the end pushes the
     * edited params back to the window.
     */
    private void initParams() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            if(showBottom){
                params.gravity= Gravity.BOTTOM;
            }else {
                params.gravity= Gravity.CENTER_HORIZONTAL;
            }
            // Example: if getScreenWidth returns 1080 and dip2px turns the margin into 48, the
            // width is 1080 - 48 * 2 = 984 pixels.
            if(width==0){
                params.width= DensityUtils.getScreenWidth(getContext())-
                        DensityUtils.dip2px(getContext(),margin)*2;
            }else if(width==-1){
                params.width= ViewGroup.LayoutParams.MATCH_PARENT;
            }else if(width==-2){
                params.width= ViewGroup.LayoutParams.WRAP_CONTENT;
            }else {
                params.width= DensityUtils.dip2px(getContext(), width);
            }

            if(height==0||height==-2){
                params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            }else if(height==-1){
                // For full height the decor view padding is cleared, so the content can reach the
                // window edges.
                window.getDecorView().setPadding(0,0,0,0);
                params.height= ViewGroup.LayoutParams.MATCH_PARENT;
            }else {
                params.height=DensityUtils.dip2px(getContext(), height);
            }

            window.setWindowAnimations(animStyle);
            window.setSoftInputMode(softInputMode);
            window.setAttributes(params);
        }
        // Cancelability is set again from outCancel on every start.
        setCancelable(outCancel);
        // With activityFinish set, the first back press (repeat count 0) finishes the host
        // activity, and the repeats from a held key are ignored. Returning false leaves the event
        // unconsumed, so the dialog still runs its own back handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if(activityFinish&&keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if(getActivity()!=null){
                    getActivity().finish();
                }
            }
            return false;
        });
    }

    public BaseDialogFragment setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public BaseDialogFragment setSoftInputMode(int softInputMode) {
        this.softInputMode = softInputMode;
        return this;
    }

    public BaseDialogFragment setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseDialogFragment setHeight(int height) {
        this.height = height;
        return this;
    }

    public BaseDialogFragment setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseDialogFragment setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseDialogFragment setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialogFragment setActivityFinish(boolean activityFinish) {
        this.activityFinish = activityFinish;
        return this;
    }

    public BaseDialogFragment setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public BaseDialogFragment setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public BaseDialogFragment setBackgroundListener(OnBackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
        return this;
    }

    public BaseDialogFragment setForegroundListener(OnForegroundListener foregroundListener) {
        this.foregroundListener = foregroundListener;
        return this;
    }

    public BaseDialogFragment show(FragmentManager manager){
        // A null manager returns at once, and the dismissed flag is left as it was.
        if(manager==null){
            return this;
        }
        FragmentTransaction transaction=manager.beginTransaction();
        if(isAdded()){
            // The removal runs now, in its own transaction, so the fragment can be added again.
            transaction.remove(this).commitNowAllowingStateLoss();
            transaction=manager.beginTransaction();
        }
        // The tag is the current time in milliseconds, so no fixed tag exists for
        // findFragmentByTag. Use showByTag when the dialog must be looked up later.
        transaction.add(this,String.valueOf(System.currentTimeMillis()));
        // commitAllowingStateLoss lets the show go through even after the host state has been
        // saved.
        transaction.commitAllowingStateLoss();
        dismissed=false;
        return this;
    }

    public BaseDialogFragment showByTag(FragmentManager manager,String tag){
        // Does nothing when any fragment already holds this tag, which keeps repeated calls from
        // stacking dialogs under one tag.
        if(manager.findFragmentByTag(tag)!=null){
            return this;
        }
        FragmentTransaction transaction=manager.beginTransaction();
        try {
            // The removal is queued in the same transaction before the add. Any exception it
            // throws is printed, and the add still goes ahead.
            transaction.remove(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        transaction.add(this,tag);
        transaction.commitAllowingStateLoss();
        dismissed=false;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, not just the first, until onDismiss clears the listener.
        if(foregroundListener!=null){
            foregroundListener.onForeground();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Order matters: the flag and the dismiss listener run before super.onDismiss, and
        // observers are told last. The foreground and background listeners are cleared, so a
        // reshown instance needs them set again. The dismiss listener stays until release.
        dismissed=true;
        if(dismissListener!=null){
            dismissListener.onDismiss();
        }
        backgroundListener=null;
        foregroundListener=null;
        super.onDismiss(dialog);
        notifyLifecycleObserversDismiss();
    }

    /**
     * Clears the dismiss listener, which onDismiss leaves in place.
     */
    protected void release(){
        dismissListener =null;
    }

    /**
     * Lets callers mark the dialog dismissed without going through onDismiss.
     */
    public void setDismissed(){
        dismissed=true;
    }

    public boolean isDismissed(){
        return dismissed;
    }

    /**
     * Walks the shared list with an iterator so dead weak references can be removed in place. Each
     * live entry gets one onShow call.
     */
    private void notifyLifecycleObserversShow(){
        Iterator<WeakReference<LifecycleObserver>> iterator = sLifecycleObservers.iterator();
        while (iterator.hasNext()){
            WeakReference<LifecycleObserver> next = iterator.next();
            LifecycleObserver observer = next == null ? null : next.get();
            if(observer==null){
                iterator.remove();
                continue;
            }
            observer.onShow();
        }
    }

    /**
     * Works like notifyLifecycleObserversShow but calls onDismiss, pruning cleared references the
     * same way.
     */
    private void notifyLifecycleObserversDismiss(){
        Iterator<WeakReference<LifecycleObserver>> iterator = sLifecycleObservers.iterator();
        while (iterator.hasNext()){
            WeakReference<LifecycleObserver> next = iterator.next();
            LifecycleObserver observer = next == null ? null : next.get();
            if(observer==null){
                iterator.remove();
                continue;
            }
            observer.onDismiss();
        }
    }

    public interface OnForegroundListener {
        void onForeground();
    }

    public interface OnBackgroundListener {
        void onBackground();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Fed from the static observer list. onShow comes from the dialog's OnShowListener and
     * onDismiss from this fragment's onDismiss.
     */
    public interface LifecycleObserver {
        void onShow();
        void onDismiss();
    }

    /**
     * Wraps the inflated root view and caches child lookups by id for use in convertView.
     */
    public static class ViewHolder {

        private View convertView;
        private SparseArray<View> views;

        @SuppressLint("UseSparseArrays")
        private ViewHolder(View convertView) {
            this.convertView = convertView;
            views = new SparseArray<>();
        }

        public static ViewHolder create(View convertView) {
            return new ViewHolder(convertView);
        }

        /**
         * Checks the cache first and calls findViewById only on a miss. A null result is stored
         * too, but SparseArray.get returns null for it, so the lookup repeats on the next call.
         * The cast is unchecked, so asking for the wrong view type throws ClassCastException where
         * the result is assigned.
         */
        public <T extends View> T getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }

        public View getConvertView() {
            return convertView;
        }

        /**
         * When the id is not found, getView returns null and setText throws NullPointerException.
         */
        public void setText(int id, String text) {
            TextView textView = getView(id);
            textView.setText(text);
        }

        public void setText(int id, int textId) {
            TextView textView = getView(id);
            textView.setText(textId);
        }

        public void setTextColor(int id, int color) {
            TextView textView = getView(id);
            textView.setTextColor(color);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {
            View view = getView(id);
            view.setOnClickListener(listener);
        }

        public void setBackgroundResource(int id, int resId) {
            View view = getView(id);
            view.setBackgroundResource(resId);
        }

        public void setBackgroundColor(int id, int color) {
            View view = getView(id);
            view.setBackgroundColor(color);
        }

        public void addView(int id,View view){
            // The view is added only when the view with the id is a ViewGroup.
            if(getView(id) instanceof ViewGroup){
                ViewGroup viewGroup=getView(id);
                viewGroup.addView(view);
            }
        }
    }

    /**
     * A Parcelable holder for a convertView callback. writeToParcel writes nothing, so CREATOR
     * always builds a new anonymous converter whose convertView only dismisses the dialog.
     */
    public static abstract class ViewConverter implements Parcelable{

        protected abstract void convertView(ViewHolder holder, BaseDialogFragment dialog);

        public ViewConverter(){}

        protected ViewConverter(Parcel in) {
        }

        public static final Creator<ViewConverter> CREATOR = new Creator<ViewConverter>() {
            @Override
            public ViewConverter createFromParcel(Parcel in) {
                return new ViewConverter(in) {
                    @Override
                    protected void convertView(ViewHolder holder, BaseDialogFragment dialog) {
                        dialog.dismissAllowingStateLoss();
                    }
                };
            }

            @Override
            public ViewConverter[] newArray(int size) {
                return new ViewConverter[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }
    }

}
