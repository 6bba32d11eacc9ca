/*
 * Drives one permission request from start to end. onCreate reads the items, builds one row for
 * each and collects the permissions not yet granted. With none missing it answers at once, and
 * otherwise it asks the system. Both paths end in answer, which takes the shared listener from
 * PermissionActivity, checks the grants again and finishes the screen.
 */
package cm.android.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the permissions in the "data_permissions" extra (a list of PermissionItem), a row each
 * with its icon and name, requests them in one system request and answers the listener once:
 * onGuarantee with the first item when all of them are granted, else onDeny with the first one
 * that is not and its position.
 */
public class NewPermissionActivity extends PermissionActivity {

    private static final int REQUEST_CODE = 1;

    private List<PermissionItem> permissions;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required, because when it is missing permissions stays null and the loop
        // below throws.
        permissions = (List<PermissionItem>) getIntent().getSerializableExtra("data_permissions");
        setContentView(R.layout.permission_activity);
        ViewGroup list = findViewById(R.id.permission_list);
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : permissions) {
            View row = getLayoutInflater().inflate(R.layout.permission_item, list, false);
            ((ImageView) row.findViewById(R.id.permission_icon)).setImageResource(item.icon);
            ((TextView) row.findViewById(R.id.permission_name)).setText(item.name);
            list.addView(row);
            if (ContextCompat.checkSelfPermission(this, item.permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.permission);
            }
        }
        if (missing.isEmpty()) {
            answer();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back empty: the permission state decides the answer.
        answer();
    }

    private void answer() {
        PermissionListener listener = takePermissionListener();
        if (listener != null) {
            int denied = -1;
            // Stops at the first denied item, so with A granted and B and C denied, onDeny gets B
            // at position 1.
            for (int i = 0; i < permissions.size() && denied < 0; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions.get(i).permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    denied = i;
                }
            }
            if (denied < 0) {
                // The list must not be empty, because this granted answer reads item 0.
                listener.onGuarantee(permissions.get(0).permission, 0);
            } else {
                listener.onDeny(permissions.get(denied).permission, denied);
            }
        }
        finish();
    }
}
