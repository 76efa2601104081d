/*
 * Plays a swipeable list of items full screen: setData loads the list and plays one index, and
 * each play releases the previous MediaPlayer and builds a new one for that item. The prepared
 * flag gates every player call, so start, pause, options and scaling are remembered and applied
 * once preparation ends. Vertical swipes move through the list, and changes, completion, errors
 * and overlay clicks go out as actions to the FullBaseView listener. Overlays are kept by id
 * across items, while each item's stored styles are reapplied whenever it plays. The live parts
 * (messages, danmaku, gifts, members) sit in a layer shown only for live data.
 */
package com.gardavex.oxplayer.ox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavex.oxplayer.ox.bean.VideoInfoModel;
import com.gardavex.oxplayer.ox.util.ModuleUtil;
import com.ox.widget.AssetUtil;
import com.ox.widget.SmartImageTask;
import com.ox.widget.WebImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Full-screen player of a list of items: one MediaPlayer on a TextureView, the cover, user line,
 * overlay components, red packet and live layer, built in code; sizes are px.
 */
public class FullPlayView extends FullBaseView implements TextureView.SurfaceTextureListener {
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    private final int coreType;
    /**
     * Static and single-threaded, so web image loads from every instance run one after another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final TextureView textureView;
    private final ImageView cover;
    private final LinearLayout userLine;
    private final ImageView avatar;
    private final TextView nickname;
    private final ViewGroup componentLayer;
    private final TextView hongbao;
    private final ViewGroup liveLayer;
    private final LinearLayout members;
    private final TextView messages;
    private final LinearLayout giftPanel;
    private final ViewGroup danmakuLayer;
    private final ProgressBar freshView;
    private View loadingView;

    private List<VideoInfoModel> list = new ArrayList<>();
    /**
     * -1 until the first play, so next from that state plays item 0.
     */
    private int current = -1;
    private boolean isLive;
    private Context uiContext;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next stop; the player calls below check it because a
     * MediaPlayer that is not prepared rejects start, pause, seekTo and the getters with an
     * illegal state.
     */
    private boolean prepared;
    /**
     * What was last asked for; onPrepared starts playback only while it is still true, so a pause
     * during loading holds.
     */
    private boolean playWhenReady = true;
    private boolean muted;
    private int scaleType;
    private int hbProgress;
    private float downY;
    /**
     * Values from setOptionValue by name; they outlive items and are reapplied at each prepare.
     */
    private final JSONObject options = new JSONObject();
    /**
     * Overlays by id, shared by all items; play reapplies an item's styles only to ids already
     * present here.
     */
    private final Map<String, View> components = new HashMap<>();
    private final LinkedList<String> messageLines = new LinkedList<>();

    public FullPlayView(Context context, int coreType) {
        super(context);
        this.coreType = coreType;
        uiContext = context;
        setBackgroundColor(Color.BLACK);
        // Children are added in drawing order: video, cover, overlays, user line, live layer, red
        // packet and refresh indicator, each above the ones before; the loading view from
        // setLoadGif is added last and so lies on top.
        textureView = add(this, new TextureView(context), Gravity.CENTER, MATCH, MATCH);
        textureView.setSurfaceTextureListener(this);
        cover = add(this, new ImageView(context), Gravity.CENTER, MATCH, MATCH);
        loadImage(cover, AssetUtil.getInstance().getFirstCover());
        componentLayer = add(this, new android.widget.FrameLayout(context), Gravity.CENTER, MATCH, MATCH);
        userLine = add(this, new LinearLayout(context), Gravity.BOTTOM | Gravity.LEFT, WRAP, WRAP);
        userLine.setGravity(Gravity.CENTER_VERTICAL);
        userLine.setPadding(16, 16, 16, 16);
        avatar = add(userLine, new ImageView(context), 0, 40, 40);
        nickname = add(userLine, text(context, Color.WHITE, 16), 0, WRAP, WRAP);
        liveLayer = add(this, new android.widget.FrameLayout(context), Gravity.CENTER, MATCH, MATCH);
        liveLayer.setVisibility(GONE);
        members = add(liveLayer, new LinearLayout(context), Gravity.TOP | Gravity.LEFT, WRAP, WRAP);
        members.setPadding(16, 16, 16, 16);
        messages = add(liveLayer, text(context, Color.WHITE, 13), Gravity.BOTTOM | Gravity.LEFT, WRAP, WRAP);
        ((LayoutParams) messages.getLayoutParams()).setMargins(16, 0, 16, 80);
        giftPanel = add(liveLayer, new LinearLayout(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, WRAP, WRAP);
        giftPanel.setBackgroundColor(0xCC6A1B9A);
        giftPanel.setVisibility(GONE);
        danmakuLayer = add(liveLayer, new android.widget.FrameLayout(context), Gravity.TOP, MATCH, MATCH);
        hongbao = add(this, text(context, Color.WHITE, 14), Gravity.TOP | Gravity.RIGHT, WRAP, WRAP);
        hongbao.setBackgroundColor(0xFFD32F2F);
        hongbao.setPadding(16, 24, 16, 24);
        hongbao.setVisibility(GONE);
        // The click reports the progress shown at that moment.
        hongbao.setOnClickListener(v -> sendAction("hongbao", "progress", hbProgress));
        setHBProgress(0);
        freshView = add(this, new ProgressBar(context), Gravity.TOP | Gravity.CENTER_HORIZONTAL, WRAP, WRAP);
        freshView.setVisibility(GONE);
        // A tap toggles play and pause; swipes long enough to change items never reach this
        // listener because dispatchTouchEvent consumes their up event.
        setOnClickListener(v -> {
            if (player != null && player.isPlaying()) {
                pause();
            } else {
                start();
            }
        });
    }

    private static <V extends View> V add(ViewGroup parent, V view, int gravity, int width, int height) {
        // Gravity only applies to FrameLayout parents; LinearLayout children get sizes only and
        // follow the order they were added in.
        if (parent instanceof LinearLayout) {
            parent.addView(view, new LinearLayout.LayoutParams(width, height));
        } else {
            parent.addView(view, new LayoutParams(width, height, gravity));
        }
        return view;
    }

    private static TextView text(Context context, int color, int size) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        // Sizes are raw pixels, not scaled by the user's font setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setShadowLayer(2, 1, 1, Color.BLACK);
        return view;
    }

    /** http(s) images through the image cache, other paths relative to the app's www. */
    private void loadImage(ImageView view, String path) {
        // The tag records the newest path, so a slow download for an older path is dropped instead
        // of overwriting the newer image.
        view.setTag(path);
        if (path == null || path.isEmpty()) {
            view.setImageDrawable(null);
        } else if (path.startsWith("http")) {
            SmartImageTask task = new SmartImageTask(getContext(), new WebImage(path));
            task.setOnCompleteHandler(bitmap -> {
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
            task.executeOn(executor);
        } else {
            // Read and decoded on the calling thread; a file that cannot be opened clears the
            // image.
            try (InputStream in = AssetUtil.getInstance().open(path)) {
                view.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                view.setImageDrawable(null);
            }
        }
    }

    /** With showLoad false no indicator; else the GIF at path, or a ProgressBar without one. */
    public void setLoadGif(String path, boolean showLoad) {
        if (!showLoad) {
            return;
        }
        // The ProgressBar is the fallback, replaced only when the file opens and decodes.
        loadingView = new ProgressBar(getContext());
        if (path != null && !path.isEmpty()) {
            try (InputStream in = AssetUtil.getInstance().open(path)) {
                Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(in.readAllBytes())));
                if (gif instanceof Animatable) {
                    ((Animatable) gif).start();
                }
                loadingView = new ImageView(getContext());
                ((ImageView) loadingView).setImageDrawable(gif);
            } catch (IOException e) {
                // the ProgressBar stays
            }
        }
        // Added hidden at 64 by 64 px in the center; showLoading shows it while preparing and
        // buffering.
        add(this, loadingView, Gravity.CENTER, 64, 64).setVisibility(GONE);
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Replaces the whole list and plays json.index, 0 by default; an index outside the new list
     * starts nothing.
     */
    public void setData(JSONObject json, boolean isLive, Context uiContext) {
        this.isLive = isLive;
        this.uiContext = uiContext;
        list = ModuleUtil.getdbList(json.optJSONArray("data"), isLive);
        liveLayer.setVisibility(isLive ? VISIBLE : GONE);
        playIndex(json.optInt("index", 0));
    }

    private void play(int index) {
        // Releasing first keeps at most one MediaPlayer alive at a time.
        stop();
        current = index;
        VideoInfoModel item = list.get(index);
        loadImage(cover, item.getThumb());
        cover.setVisibility(VISIBLE);
        showUser(item);
        // Styles stored on the item by addStyle are applied in order, so for the same id a later
        // entry wins.
        for (int i = 0; i < item.getmStyles().length(); i++) {
            JSONObject style = item.getmStyles().optJSONObject(i);
            View view = style == null ? null : components.get(style.optString("id"));
            if (view != null) {
                applyComponent(view, style);
            }
        }
        player = new MediaPlayer();
        // Options and scaling wait for this callback, since only a prepared player accepts them.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            showLoading(false);
            applyOptions();
            applyScale();
            if (playWhenReady) {
                mp.start();
            }
        });
        // Buffering start and end show and hide the loading view and the first rendered frame
        // hides the cover; returning false leaves all other info to the player.
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                showLoading(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                cover.setVisibility(GONE);
            }
            return false;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> applyScale());
        // These listeners report the index this player was made for, which can differ from current
        // after items are inserted before it.
        player.setOnCompletionListener(mp -> sendAction("complete", "index", index));
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        player.setOnErrorListener((mp, what, extra) -> {
            showLoading(false);
            sendAction("error", "index", index, "what", what, "extra", extra);
            return true;
        });
        // Without a texture yet, onSurfaceTextureAvailable hands the surface over later.
        if (textureView.isAvailable()) {
            player.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        // The change action goes out before loading starts, carrying the item as toJson writes it.
        sendAction("change", "index", index, "item", item.toJson());
        try {
            player.setDataSource(item.getUrl());
            showLoading(true);
            player.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be set is reported like a player error, with
            // MEDIA_ERROR_IO as extra.
            sendAction("error", "index", index, "what", MediaPlayer.MEDIA_ERROR_UNKNOWN, "extra", MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even with no player, so start, pause and seek do nothing until the next item
        // prepares.
        prepared = false;
        showLoading(false);
    }

    public void next() {
        playIndex(current + 1);
    }

    public void prev() {
        playIndex(current - 1);
    }

    /** Out of range does nothing. */
    public void playIndex(int index) {
        if (index >= 0 && index < list.size()) {
            play(index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) > getHeight() / 5f) {
            // Moving up asks for the next item; at the last one it sends loadMore, and next then
            // finds no item and does nothing.
            if (event.getY() < downY) {
                if (current == list.size() - 1) {
                    sendAction("loadMore");
                }
                next();
            } else {
                // At the first item a downward swipe shows the refresh indicator, which stays
                // until stopFresh, and sends refresh; prev then finds no item.
                if (current == 0) {
                    freshView.setVisibility(VISIBLE);
                    sendAction("refresh");
                }
                prev();
            }
            // The up event is consumed, so no click follows the swipe.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void stopFresh() {
        freshView.setVisibility(GONE);
    }

    public void start() {
        // Recorded first so that a call during preparation takes effect in onPrepared.
        playWhenReady = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared) {
            player.pause();
        }
    }

    public void replay() {
        seekTo(0);
        start();
    }

    public void seekTo(long sec) {
        if (prepared) {
            // sec is in seconds and MediaPlayer takes milliseconds: 12 seeks to 12000.
            player.seekTo((int) (sec * 1000));
        }
    }

    /** Kept for later items. */
    public void setMute(boolean mute) {
        muted = mute;
        applyOptions();
    }

    /** loop (1 or 0) and speed apply now and to later items; other names are kept. */
    public void setOptionValue(JSONObject json) {
        try {
            // The value is stored under its name as given; applyOptions reads only loop and speed.
            options.put(json.optString("name"), json.opt("value"));
        } catch (JSONException e) {
            // pass
        }
        applyOptions();
    }

    private void applyOptions() {
        if (prepared) {
            // loop defaults to on and speed to 1; muting sets the volume of both channels to 0.
            player.setLooping(options.optInt("loop", 1) == 1);
            player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
            player.setPlaybackParams(new PlaybackParams().setSpeed((float) options.optDouble("speed", 1)));
        }
    }

    /** 0 fits inside, 1 fills and crops, 2 stretches. */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    private void applyScale() {
        int[] size = getVideoSize();
        float width = textureView.getWidth();
        float height = textureView.getHeight();
        // Nothing to do before preparation or layout, while any of the sizes is zero.
        if (size[0] == 0 || size[1] == 0 || width == 0 || height == 0) {
            return;
        }
        // For a 1080 by 1920 view and a 1920 by 1080 video, type 0 takes fit 0.5625 and scales x
        // by 1.0 and y by 0.316 about the center, a band across the middle; type 1 takes fit 1.778
        // and scales x by 3.16 and y by 1.0, cropping the sides.
        float fit = scaleType == 1 ? Math.max(width / size[0], height / size[1]) : Math.min(width / size[0], height / size[1]);
        Matrix matrix = new Matrix();
        // Type 2 keeps the identity matrix, and a TextureView without a transform stretches the
        // frame to its own size.
        if (scaleType != 2) {
            matrix.setScale(size[0] * fit / width, size[1] * fit / height, width / 2, height / 2);
        }
        textureView.setTransform(matrix);
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int[] getVideoSize() {
        return prepared ? new int[]{player.getVideoWidth(), player.getVideoHeight()} : new int[]{0, 0};
    }

    public JSONObject getCurrentItem() {
        // Returns an empty object rather than null before anything plays.
        return current >= 0 && current < list.size() ? list.get(current).toJson() : new JSONObject();
    }

    /** The video's frame when the TextureView has one, else the view drawn into a Bitmap. */
    public Bitmap doScreenShot() {
        if (textureView.isAvailable()) {
            return textureView.getBitmap();
        }
        // At least 1 by 1, since createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // a TextureView without a frame clears what lies under it when drawn in software
        textureView.setVisibility(INVISIBLE);
        draw(new Canvas(bitmap));
        textureView.setVisibility(VISIBLE);
        return bitmap;
    }

    public void addDataAfter(List<VideoInfoModel> models) {
        // Appending never moves current, so the playing item keeps its index.
        list.addAll(models);
    }

    public void addDataBefore(List<VideoInfoModel> models) {
        insertDataBefore(models, 0);
    }

    /** The playing item keeps playing; its index shifts past what is inserted before it. */
    public void insertDataBefore(List<VideoInfoModel> models, int index) {
        // index may equal the size, which appends.
        if (index < 0 || index > list.size()) {
            return;
        }
        list.addAll(index, models);
        // Example: with current 2 and three items inserted at 1, current becomes 5 and still names
        // the same item.
        if (current >= index) {
            current += models.size();
        }
    }

    public void updateDataAtIndex(int index, VideoInfoModel model) {
        if (index >= 0 && index < list.size()) {
            list.set(index, model);
            // Replacing the playing item restarts it from the beginning with the new data.
            if (index == current) {
                play(index);
            }
        }
    }

    /** An overlay keyed by id; the same id again updates it. */
    public void addComponent(JSONObject json) throws JSONException {
        String id = json.getString("id");
        View view = components.get(id);
        if (view == null) {
            // type defaults to text, and the view is built with the context given to setData.
            view = "image".equals(json.optString("type", "text")) ? new ImageView(uiContext) : text(uiContext, Color.WHITE, 16);
            // current is read at click time, so the index reported is the item playing when the
            // overlay is clicked.
            view.setOnClickListener(v -> sendAction("click", "id", id, "index", current));
            add(componentLayer, view, Gravity.TOP | Gravity.LEFT, WRAP, WRAP);
            components.put(id, view);
        }
        applyComponent(view, json);
    }

    private void applyComponent(View view, JSONObject json) {
        // Every overlay lives in componentLayer, so its params are FrameLayout's; missing keys
        // keep the previous values, so a style can change only left or only text.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.leftMargin = json.optInt("left", params.leftMargin);
        params.topMargin = json.optInt("top", params.topMargin);
        params.width = json.optInt("width", params.width);
        params.height = json.optInt("height", params.height);
        view.setLayoutParams(params);
        if (json.has("backgroundColor")) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // that ends the call.
            view.setBackgroundColor(Color.parseColor(json.optString("backgroundColor")));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (json.has("text")) {
                text.setText(json.optString("text"));
            }
            if (json.has("color")) {
                text.setTextColor(Color.parseColor(json.optString("color")));
            }
            if (json.has("fontSize")) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) json.optDouble("fontSize"));
            }
        } else if (json.has("src")) {
            loadImage((ImageView) view, json.optString("src"));
        }
    }

    /** Applied to the component now and kept in the current item's styles. */
    public void addStyle(JSONObject style) throws JSONException {
        View view = components.get(style.getString("id"));
        if (view != null) {
            applyComponent(view, style);
        }
        // The style is appended, never merged, so the item's styles grow with each call and replay
        // in that order whenever the item plays again.
        if (current >= 0) {
            list.get(current).getmStyles().put(style);
        }
    }

    public void updateStyles(JSONArray styles) throws JSONException {
        for (int i = 0; i < styles.length(); i++) {
            addStyle(styles.getJSONObject(i));
        }
    }

    public void updateUserInfo(JSONObject userInfo) {
        if (current >= 0) {
            list.get(current).setUserInfo(userInfo);
            // uid follows the new userInfo, as getdbList derives it.
            list.get(current).setUid(userInfo.optString("uid", ""));
            showUser(list.get(current));
        }
    }

    private void showUser(VideoInfoModel item) {
        nickname.setText(item.getUserInfo().optString("nickname", ""));
        loadImage(avatar, item.getUserInfo().optString("avatar", ""));
    }

    /** Red packet progress, 0..100. */
    public void setHBProgress(int progress) {
        // Clamped, so 150 shows 100 and -5 shows 0.
        hbProgress = Math.max(0, Math.min(100, progress));
        hongbao.setText("红包 " + hbProgress + "%");
    }

    /** 1 shows the red packet, 2 hides it, any other resets its progress. */
    public void hongbaoAction(int action) {
        if (action == 1) {
            hongbao.setVisibility(VISIBLE);
        } else if (action == 2) {
            hongbao.setVisibility(GONE);
        } else {
            setHBProgress(0);
        }
    }

    /** A line in the message list; the last 50 are kept. */
    public void sendLiveMessage(JSONObject message) {
        messageLines.add(message.optString("nickname") + ": " + message.optString("content"));
        // The 51st line drops the oldest, and the whole text is rewritten on every message.
        if (messageLines.size() > 50) {
            messageLines.removeFirst();
        }
        messages.setText(String.join("\n", messageLines));
    }

    /** A text that crosses the view from right to left. */
    public void sendLiveDanmaku(JSONObject danmaku) {
        TextView text = text(getContext(), Color.parseColor(danmaku.optString("color", "#FFFFFF")), 18);
        text.setText(danmaku.optString("content"));
        LayoutParams params = new LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.LEFT);
        // Rows cycle by the count of danmaku still on screen: 0 gives 60 px, 1 gives 90, 3 gives
        // 150 and 4 comes back to 60.
        params.topMargin = 60 + danmakuLayer.getChildCount() % 4 * 30;
        danmakuLayer.addView(text, params);
        // Starts at 60% of the width and ends one full width left of the start edge; the width is
        // read once, so before layout the text does not move.
        TranslateAnimation move = new TranslateAnimation(getWidth() * 0.6f, -getWidth(), 0, 0);
        move.setDuration(6000);
        text.startAnimation(move);
        // Removed when the 6000 ms animation ends.
        postDelayed(() -> danmakuLayer.removeView(text), 6000);
    }

    public void sendLiveGift(JSONObject gift) {
        // One gift at a time: the panel is cleared and refilled, with count defaulting to 1.
        giftPanel.removeAllViews();
        loadImage(add(giftPanel, new ImageView(getContext()), 0, 40, 40), gift.optString("icon"));
        add(giftPanel, text(getContext(), Color.WHITE, 14), 0, WRAP, WRAP).setText(gift.optString("nickname") + " 送出 "
                + gift.optString("giftName") + " x" + gift.optInt("count", 1));
        giftPanel.setVisibility(VISIBLE);
    }

    public void closeGiftPanel() {
        giftPanel.setVisibility(GONE);
    }

    /** The member count and the first avatars. */
    public void sendLiveMembers(JSONArray list) {
        members.removeAllViews();
        // At most three avatars, while the number shown counts the whole list; an entry that is
        // not an object gets an empty avatar.
        for (int i = 0; i < list.length() && i < 3; i++) {
            JSONObject member = list.optJSONObject(i);
            loadImage(add(members, new ImageView(getContext()), 0, 32, 32), member == null ? "" : member.optString("avatar"));
        }
        add(members, text(getContext(), Color.WHITE, 14), 0, WRAP, WRAP).setText(" " + list.length() + " 人");
    }

    public void hideLiveControlls() {
        liveLayer.setVisibility(GONE);
    }

    public void showLiveControlls() {
        // Stays hidden for data that is not live.
        liveLayer.setVisibility(isLive ? VISIBLE : GONE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            // Hands the current player the surface when the texture arrives after play has
            // started.
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A new view size changes the fit, so the transform is recomputed.
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
