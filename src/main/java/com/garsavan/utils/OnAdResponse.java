/*
 * Declares a single-method callback that receives one int code when invoked.
 */
package com.garsavan.utils;

public interface OnAdResponse {
    void onResponse(int code);
}
