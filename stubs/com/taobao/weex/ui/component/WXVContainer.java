// Plain stand-in for the Weex runtime's container component (not rebuilt): a parent's type only.
package com.taobao.weex.ui.component;

public abstract class WXVContainer {
}
