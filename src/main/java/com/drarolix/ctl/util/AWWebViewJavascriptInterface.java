package com.drarolix.ctl.util;

/**
 * The object that AWWebViewActivity gives a page as "Android".
 */
public class AWWebViewJavascriptInterface
{
}
