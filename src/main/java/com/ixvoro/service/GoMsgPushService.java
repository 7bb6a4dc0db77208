/*
 * Receives push-client callbacks. Every callback is empty except the one carrying message fields,
 * which ignores those fields and brings MainActivity to the front in a task.
 */
package com.ixvoro.service;

import android.content.Context;
import android.content.Intent;

import com.ixvoro.activity.MainActivity;

import io.wecloud.message.ClientService;

import unnamed.PushMessage;

public class GoMsgPushService extends ClientService {
    @Override
    protected void b() {

    }

    @Override
    protected void a(Context context, String pushId) {

    }

    @Override
    protected void a() {

    }

    @Override
    protected void a(Context context, int i) {

    }

    @Override
    public void a(Context context, long id, String title,
                                            String text, String data, int time, String type, int level) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an activity.
        // CLEAR_TOP reuses an existing MainActivity and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void a(PushMessage message) {

    }
}
