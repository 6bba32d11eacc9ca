package cm.android.atmodule;
import cm.android.atmodule.core.AtEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
    @Test public void probe() {
        System.out.println("PROBE before idle: " + AtEnvironment.getServerController().getClass());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE after idle: " + AtEnvironment.getServerController().getClass());
    }
}
