/*
 * Binding to this service throws UnsupportedOperationException, and it overrides no other
 * lifecycle method.
 */
package artificial.artifun;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MMSReceiveService extends Service {
    public MMSReceiveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
