/*
 * Abstract Android Service base whose only state is an atomic started flag, initially false.
 */
package cm.android.atcraft.component;

import android.app.Service;

import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public abstract class FrameworkService extends Service {
	private final AtomicBoolean started = new AtomicBoolean(false);
}
