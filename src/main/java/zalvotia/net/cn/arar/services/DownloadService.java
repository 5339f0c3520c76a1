/*
 * Empty service whose onBind returns null, so it cannot be bound.
 */
package zalvotia.net.cn.arar.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
