package com.valdelix.gxszxc.manager

import android.content.Context

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.valdelix.gxszxc.QyApplication
import com.valdelix.gxszxc.utils.LogUtil

import java.net.URL
import java.util.concurrent.Executors

/**
 * Owns the short-video players (played through the video cache proxy) and the radio broadcast
 * player, which is kept apart so that releasing the videos leaves the radio alone.
 */
class VideoPlayerManager private constructor() {

    private val tag = javaClass.simpleName
    /**
     * Each player from newPlayer stays here until releaseAll. stopAll leaves them reusable.
     */
    private val players = arrayListOf<ExoPlayer>()
    /**
     * A single thread runs preloads one at a time, in request order.
     */
    private val preloadExecutor = Executors.newSingleThreadExecutor()
    private var broadcastPlayer: SimpleExoPlayer? = null

    /**
     * Starts the cache proxy early, so the first video does not wait for it.
     */
    fun init(context: Context) {
        QyApplication.getProxy(context)
    }

    fun newPlayer(context: Context): ExoPlayer {
        val player = SimpleExoPlayer.Builder(context).build()
        players.add(player)
        return player
    }

    fun stopAll() {
        for (player in players) {
            player.stop()
        }
    }

    fun releaseAll() {
        for (player in players) {
            player.release()
        }
        // The list is cleared after release, so a released player is never stopped or released
        // again.
        players.clear()
    }

    fun getProxyUrl(context: Context, url: String): String {
        return QyApplication.getProxy(context).getProxyUrl(url)
    }

    /**
     * Reads the first [PRELOAD_SIZE] bytes of the video through the proxy, which stores them in
     * its cache for the later play.
     */
    fun preload(context: Context, url: String) {
        val proxyUrl = getProxyUrl(context, url)
        preloadExecutor.execute {
            try {
                URL(proxyUrl).openStream().use {
                    // The loop can overshoot by up to one buffer: 1,048,575 bytes read plus a full
                    // 8,192-byte read ends at 1,056,767. It stops early at end of stream.
                    val buffer = ByteArray(8 * 1024)
                    var total = 0
                    while (total < PRELOAD_SIZE) {
                        val len = it.read(buffer)
                        if (len == -1) break
                        total += len
                    }
                }
            } catch (e: Exception) {
                LogUtil.i(tag, "preload fail url=$url e=$e")
            }
        }
    }

    /**
     * Plays the radio stream, replacing any stream already playing.
     */
    fun playBroadcast(context: Context, url: String) {
        // The old stream is released first, so two radio streams never play at once.
        stopBroadcast()
        val player = SimpleExoPlayer.Builder(context).build()
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.play()
        broadcastPlayer = player
    }

    fun stopBroadcast() {
        broadcastPlayer?.release()
        broadcastPlayer = null
    }

    fun pauseBroadcast() {
        broadcastPlayer?.pause()
    }

    fun resumeBroadcast() {
        broadcastPlayer?.play()
    }

    /**
     * True while the radio is on (started and not paused), also while it is still buffering.
     */
    fun getIsBroadcastPlaying(): Boolean {
        // This is false when no broadcast player exists.
        return broadcastPlayer?.playWhenReady == true
    }

    companion object {
        /**
         * 1 MiB, which is 1,048,576 bytes.
         */
        private const val PRELOAD_SIZE = 1024 * 1024

        /**
         * Kotlin's default lazy is synchronized, so only one instance is created.
         */
        val instance: VideoPlayerManager by lazy { VideoPlayerManager() }
    }
}
