// Stand-in for the WeCloud push SDK's service: a start Intent with message extras is delivered as a push message.
package io.wecloud.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;

public abstract class ClientService extends Service {
    protected abstract void b();

    protected abstract void a(Context context, String pushId);

    protected abstract void a();

    protected abstract void a(Context context, int i);

    public abstract void a(Context context, long id, String title, String text, String data,
            int time, String type, int level);

    protected abstract void a(PushMessage message);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Extras: id (long), title, text, data, time (int), type, level (int). */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("id")) {
            PushMessage m = new PushMessage();
            m.id = intent.getLongExtra("id", 0);
            m.title = intent.getStringExtra("title");
            m.text = intent.getStringExtra("text");
            m.data = intent.getStringExtra("data");
            m.time = intent.getIntExtra("time", 0);
            m.type = intent.getStringExtra("type");
            m.level = intent.getIntExtra("level", 0);
            a(m);
            a(this, m.id, m.title, m.text, m.data, m.time, m.type, m.level);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
