/*
 * Drives the oxVideo component through ExampleHost. Before each test the host starts and creates
 * the component with three items, index 1 playing, events named cb and core type 0. Calls go
 * through host.step, and each call's reply is read back as the host's last line under that
 * method's callback prefix, while events come from the last cb line. Helpers turn getInfo into a
 * position or the playing item's index, gather the visible text of the view tree, and decode the
 * screenShot reply into a Bitmap; time passes only through host wait steps.
 */
package com.gardavex.oxplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ox.widget.WebImageCache;

import host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OxPlayerTest {
    private final ExampleHost host = new ExampleHost();

    /**
     * Builds comma-joined item JSON: each id gives url video<id>.mp4, a shared cover, index as the
     * id's string and nickname user<id>; items(0, 1) yields indexes '0' and '1'. substring(1)
     * drops the leading comma, so at least one id is needed or it throws.
     */
    private static String items(int... ids) {
        StringBuilder items = new StringBuilder();
        for (int id : ids) {
            items.append(",{url:'http://127.0.0.1/video").append(id).append(".mp4',thumb:'/static/cover1.png',index:'")
                    .append(id).append("',userInfo:{nickname:'user").append(id).append("'}}");
        }
        return items.substring(1);
    }

    @Before
    public void create() throws Exception {
        host.start();
        // data.index 1 makes the second item play first, which the first test checks through its
        // change event.
        host.step("{create:'oxVideo',attrs:{callback:'cb',loadGif:'/static/loading.gif',coreType:'0',data:{index:1,data:["
                + items(0, 1, 2) + "]}}}");
    }

    private JSONObject call(String method, String... args) throws Exception {
        host.step("{call:'oxVideo." + method + "',args:[" + String.join(",", args) + "]}");
        return host.last("callback oxVideo." + method + ":");
    }

    private long position() throws Exception {
        // Position is in milliseconds, as the seek test shows: seekTo 3 reads back as 3000.
        return call("getInfo").getLongValue("position");
    }

    private String playing() throws Exception {
        return call("getInfo").getJSONObject("item").getString("index");
    }

    private View view() {
        return host.component.getHostView();
    }

    private JSONObject event() {
        return host.last("event cb:");
    }

    /** The texts that show, one line each. */
    private String texts(View view) {
        // Hidden or gone subtrees add nothing, so an assertion that a text is absent also passes
        // when its layer is hidden.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup ends the loop at once and contributes
        // an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private Bitmap screenShot() throws Exception {
        // The reply carries the image as base64 PNG bytes under the key base64.
        byte[] png = Base64.decode(call("screenShot").getString("base64"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void createsFromAttrsAndPlaysTheIndex() throws Exception {
        // Right after creation the latest cb event is the change to index 1, carrying the whole
        // item with its userInfo.
        assertEquals("change", event().getString("action"));
        assertEquals(1, event().getIntValue("index"));
        assertEquals("user1", event().getJSONObject("item").getJSONObject("userInfo").getString("nickname"));
        assertTrue(texts(view()).contains("user1"));
    }

    @Test
    public void initVideoDataReplacesTheList() throws Exception {
        call("initVideoData", "{data:[" + items(5, 6) + "]}");
        assertEquals("5", playing());
    }

    @Test
    public void navigationStopsAtTheEndsWithRefreshAndLoadMore() throws Exception {
        // next moves from 1 to 2, the last of the three items.
        call("next");
        assertEquals(2, event().getIntValue("index"));
        // Swiping up at the last item raises loadMore instead of moving.
        host.step("{swipe:'up'}");
        assertEquals("loadMore", event().getString("action"));
        // Index 3 is past the end, so item 2 keeps playing.
        call("playIndex", "3");
        assertEquals("2", playing());
        call("prev");
        call("playIndex", "0");
        assertEquals("0", playing());
        // Swiping down at the first item raises refresh; once stopFresh is called, a swipe up
        // moves on to item 1.
        host.step("{swipe:'down'}");
        assertEquals("refresh", event().getString("action"));
        call("stopFresh");
        host.step("{swipe:'up'}");
        assertEquals("1", playing());
    }

    @Test
    public void playbackControlsAndActivityLifecycle() throws Exception {
        // Half a second of play first, so pause has a nonzero position to hold.
        host.step("{wait:500}");
        call("pause");
        long paused = position();
        host.step("{wait:300}");
        assertEquals(paused, position());
        // A tap on the video resumes play, shown by the position growing again.
        host.step("{tap:[20,100]}");
        host.step("{wait:300}");
        assertTrue(position() > paused);
        call("pause");
        call("seekTo", "3");
        assertEquals(3000, position());
        // replay restarts from the beginning, within the first 100 ms.
        call("replay");
        assertTrue(position() < 100);
        call("setMuted", "true");
        call("setScreenScaleType", "2");
        call("hidePlay");
        assertEquals(View.GONE, view().getVisibility());
        call("showPlay");
        assertEquals(View.VISIBLE, view().getVisibility());
        // Pausing the activity must freeze playback just as the pause call does.
        host.step("{activity:'pause'}");
        paused = position();
        host.step("{wait:300}");
        assertEquals(paused, position());
        // Making video0's data source throw turns the move back to item 0 into an error event.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/video0.mp4"), new IOException());
        call("prev");
        assertEquals("error", event().getString("action"));
        call("playIndex", "1");
        // After remove nothing is loaded, so duration reports 0; destroying the activity later
        // must leave the same state.
        call("remove");
        assertEquals(0, call("duration").getLongValue("duration"));
        call("playIndex", "1");
        host.step("{activity:'destroy'}");
        assertEquals(0, call("duration").getLongValue("duration"));
    }

    @Test
    public void listEditsKeepThePlayingItem() throws Exception {
        // The list grows to 7, 0, 8, 1, 2, 9: 7 added in front, 8 inserted at position 2, 9
        // appended; item 1, now at position 3, keeps playing throughout.
        call("addDataBefore", "{data:[" + items(7) + "]}");
        call("insertDataBefore", "{index:2,data:[" + items(8) + "]}");
        call("addDataAfter", "{data:[" + items(9) + "]}");
        assertEquals("1", playing());
        // Position 3 is the playing item; an update with no index field still leaves it reported
        // as '1'.
        call("updateDataAtIndex", "{index:3,data:{url:'http://x/a'}}");
        assertEquals("1", playing());
        // Replacing it with a new url and index 'new' fires an event carrying the new item.
        call("updateDataAtIndex", "{index:3,data:{url:'http://127.0.0.1/new.mp4',index:'new'}}");
        assertEquals("new", event().getJSONObject("item").getString("index"));
        call("playIndex", "0");
        assertEquals("7", playing());
        call("playIndex", "5");
        assertEquals("9", playing());
    }

    @Test
    public void durationInfoAndScreenShot() throws Exception {
        // Duration is in milliseconds, like position: 10000 here.
        assertEquals(10000, call("duration").getLongValue("duration"));
        JSONObject info = call("getInfo");
        assertEquals(0, info.getIntValue("w"));
        assertEquals("1", info.getJSONObject("item").getString("index"));
        Bitmap shot = screenShot();
        assertEquals(view().getWidth(), shot.getWidth());
        assertEquals(0xFF1E88E5, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void componentsStylesAndUserInfo() throws Exception {
        // A component without an id must never show, as the text check further down proves.
        call("addComponent", "{text:'no id'}");
        call("addComponent", "{id:'c',text:'Hi',left:100,top:100,width:60,height:40,backgroundColor:'#FF0000'}");
        // (110, 110) lies inside the box at left 100, top 100, 60 by 40, so the tap fires a click
        // with the component id and the current index.
        host.step("{tap:[110,110]}");
        assertEquals("{\"action\":\"click\",\"index\":1,\"id\":\"c\"}", event().toJSONString());
        call("updateComponent", "{id:'c',text:'Hello'}");
        call("addStyle", "{id:'c',backgroundColor:'#00FF00'}");
        call("updateStyles", "[{id:'c',text:'Styled'}]");
        call("updateUserInfo", "{uid:'u',nickname:'Zoe'}");
        String texts = texts(view());
        assertTrue(texts.contains("Styled") && texts.contains("Zoe") && !texts.contains("no id"));
        // The blue update is made while item 2 plays; back on item 1, the pixel at (158, 138),
        // inside the box, must still be the green from addStyle.
        call("next");
        call("updateComponent", "{id:'c',backgroundColor:'#0000FF'}");
        call("prev");
        assertEquals(0xFF00FF00, screenShot().getPixel(158, 138));
        assertEquals(2, call("getInfo").getJSONObject("item").getJSONArray("styles").size());
    }

    @Test
    public void hongbaoShowsResetsAndHides() throws Exception {
        // Progress set before the hongbao shows is what it displays, 40%.
        call("setHBProgress", "40");
        call("hongbaoAction", "{action:1}");
        assertTrue(texts(view()).contains("40%"));
        // A tap near the top right corner reports the hongbao with its current progress.
        host.step("{tap:[310,10]}");
        assertEquals("{\"action\":\"hongbao\",\"progress\":40}", event().toJSONString());
        // An action-less hongbaoAction resets progress to 0, which the next tap reports.
        call("hongbaoAction", "{}");
        host.step("{tap:[310,10]}");
        assertEquals(0, event().getIntValue("progress"));
        // action 2 hides it, so no percentage text remains.
        call("hongbaoAction", "{action:2}");
        assertFalse(texts(view()).contains("0%"));
    }

    @Test
    public void liveLayer() throws Exception {
        // A second create makes a live component with one item and no loading view; later steps
        // read its view.
        host.step("{create:'oxVideo',attrs:{isLive:'true',showLoad:'false',data:{data:[" + items(0) + "]}}}");
        call("sendLiveMessage", "{nickname:'Ann',content:'Hi'}");
        call("sendLiveDanmaku", "{content:'666',color:'#FFEB3B'}");
        call("sendLiveGift", "{nickname:'Ben',giftName:'Rose',count:2}");
        call("sendLiveMembers", "[{nickname:'a'},{nickname:'b'}]");
        String texts = texts(view());
        // Gift lines join sender, 送出, gift name and x with the count; the member count reads as
        // the number followed by 人.
        assertTrue(texts, texts.contains("Ann: Hi\n") && texts.contains("666") && texts.contains("Ben 送出 Rose x2")
                && texts.contains(" 2 人"));
        // Closing the gift panel drops the gift line; hiding live controls hides the chat lines,
        // and showing them brings them back.
        call("closeGiftPanel");
        assertFalse(texts(view()).contains("Rose"));
        call("hideLiveControlls");
        assertFalse(texts(view()).contains("Ann"));
        call("showLiveControlls");
        assertTrue(texts(view()).contains("Ann"));
    }

    @Test
    public void loopOptionOffCompletes() throws Exception {
        // loop 0 turns looping off, so reaching the end raises complete instead of restarting.
        call("setOptionIntValue", "{name:'loop',value:0}");
        call("setOptionValue", "{name:'speed',value:1.5}");
        // Seeking to 9 s of the 10 s video leaves one second, and at speed 1.5 the 1.5 s wait
        // passes the end.
        call("seekTo", "9");
        host.step("{wait:1500}");
        assertEquals("{\"action\":\"complete\",\"index\":1}", event().toJSONString());
    }

    @Test
    public void requestPermissionAsksForWhatIsMissing() throws Exception {
        // The host logs request code 19 together with the two storage permissions it was asked to
        // grant.
        call("requestPermission");
        assertTrue(host.out.contains("permission 19 granted: android.permission.WRITE_EXTERNAL_STORAGE, "
                + "android.permission.READ_EXTERNAL_STORAGE"));
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        WebImageCache images = new WebImageCache(host.activity);
        images.put("http://x/a.png", new byte[]{1});
        // clearCache on the player must empty the shared image cache as well.
        call("clearCache");
        assertNull(images.get("http://x/a.png"));
    }
}
