package cm.android.common.db;

public final class R {

    private R() {
    }
}
