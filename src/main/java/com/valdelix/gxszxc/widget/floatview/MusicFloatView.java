/*
 * Builds a small overlay window for the radio that can pause or resume playback. The constructor
 * inflates the layout and wires the play button to the player singleton. show() refreshes the
 * cover and title from FloatViewManager and attaches the view to the WindowManager; hide()
 * detaches it. The cover and title come from FloatViewManager, but the play icon follows the
 * player, so callers refresh each one with updateData or resetPlayStatus after a change.
 */
package com.valdelix.gxszxc.widget.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.FloatViewManager;
import com.valdelix.gxszxc.manager.VideoPlayerManager;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.PixelUtil;

/**
 * Floating window of the radio: cover, title and a play/pause button, shown over every screen.
 */
public class MusicFloatView extends FrameLayout {

    private final WindowManager windowManager;
    private final ImageView cover;
    private final TextView title;
    private final ImageView play;

    public MusicFloatView(Context context) {
        super(context);
        // show and hide both go through this one manager, so the add and the remove match.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.view_music_float, this);
        cover = findViewById(R.id.music_float_cover);
        title = findViewById(R.id.music_float_title);
        play = findViewById(R.id.music_float_play);

        play.setOnClickListener(v -> {
            VideoPlayerManager player = VideoPlayerManager.Companion.getInstance();
            if (player.getIsBroadcastPlaying()) {
                player.pauseBroadcast();
            } else {
                player.resumeBroadcast();
            }
            // The icon is read back from the player after the toggle rather than flipped locally,
            // so it shows whatever state the player actually ends up in.
            resetPlayStatus();
        });
    }

    /**
     * Adds the view to the window manager as an overlay (needs the overlay permission).
     */
    public void show() {
        updateData();
        // The window wraps its content and never takes key focus, so the screen underneath keeps
        // its input; the overlay window type changed at Android O, hence the version check.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With START|BOTTOM gravity, x and y are offsets from the start and bottom edges: 12 dp in
        // and 80 dp up.
        params.gravity = Gravity.START | Gravity.BOTTOM;
        params.x = PixelUtil.dip2px(getContext(), 12);
        params.y = PixelUtil.dip2px(getContext(), 80);
        // WindowManager throws if the view is already attached, so show must not be called twice
        // without a hide in between.
        windowManager.addView(this, params);
    }

    public void hide() {
        // WindowManager throws for a view that is not attached, so hide must follow a show.
        windowManager.removeView(this);
    }

    /**
     * Shows the cover and title kept by FloatViewManager.
     */
    public void updateData() {
        GlideUtil.load(getContext(), cover, FloatViewManager.getInstance().getDetailIconUrl());
        title.setText(FloatViewManager.getInstance().getDetailTitle());
    }

    /**
     * Shows pause while the radio plays and play while it is paused.
     */
    public void resetPlayStatus() {
        play.setImageResource(VideoPlayerManager.Companion.getInstance().getIsBroadcastPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
