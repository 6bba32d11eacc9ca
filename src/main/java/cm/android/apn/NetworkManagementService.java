package cm.android.apn;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Bound service driven through a Messenger: what 1 registers message.replyTo as a client, 2
 * removes it, and 3 stores arg1 as the state and sends it back to every client as what 3.
 * Messages are handled on a thread of the service's own, since switching mobile data waits for
 * the connection.
 */
public class NetworkManagementService extends Service {

    ArrayList<Messenger> clients = new ArrayList<>();
    private MobileDataController mobileDataController;
    private int state = 0;
    final HandlerThread worker = startWorker();
    final Messenger messenger = new Messenger(new IncomingHandler(worker.getLooper()));

    private static HandlerThread startWorker() {
        HandlerThread thread = new HandlerThread("NetworkManagementService");
        thread.start();
        return thread;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        mobileDataController = new MobileDataController(this);
    }

    @Override
    public void onDestroy() {
        worker.quit();
    }

    private class IncomingHandler extends Handler {
        IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // replyTo is added as given, so sending 1 twice from the same messenger
                    // registers it twice.
                    clients.add(message.replyTo);
                    break;
                case 2:
                    clients.remove(message.replyTo);
                    break;
                case 3:
                    state = message.arg1;
                    // Once per message, whatever the number of clients.
                    switch (state) {
                        // Only states 4 and 5 touch mobile data; any other arg1 is only stored
                        // and sent back. Both calls block until the connection state changes,
                        // and the handler handles no other message meanwhile.
                        case 4:
                            mobileDataController.enableMobileData();
                            break;
                        case 5:
                            mobileDataController.disableMobileData();
                            break;
                    }
                    // Walks backwards so clients.remove(i) after a failed send does not shift
                    // indexes still to be visited.
                    for (int i = clients.size() - 1; i >= 0; i--) {
                        try {
                            clients.get(i).send(Message.obtain(null, 3, state, 0));
                        } catch (RemoteException e) {
                            clients.remove(i);
                        }
                    }
                   break;
                default:
                    super.handleMessage(message);
            }
        }
    }
}
