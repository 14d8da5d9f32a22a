package com.qy.log.recorder

/**
 * 可拖动Btn功能按钮点击监听
 *
 */
interface OnQyDragFloatBtnClickListener {

    /**
     * 点击子按钮触发回调
     *
     * @param subButton 哪个子按钮的点击
     */
    fun onFloatSubBtnClick(subButton: QyLogUtilsTool.DragFloatBtnView.SubButton)
}
