package com.jallevo.app.qqk.view

import cn.jzvd.JZMediaSystem

/**
 * The video player's media engine. ijkplayer is not served: this hands on to JiaoZi's own engine over
 * Android's MediaPlayer.
 */
class JZMediaIjkplayer : JZMediaSystem()
