/*
 * Entry screen for checking scenic-area tickets. The search button and the keyboard search key
 * both hand the trimmed keyword to PassRefreshListFragment.searchPasses. The scan button opens
 * CaptureActivity once camera permission is held, and the query button opens
 * TicketOrderQueryActivity. The fragment lives in view_hodler and is reused after recreation.
 * Camera permission goes through EasyPermissions with request code 4, the scan comes back under
 * request code 100, and results with code 2000 clear the search box and are passed on to the
 * fragment.
 */
package com.android.gift.ebooking.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.fragment.PassRefreshListFragment;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.SearchView;
import com.android.gift.ebooking.view.SimpleTextWatcher;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 景区类门票验证通关页面
 */

public class TicketPassActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, EasyPermissions.PermissionCallbacks {

    private EditText searchEdit;
    private TextView searchButtonText;
    private ImageButton queryButton;
    private ImageButton cameraButton;
    /**
     * Found or created in initSearchView. The null checks in both search handlers guard the case
     * where it is absent.
     */
    private PassRefreshListFragment refreshFragment;

    /**
     * 打开扫码页面，没有相机权限时先申请权限
     * 权限通过后会再次调用此方法
     */
    @AfterPermissionGranted(4)
    private void openCamera() {
        // A missing permission is requested with code 4, the same code as the annotation.
        // EasyPermissions therefore calls this method again after a grant, and the scanner opens
        // then.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(new Intent(this, CaptureActivity.class), 100);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    4, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_pass_main);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue));
        // bindListeners uses searchEdit, searchButtonText, queryButton and cameraButton, so the
        // two init calls that assign them must come first.
        initActionBar();
        initSearchView();
        bindListeners();
    }

    /**
     * 初始化Actionbar的视图
     */
    private void initActionBar() {
        ActionBarView actionView = (ActionBarView) findViewById(R.id.action_bar_view);
        // 标题
        actionView.getTitleView().setVisibility(View.VISIBLE);
        actionView.getTitleView().setText("门票入园验证");
        // 订单查询
        actionView.getBackButton().setVisibility(View.VISIBLE);
        queryButton = actionView.getQueryButton();
        queryButton.setVisibility(View.VISIBLE);
        // 扫码入口
        cameraButton = actionView.getScanButton();
        cameraButton.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化搜索View的一些参数
     */
    private void initSearchView() {
        SearchView searchView = (SearchView) findViewById(R.id.verify_search_view);
        searchEdit = searchView.getEditText();
        searchButtonText = (TextView) findViewById(R.id.btn_search);
        // 设置输入框提示
        searchView.setHint("请输入订单号/取票人/手机号/辅助号");

        // 实例化门票通关Fragment,并添加到容器中
        // A recreated screen takes up its restored one.
        refreshFragment = (PassRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.view_hodler);
        // Returning here keeps the restored fragment. Adding a new one on each recreation would
        // put a second list into the same container.
        if (refreshFragment != null) {
            return;
        }
        refreshFragment = new PassRefreshListFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.view_hodler, refreshFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 设置搜索按钮和关键字输入框的监听器、设置键盘的类型和动作等
     */
    private void bindListeners() {
        //EditText监听器
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button is enabled only while the trimmed text is non-empty, so a box
                // of spaces keeps it disabled.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchButtonText.setEnabled(false);
                } else {
                    searchButtonText.setEnabled(true);
                }
            }
        });
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // 设置输入法动作为“搜索”，并绑定EditView的动作事件
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search key comes to onEditorAction, which runs the same fragment search
        // as the button.
        searchEdit.setOnEditorActionListener(this);

        // 查询按钮
        searchButtonText.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    /**
     * Returns the trimmed keyword, the same form that is passed to searchPasses.
     */
    public String getSearchText() {
        return searchEdit.getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The scanner's result extra is only shown as a toast; it is not fed into the search.
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            ToastUtils.showToast(getApplicationContext(), intent.getStringExtra("result"));
        }
        // 2000 is the result TicketPassDetailActivity sets once every ticket is passed. The box is
        // cleared and the fragment receives the result.
        if (resultCode == 2000) {
            searchEdit.setText("");
            refreshFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                if (refreshFragment != null) {
                    refreshFragment.searchPasses(true, searchEdit.getText().toString().trim(), true);
                }
                break;
            case R.id.iv_scan_ticket:
                openCamera();
                break;
            case R.id.iv_journal:
                startActivity(new Intent(this, TicketOrderQueryActivity.class));
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (refreshFragment != null) {
                refreshFragment.searchPasses(true, v.getText().toString().trim(), true);
            }
            // Returning true consumes the search action; any other action returns false and keeps
            // its default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, on a grant, runs the annotated openCamera again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 已经通过权限回调
     *
     * @param requestCode 请求码
     * @param list        列表
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * 没有通过权限回调
     *
     * @param requestCode 请求码
     * @param list        列表
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only a permanent denial opens the app settings dialog, since the system will no longer
        // show its own prompt. An ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
