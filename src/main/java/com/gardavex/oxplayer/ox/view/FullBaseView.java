/*
 * Base FrameLayout that turns player events into JSON objects, each carrying an "action" key, and
 * hands them to the one listener its owner sets.
 */
package com.gardavex.oxplayer.ox.view;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listener that the player's actions go to, each a JSON object with "action".
 */
public class FullBaseView extends FrameLayout {

    public interface OnActionListener {
        void onClick(JSONObject params);
    }

    /**
     * Null until set; actions sent before then are dropped.
     */
    private OnActionListener onActionListener;

    public FullBaseView(Context context) {
        super(context);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /** Sends {action, key: value, …} from the pairs given. */
    protected void sendAction(String action, Object... pairs) {
        if (onActionListener == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            // pairs alternate key and value, so their count must be even and every even slot a
            // String: ("index", 3, "what", 1) gives {action, index: 3, what: 1}.
            for (int i = 0; i < pairs.length; i += 2) {
                params.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // pass
        }
        onActionListener.onClick(params);
    }
}
