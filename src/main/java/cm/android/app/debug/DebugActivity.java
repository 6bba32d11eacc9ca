/*
 * Debug screen that lets a tester change the server address the app uses. It fills an edit box
 * with the saved debug URL, or a default address when none is saved, and sends all four buttons to
 * one click handler. Each change is saved through MdmUtil.saveDebugUrl. Only on a successful save
 * does it show a toast and kill the app's own process, so the next start reads the new address. A
 * failed save shows an error toast and leaves the process running.
 */
package cm.android.app.debug;

import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cm.android.app.core.AppContext;
import cm.android.app.mdm.MdmUtil;
import cm.java.util.EmptyUtils;

import komect.aqb.mdmstu.parent.R;

public class DebugActivity extends AppCompatActivity implements View.OnClickListener {

    private Button switchDevTestButton;
    private EditText rootApiEdit;
    private Button setRootApiButton;

    private Button switchDevButton;
    private Button switchDemoButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        initViews();
    }

    private void initViews() {
        switchDevButton = findViewById(R.id.btn_switch_dev);
        switchDevTestButton = findViewById(R.id.btn_switch_devtest);
        switchDemoButton = findViewById(R.id.btn_switch_demo);
        switchDevButton.setOnClickListener(this);
        switchDevTestButton.setOnClickListener(this);
        switchDemoButton.setOnClickListener(this);

        rootApiEdit = findViewById(R.id.et_root_api);
        // An empty or missing saved value falls back to the default address, so the field is never
        // blank when the screen opens.
        String rootApi = MdmUtil.loadDebugUrl();
        if (EmptyUtils.isEmpty(rootApi)) {
            rootApiEdit.setText("https://service.example/mdmstu-web/");
        } else {
            rootApiEdit.setText(rootApi);
        }
        setRootApiButton = findViewById(R.id.btn_set_root_api);
        setRootApiButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four buttons, so the cases switch on the view id; any other id
        // is ignored.
        switch (v.getId()) {

            case R.id.btn_switch_dev:
                switchEnvironment("", R.string.tip_switch_dev);
                break;

            case R.id.btn_switch_devtest:
                switchEnvironment("", R.string.tip_switch_devtest);
                break;

            case R.id.btn_switch_demo:
                switchEnvironment("", R.string.tip_switch_demo);
                break;

            case R.id.btn_set_root_api:
                applyRootApi();
                break;


            default:
                break;
        }
    }

    /**
     * 当切换开发环境/测试环境/演示环境时，必须重启应用（软重启）。
     */
    private void switchEnvironment(String debugUrl, int tipId) {
        // The process is killed only after a successful save, so a restart always follows a stored
        // value and a failed save leaves the running app untouched.
        boolean success = MdmUtil.saveDebugUrl(debugUrl);
        if (success) {
            showToast(tipId);
            Process.killProcess(Process.myPid());
        } else {
            showToast("设置失败");
        }
    }

    private void applyRootApi() {
        // The text is saved exactly as typed, with no trimming or format check before it is
        // stored.
        String rootApi = rootApiEdit.getText().toString();
        boolean success = MdmUtil.saveDebugUrl(rootApi);
        if (success) {
            showToast("rootApi = " + rootApi);
            Process.killProcess(Process.myPid());
        } else {
            showToast("设置失败");
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(AppContext.getContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
