// The example host: does the uni-app runtime's part under Robolectric. It reads package.json,
// starts the hooksClass, registers the modules, then runs a step file:
// mvn test -Dtest=ExampleHost -Dscript=FILE
package host;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.weex.AppHookProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Every line passed to print, in order; last searches it from the end, so a step script can
     * read the newest event, callback or error line.
     */
    public final List<String> out = new ArrayList<>();
    /**
     * Step targets by name, in the order they were first made: components from create steps and
     * modules made on their first call. This order is also the order in which lifecycle changes
     * and permission results reach them.
     */
    public final Map<String, Object> objects = new LinkedHashMap<>();
    public ActivityController<Activity> controller;
    public Activity activity;
    public WXSDKInstance instance;
    /**
     * The component of the latest create step; tap and swipe send their touches to its host view,
     * so they need a create step before them.
     */
    public WXComponent<?> component;
    /**
     * The request already answered, so a request still reported as the last one on later steps is
     * not answered twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        start();
        // The script is a JSON array of step objects, run in order after start; an exception from
        // any step ends the run.
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(System.getProperty("script"))), "UTF-8"));
        for (int i = 0; i < steps.size(); i++) {
            step(steps.getJSONObject(i));
        }
    }

    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // frames come as time passes, one at the end of each step, not all at once when the looper idles
        ShadowChoreographer.setPaused(true);
        // Every media source reports a 10000 ms duration and prepares with no delay, so players
        // reach their prepared state inside the emulated looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // setup takes the Activity through create, start and resume; the page instance below needs
        // it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Robolectric's native graphics can abort when its first image decodes run on two threads at once
        BitmapFactory.decodeFile("example/www/static/cover1.png");
        // The default page instance, given to modules and to components whose create step has no
        // bundleUrl.
        instance = newInstance("file://" + new File("example/www/index.js").getAbsolutePath());
        // The hooks class is built with its no-argument constructor and started before any plugin
        // module is registered.
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), "UTF-8"))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android");
        ((AppHookProxy) Class.forName(android.getString("hooksClass")).getConstructor().newInstance())
                .onCreate(activity.getApplication());
        // Each plugins entry needs name and class; a class that cannot be found ends start with
        // ClassNotFoundException.
        for (Object plugin : android.getJSONArray("plugins")) {
            JSONObject module = (JSONObject) plugin;
            WXSDKEngine.registerModule(module.getString("name"), (Class) Class.forName(module.getString("class")));
        }
    }

    private WXSDKInstance newInstance(String bundleUrl) {
        // Overriding fireGlobalEventCallback turns every global event of this instance into an
        // "event NAME: JSON" line.
        return new WXSDKInstance(activity, bundleUrl) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                print("event " + eventName + ": " + JSON.toJSONString(params));
            }
        };
    }

    public void print(String line) {
        System.out.println(line);
        out.add(line);
    }

    /** The JSON of the last printed line that starts with prefix, or null. */
    public JSONObject last(String prefix) {
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).startsWith(prefix)) {
                // Takes the text after the first ": " as JSON: for "callback m.f: {"a":1}" that
                // gives {"a":1}.
                return JSON.parseObject(out.get(i).substring(out.get(i).indexOf(": ") + 2));
            }
        }
        return null;
    }

    public void step(String json) throws Exception {
        step(JSON.parseObject(json));
    }

    /**
     * Exactly one kind per step, checked in this order; a step with none of these keys only
     * advances one frame.
     */
    public void step(JSONObject step) throws Exception {
        if (step.containsKey("create")) {
            create(step);
        } else if (step.containsKey("call")) {
            call(step.getString("call"), step.getJSONArray("args"));
        } else if (step.containsKey("wait")) {
            // Sleeps and advances the main looper in 10 ms slices, so real threads and emulated
            // time move together; wait 25 runs at t 0, 10 and 20, 30 ms in all.
            for (long t = 0; t < step.getLongValue("wait"); t += 10) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } else if (step.containsKey("activity")) {
            lifecycle(step.getString("activity"));
        } else if (step.containsKey("tap")) {
            JSONArray at = step.getJSONArray("tap");
            // The y value serves for both down and up, so the finger does not move and the view
            // sees a tap.
            touch(at.getFloatValue(0), at.getFloatValue(1), at.getFloatValue(1));
        } else if (step.containsKey("swipe")) {
            float height = component.getHostView().getHeight();
            // Starts at mid height and lifts at one sixth (up) or five sixths of the height, a
            // move of a third of the view: for height 1200, up goes from 600 to 200.
            touch(10, height / 2, "up".equals(step.getString("swipe")) ? height / 6 : height * 5 / 6);
        }
        // Every step ends with one 16 ms frame, then answers any permission request the step
        // raised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        answerPermissions();
    }

    private void create(JSONObject step) throws Exception {
        // Every attribute value is turned into its string form before it reaches the component.
        Map<String, Object> attrs = new LinkedHashMap<>();
        JSONObject given = step.getJSONObject("attrs");
        for (String key : given.keySet()) {
            attrs.put(key, given.getString(key));
        }
        WXSDKInstance page = step.containsKey("bundleUrl") ? newInstance(step.getString("bundleUrl")) : instance;
        String name = step.getString("create");
        // The class registered under name is built with the three-argument constructor and no
        // parent; its host view replaces the previous content, and name now maps to it in objects.
        component = (WXComponent<?>) WXSDKEngine.components.get(name)
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(page, null, new BasicComponentData(attrs));
        activity.setContentView(component.getHostView());
        objects.put(name, component);
    }

    private Object target(String name) throws Exception {
        // Names not yet in objects are looked up as registered modules, made once with a
        // no-argument constructor and bound to the default instance; later calls reuse the same
        // object and its state.
        if (!objects.containsKey(name)) {
            WXModule module = (WXModule) WXSDKEngine.modules.get(name).getConstructor().newInstance();
            module.mWXSDKInstance = instance;
            module.mUniSDKInstance = instance;
            objects.put(name, module);
        }
        return objects.get(name);
    }

    private void call(String name, JSONArray args) throws Exception {
        // name must be "target.method"; the part after the first dot picks the method.
        String[] parts = name.split("\\.");
        Object target = target(parts[0]);
        // Only public methods carrying JSMethod or UniJSMethod match, and only the first match is
        // invoked; overloads after it are never tried.
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(parts[1])
                    || !(method.isAnnotationPresent(JSMethod.class) || method.isAnnotationPresent(UniJSMethod.class))) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            // Callback parameters take no script argument; each other parameter takes the next one
            // in args, cast by fastjson to its type, or null once args runs out. For (String,
            // JSCallback, int) and args ["a", 3] the values are "a", a printing callback and 3.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = (JSCallback) data -> print("callback " + name + ": " + JSON.toJSONString(data));
                } else if (types[i] == UniJSCallback.class) {
                    values[i] = (UniJSCallback) data -> print("callback " + name + ": " + JSON.toJSONString(data));
                } else {
                    Object arg = args != null && next < args.size() ? args.get(next++) : null;
                    values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
                }
            }
            try {
                method.invoke(target, values);
            } catch (InvocationTargetException e) {
                print("error " + name + ": " + e.getCause());
            }
            return;
        }
        print("error " + name + ": no such method");
    }

    /** Answers a new permission request as a user who allows all. */
    private void answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        // Clears the flag the Activity keeps while a request is pending, so a later request from
        // the code under test is not refused as a second one.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        print("permission " + request.requestCode + " granted: " + String.join(", ", request.requestedPermissions));
        // Every requested permission is reported granted, in request order, to each module in
        // objects; components are not told.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        for (Object target : objects.values()) {
            if (target instanceof WXModule) {
                ((WXModule) target).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    private void lifecycle(String state) {
        for (Object target : objects.values()) {
            if (!(target instanceof WXComponent)) {
                continue;
            }
            WXComponent<?> each = (WXComponent<?>) target;
            // Components hear the change before the Activity moves; any state other than pause and
            // resume destroys them and takes the Activity through pause, stop and destroy.
            if (state.equals("pause")) {
                each.onActivityPause();
            } else if (state.equals("resume")) {
                each.onActivityResume();
            } else {
                each.onActivityDestroy();
            }
        }
        if (state.equals("pause")) {
            controller.pause();
        } else if (state.equals("resume")) {
            controller.resume();
        } else {
            controller.pause().stop().destroy();
        }
    }

    /** A finger down at (x, fromY) and up at toY. */
    private void touch(float x, float fromY, float toY) {
        View view = component.getHostView();
        // Down and up share one down time and the up is stamped 100 ms later, so the pair reads as
        // one gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
