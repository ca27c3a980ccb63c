package com.jh.common.collect;

import android.app.Activity;

/**
 * Base of the framework's collected screens; its subclasses use only Activity's own API.
 */
public class BaseCollectActivity extends Activity {
}
