/*
 * Plain screen for game details: it inflates its layout binding and gets an empty view model, both
 * created lazily on first use.
 */
package com.melbezo.mobile.acclerater.v

import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import app.ui.binding.GameDetailBinding
import com.melbezo.mobile.acclerater.viewmodel.BlankViewModel

class GameDetailsActivity : BaseActivity<GameDetailBinding, BlankViewModel>() {

	override val binding by lazy { GameDetailBinding.inflate(layoutInflater) }
	override val viewModel by lazy { ViewModelProvider(this).get(BlankViewModel::class.java) }
}
