/*
 * Tests the Sylelix-UmengUapp bridge module through ExampleHost, checking each reply's code
 * against ErrorEnum and the lines written to the Umeng log tag. Initialisation takes two steps:
 * preInit needs an appKey and must come before init, and until both have run the gated calls
 * answer 1002. Because those gates are static flags on AppModule, each test resets them by
 * reflection before the host starts. A call's reply is read as the host's last line under that
 * method's callback prefix.
 */
package com.sylelix.uni.umeng.uapp;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

import host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {
    private final ExampleHost host = new ExampleHost();

    @Before
    public void start() throws Exception {
        // the gates are static: each test starts from a fresh app
        ReflectionHelpers.setStaticField(AppModule.class, "isPreInit", false);
        ReflectionHelpers.setStaticField(AppModule.class, "isInit", false);
        host.start();
    }

    private JSONObject call(String method, String... args) throws Exception {
        host.step("{call:'Sylelix-UmengUapp." + method + "',args:[" + String.join(",", args) + "]}");
        return host.last("callback Sylelix-UmengUapp." + method + ":");
    }

    private void assertCode(int code, JSONObject result) {
        // The whole reply becomes the failure message, so a wrong code shows what actually came
        // back.
        assertEquals(result.toJSONString(), code, result.getIntValue("code"));
    }

    private boolean logged(String message) {
        // Matches whole log messages, so callers must give the exact text, spaces included.
        return ShadowLog.getLogsForTag("Umeng").stream().anyMatch(item -> item.msg.equals(message));
    }

    private void init() throws Exception {
        assertCode(0, call("preInit", "{appKey:'key',channel:'c'}"));
        assertCode(0, call("init", "{deviceType:2}"));
    }

    @Test
    public void requestPermissionAnswersWhenGranted() throws Exception {
        assertCode(0, call("requestPermission"));
        // The host logs request code 100 with the requested permissions, network state first.
        assertTrue(host.out.get(0).startsWith("permission 100 granted: android.permission.ACCESS_NETWORK_STATE, "));
    }

    @Test
    public void deniedPermissionsFail() throws Exception {
        call("killProcess");
        AppModule module = (AppModule) host.objects.get("Sylelix-UmengUapp");
        List<Object> results = new ArrayList<>();
        // Two callers wait on the grant here, a permission request and initData, and each must end
        // with code 1009.
        module.requestPermission(results::add);
        module.initData(JSONObject.parseObject("{appKey:'key'}"), results::add);
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // The names are left null, so the outcome must rest on the grant codes, one of which is
        // denied.
        module.onRequestPermissionsResult(100, new String[2], denied);
        module.onRequestPermissionsResult(100, new String[2], denied);
        assertCode(1009, (JSONObject) results.get(0));
        assertCode(1009, (JSONObject) results.get(1));
    }

    @Test
    public void preInitThenInit() throws Exception {
        init();
        // The log joins appKey, channel and deviceType with single spaces.
        assertTrue(logged("init key c 2"));
    }

    @Test
    public void initDataInitsAfterTheGrant() throws Exception {
        assertEquals("初始化成功", call("initData", "{appKey:'key'}").getString("message"));
        // Only an appKey is given, so the channel is logged empty (hence two spaces) and
        // deviceType as 1.
        assertTrue(logged("init key  1"));
        assertCode(0, call("signOff"));
    }

    @Test
    public void signInAndOff() throws Exception {
        init();
        assertCode(0, call("signIn", "{id:'u1'}"));
        assertCode(0, call("signOff"));
        // The logged line holds an empty field before the id.
        assertTrue(logged("onProfileSignIn  u1"));
        // An empty id is refused with 1003 even after init.
        assertCode(1003, call("signIn", "{id:''}"));
    }

    @Test
    public void pages() throws Exception {
        init();
        assertCode(0, call("setPageCollectionMode", "{mode:2}"));
        assertCode(0, call("pageStart", "{page:'home'}"));
        assertCode(0, call("pageEnd", "{page:'home'}"));
        // Mode 2 is logged as MANUAL.
        assertTrue(logged("setPageCollectionMode MANUAL"));
        assertTrue(logged("onPageEnd home"));
    }

    @Test
    public void events() throws Exception {
        init();
        assertCode(0, call("eventIdStatistics", "{eventId:'e'}"));
        assertCode(0, call("eventLabelStatistics", "{eventId:'e',label:'l'}"));
        assertCode(0, call("eventObjectStatistics", "{eventId:'e',obj:{a:1}}"));
        // The obj map is logged as JSON text.
        assertTrue(logged("onEventObject e {\"a\":1}"));
        assertCode(1006, call("eventLabelStatistics", "{eventId:'e'}"));
        assertCode(1007, call("eventObjectStatistics", "{eventId:'e'}"));
    }

    @Test
    public void submitPolicyGrantResultNeedsNoInit() throws Exception {
        // Needs no preInit; only a missing grant value is refused, with 1008.
        assertCode(0, call("submitPolicyGrantResult", "{grant:false}"));
        assertTrue(logged("submitPolicyGrantResult false"));
    }

    @Test
    public void idsAreKeptPerInstall() throws Exception {
        // Repeated calls must give the same ids, zid and umId must differ, and the oaid is 32
        // characters long.
        JSONObject first = call("getUmengID").getJSONObject("data");
        assertEquals(first, call("getUmengID").getJSONObject("data"));
        assertNotEquals(first.getString("zid"), first.getString("umId"));
        assertEquals(32, call("getOaid").getJSONObject("data").getString("oaid").length());
    }

    @Test
    public void killProcess() throws Exception {
        assertCode(0, call("killProcess"));
        assertTrue(logged("onKillProcess"));
    }

    @Test
    public void refusals() throws Exception {
        // Before init the gate answers 1002 ahead of any field check; preInit and initData without
        // an appKey give 1001.
        assertCode(1002, call("init", "{}"));
        assertCode(1002, call("eventIdStatistics", "{eventId:'e'}"));
        assertCode(1002, call("pageStart", "{page:'home'}"));
        assertCode(1001, call("preInit", "{}"));
        assertCode(1001, call("preInit", "{appKey:''}"));
        assertCode(1008, call("submitPolicyGrantResult", "{}"));
        assertCode(1001, call("initData", "{}"));
        init();
        // After init the field checks apply: an empty or missing page gives 1004, a missing
        // eventId 1005.
        assertCode(1004, call("pageStart", "{page:''}"));
        assertCode(1004, call("pageEnd", "{}"));
        assertCode(1005, call("eventIdStatistics", "{}"));
    }
}
