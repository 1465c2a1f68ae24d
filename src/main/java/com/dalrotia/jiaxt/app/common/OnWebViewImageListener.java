/*
 * Single-method callback that receives a URL string when an image click is reported.
 */
package com.dalrotia.jiaxt.app.common;

public interface OnWebViewImageListener {
    void onImageClick(String url);
}
