/*
 * Shows the games of one tag in a paged list. The tag goes into the fragment's arguments in
 * newInstance, and loadTagFromArguments reads it back and hands it to the view model to start
 * loading. Each batch the view model posts to gamesLiveData is appended to the adapter. Later
 * pages are requested by scrolling to the bottom. EventBus events then update rows in place,
 * matched by game_id, without reloading the list.
 */
package app.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.event.LoadAccGameFinishEvent
import app.event.RefreshGameItemEvent
import app.selvanor.GameLibraryAdapter
import app.ui.binding.LibraryItemBinding
import app.ui.binding.StateEmptyBinding
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameTagListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.viewmodel.MainLibraryViewModel
import logging.AppLogger
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GameListFragment : BaseBindingFragment<LibraryItemBinding, MainLibraryViewModel>() {

    companion object {

        /**
         * The tag is stored under "ParamTagInfo", the same key loadTagFromArguments reads, so the
         * two strings must stay equal.
         */
        fun newInstance(tagInfo: GameTagListBean.Tag): GameListFragment {
            val args = Bundle()
            args.putParcelable("ParamTagInfo", tagInfo)
            val fragment = GameListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val binding: LibraryItemBinding by lazy {
        LibraryItemBinding.inflate(layoutInflater)
    }

    override val viewModel: MainLibraryViewModel by lazy {
        ViewModelProvider(this).get(MainLibraryViewModel::class.java)
    }
    private val adapter by lazy { GameLibraryAdapter(1) }

    private var enabled = true

    // 创建 MultiStateView 状态
    override fun createMultiStateView(): MultiStateView {
        val multiStateView = binding.multiStateView
        StateEmptyBinding.inflate(layoutInflater).apply {
            iconIv.setImageResource(R.drawable.icon_no_data)
            msgTv.text = AppServiceManager.getStringRes(R.string.no_data)
            // The retry button on both the empty view and the error view reruns the same load from
            // the stored tag.
            retryBtn.setOnClickListener {
                loadTagFromArguments()
            }

            // Passing false registers the view for the EMPTY state without switching to it now.
            multiStateView.setViewForState(root, MultiStateView.ViewState.EMPTY, false)
        }

        StateEmptyBinding.inflate(layoutInflater).apply {
            iconIv.setImageResource(R.drawable.icon_no_net)
            msgTv.text = AppServiceManager.getStringRes(R.string.no_net)
            retryBtn.setOnClickListener {
                loadTagFromArguments()
            }
            multiStateView.setViewForState(root, MultiStateView.ViewState.ERROR, false)
        }
        return multiStateView
    }

    override fun setupRecyclerView() {
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.let {
            it.setSupportsChangeAnimations(false)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as GameListBean.Game
            AppLogger.logObject(item)
        }

        // The list starts empty because observeGames only appends, so every page adds onto this
        // list.
        adapter.setList(ArrayList())
        binding.recyclerView.itemAnimator?.changeDuration = 0
        // Pull-to-refresh is off and only load-more is on, so new data comes in solely through
        // paging.
        binding.refreshLyt.setEnableRefresh(false)
        binding.refreshLyt.setEnableLoadMore(true)
        binding.refreshLyt.setOnLoadMoreListener {
            // finishLoadMore runs in the view model's callback, which stops the footer spinner
            // once the page request ends.
            viewModel.loadMoreGamesData {
                binding.refreshLyt.finishLoadMore()
            }
        }
    }

    override val isEnabled get() = enabled

    override fun observeGames() {
        super.observeGames()
        // A null or empty emission is ignored. Any other emission is appended, so each emission is
        // treated as a new page rather than a full list.
        viewModel.gamesLiveData.observe(this) { gameList ->
            gameList?.let {
                if (it.isNotEmpty()) {
                    adapter.addData(it)
                }
            }
        }
    }

    override fun loadTagFromArguments() {
        super.loadTagFromArguments()

        val clickTagInfo: GameTagListBean.Tag? =
            arguments?.getParcelable("ParamTagInfo")
        // If the tag argument is missing, nothing is loaded and the list stays empty.
        clickTagInfo?.let {
            viewModel.initGamesData(it)
        }

    }

    override fun onHidden() {

    }

    @Subscribe(
        threadMode = ThreadMode.MAIN, sticky = true
    )
    fun onLoadAccGameFinishEvent(event: LoadAccGameFinishEvent) {
        // The sticky event is removed as soon as it arrives, so it is handled once and is not
        // replayed to later subscribers.
        EventBus.getDefault().removeStickyEvent(event)
        adapter.data.forEachIndexed { index, game ->
            val showGame = GameStore.instance.getGameById(game?.game_id)
            showGame?.let {
                game?.updateInfo(it)
                adapter.notifyItemChanged(index)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedRefreshGameItemEvent(event: RefreshGameItemEvent) {
        // Only the first row with a matching game_id is replaced. If nothing matches, indexOfFirst
        // gives -1 and the range check skips the update.
        val indexOfFirst = adapter.data.indexOfFirst {
            it?.game_id == event.game.game_id
        }

        if (indexOfFirst >= 0 && indexOfFirst < adapter.data.size) {
            AppLogger.log("游戏库刷新数据======》" + event.game.en_name + " update:" + event.game.update)
            adapter.data[indexOfFirst] = event.game
            adapter.notifyItemChanged(indexOfFirst)
        }
    }

}
