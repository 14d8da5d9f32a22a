package com.melbezo.mobile.acclerater.v

import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import dg.GameDetailsViewModel
import of.GameDetailsBinding

/**
 * Screen shell only; the binding and view model are created lazily on first access and handed to
 * the base class.
 */
class GameDetailsActivity : BaseActivity<GameDetailsBinding, GameDetailsViewModel>() {

	private val binding by lazy { GameDetailsBinding.inflate(layoutInflater) }
	private val viewModel by lazy { ViewModelProvider(this).get(GameDetailsViewModel::class.java) }

	override fun getBinding(): GameDetailsBinding {
		return binding
	}

	override fun getViewModel(): GameDetailsViewModel {
		return viewModel
	}
}
