/*
 * Bottom sheet dialog fragment that sets the sheet's peek height to a share of the screen height
 * once its dialog is shown. onCreateDialog attaches a show listener, which runs onDialogShow, then
 * applyDefaultPeekHeight, then setPeekHeight. Subclasses change the height by overriding
 * getDefaultPeekHeight.
 */
package filepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 内容底部视图，这个类是基类
 *
 */
public class HeightLimitedBottomSheet extends BottomSheetDialogFragment
{

    /**
     * 弹出框弹出时使用
     * @param dialogInterface 表示当前所在Dialog
     */
    private void onDialogShow(Dialog dialog, DialogInterface dialogInterface){
        applyDefaultPeekHeight(dialog);
    }
    //region -- 获取默认展现高度

    /**
     * 获取默认的展现高度，子类可以通过覆写这个方法来调整默认的展现高度
     * @return 高度，通常是像素为单位的值
     */
    protected int getDefaultPeekHeight(){
        Resources resources = getResources();
        int height = resources.getDisplayMetrics().heightPixels;
        // 65% of the display height in pixels, truncated; for example, a 2000 px tall display
        // gives a peek height of 1300 px.
        return (int) (height*0.65f);
    }
    protected void applyDefaultPeekHeight(Dialog dialog){
        setPeekHeight(dialog,getDefaultPeekHeight());
    }

    /**
     * 设置弹出视图高度
     * @param peekHeight 以像素为单位的高度
     */
    protected void setPeekHeight(Dialog dialog,int peekHeight){
        // Any failure here is swallowed and the behavior's default peek height stays, such as the
        // sheet view not being found or not having a BottomSheetBehavior.
        try{
            FrameLayout bottomSheet = dialog.findViewById(
                    com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight(peekHeight);
        }catch (Exception e){}// Ignore
    }
    //endregion

    //region -- 显示方法
    public void showDialog(@NonNull FragmentManager manager) {
        // The fragment tag is the runtime class name, so each subclass gets its own tag.
        super.show(manager, getClass().getName());
    }
    //endregion

    //region -- 重写弹出逻辑以自定义事件
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // The sheet view is looked up only when the listener fires, after the dialog is shown.
        dialog.setOnShowListener((dialogInterface)->{
            onDialogShow(dialog,dialogInterface);
        });
        return dialog;
    }
    //endregion
}
