package com.drarolix.ctl;

import android.app.Activity;

/**
 * The activity that AWApplication is built on.
 */
public class AWBaseActivity extends Activity
{
}
