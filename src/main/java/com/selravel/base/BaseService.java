package com.selravel.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's services; binding is opt-in. */
public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
