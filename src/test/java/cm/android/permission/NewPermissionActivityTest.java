/*
 * Starts NewPermissionActivity through Robolectric with two storage permissions. The tests check
 * what it asks the system for, how it reports results to the PermissionListener, and the rows it
 * lists. open sets a listener that records each callback as text in answers, then builds the
 * activity from an intent carrying the permission items and a type extra. setup() takes the
 * activity through its start-up lifecycle, where the request is made or the answer given at once.
 */
package cm.android.permission;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewPermissionActivityTest {

    /**
     * One drawable shared by both items, so each row's icon is checked against the same resource
     * id.
     */
    private static final int ICON = R.drawable.permission_ic_storage;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();

    @Test
    public void asksForMissingOnesAndAnswersOnce() {
        // Read is already granted, so only write should be requested.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        NewPermissionActivity screen = open();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        screen.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, denied);
        // The result is delivered twice, yet answers holds a single deny, so a repeated result is
        // not reported again.
        screen.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, denied);
        // Position 1 is write's index in the item list.
        assertEquals(Arrays.asList("deny " + WRITE_EXTERNAL_STORAGE + " 1"), answers);
        assertTrue(screen.isFinishing());

        // Everything granted already: answered at once, nothing asked.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        screen = open();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals("guarantee " + READ_EXTERNAL_STORAGE + " 0", answers.get(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsEachItemWithItsIconAndName() {
        ViewGroup list = open().findViewById(R.id.permission_list);
        // One row per item, in the order the items were passed: read, then write.
        assertEquals(2, list.getChildCount());
        String[] names = {"read", "write"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i],
                    ((TextView) row.findViewById(R.id.permission_name)).getText().toString());
            ImageView icon = row.findViewById(R.id.permission_icon);
            assertEquals(ICON, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    private NewPermissionActivity open() {
        // The listener is set through a static method, so each open replaces it, while answers
        // belongs to this test instance and keeps entries across opens.
        PermissionActivity.setPermissionListener(new PermissionListener() {
            @Override
            public void onDeny(String permission, int position) {
                answers.add("deny " + permission + " " + position);
            }

            @Override
            public void onGuarantee(String permission, int position) {
                answers.add("guarantee " + permission + " " + position);
            }

            @Override
            public void onDenyAll() {
                answers.add("denyAll");
            }

            @Override
            public void onGuaranteeAll() {
                answers.add("guaranteeAll");
            }
        });
        ArrayList<PermissionItem> items = new ArrayList<>(Arrays.asList(
                new PermissionItem(READ_EXTERNAL_STORAGE, "read", ICON),
                new PermissionItem(WRITE_EXTERNAL_STORAGE, "write", ICON)));
        Intent intent = new Intent(app, NewPermissionActivity.class)
                .putExtra("data_permission_type", 1).putExtra("data_permissions", items);
        return Robolectric.buildActivity(NewPermissionActivity.class, intent).setup().get();
    }
}
