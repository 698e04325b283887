/*
 * Handles the API's new-post count answer. With a meta status of 200 and a positive response
 * count, it asks NewCountReceiver to post a notification naming the count; any other answer shows
 * nothing.
 */
package com.quarorix.uapp.service;

import android.content.Context;

import com.quarorix.uapp.http.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class NewCountResponseHandler extends ApiResponseHandler {
    final NewCountReceiver receiver;
    final Context context;

    NewCountResponseHandler(NewCountReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // Expected shape: {"meta":{"status":200},"response":{"count":N}}. A missing key or
            // wrong type throws JSONException, which is caught below, so a malformed answer only
            // prints a stack trace.
            if (response.getJSONObject("meta").getInt("status") == 200) {
                int count = response.getJSONObject("response").getInt("count");
                // Nothing new, no notification.
                if (count > 0) {
                    // Example: a count of 3 gives the text 有3篇新文章, used as both text arguments of
                    // the notification.
                    String tip = "有" + count + "篇新文章";
                    receiver.showNotification(context, tip, tip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
