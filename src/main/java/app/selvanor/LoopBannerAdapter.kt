/*
 * Feeds a RecyclerView banner. When isLooping is set, it reports Int.MAX_VALUE items, and
 * positions wrap onto the data by modulo; otherwise the count equals the data size. The bind
 * callback and the click listener always receive the real data index.
 */
package app.selvanor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 循环 Banner 适配器
 * @param originalData 原始数据源
 * @param itemLayoutRes 布局文件 ID
 * @param bindView 数据绑定回调（View, 具体的Item数据, 原始数据下标）
 */
class LoopBannerAdapter<T>(
    private val originalData: List<T>,
    private val itemLayoutRes: Int,
    private val bindView: (View, T, Int) -> Unit,
    private val isLooping : Boolean
) : RecyclerView.Adapter<LoopBannerAdapter.LoopViewHolder>() {

    // 真正的渲染数据，设定一个极大值来实现循环（例如 Int.MAX_VALUE）
    private val loopCount = if (isLooping) Int.MAX_VALUE else originalData.size

    /**
     * Receives the real index. For example, position 7 with 3 items gives 7 % 3 = 1.
     */
    private var itemClickListener: ((Int) -> Unit)? = null

    fun setItemClickListener(listener: (Int) -> Unit) {
        this.itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoopViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        return LoopViewHolder(view)
    }

    override fun onBindViewHolder(holder: LoopViewHolder, position: Int) {
        // Avoids a modulo by zero. With empty data, getItemCount already reports 0.
        if (originalData.isEmpty()) return

        // 核心魔法：通过取模运算，将循环的索引映射到原始数据的下标上
        val realPosition = position % originalData.size

        val realItem = originalData[realPosition]
        bindView(holder.itemView, realItem, realPosition)

        // The listener is replaced on every bind because holders are recycled across positions.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(realPosition)
        }
    }

    override fun getItemCount(): Int = if (originalData.isEmpty()) 0 else loopCount

    class LoopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
