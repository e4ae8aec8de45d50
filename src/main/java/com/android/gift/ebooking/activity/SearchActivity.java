/*
 * Searches orders by number within one product category that the user may access. onCreate builds
 * the category lists from stored permissions, attaches or reuses an OrderListFragment in search
 * mode, and then sets up the search bar, whose label and popup read those lists. A search started
 * from the button or the keyboard's search key reads the input, looks up the category id at
 * selectedTypeIndex and hands both to the fragment. The order in onCreate matters: the lists must
 * exist before initSearchBar reads them, and searchButton must be assigned before setListeners
 * uses it.
 */
package com.android.gift.ebooking.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.fragment.OrderListFragment;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.DensityUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.SearchView2;
import com.android.gift.ebooking.view.ChoicePopup;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.Set;

/**
 * 搜索Activity
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    //头部搜索布局
    private SearchView2 searchView;
    //搜索按钮
    private Button searchButton;
    //搜索类型,门票，酒店
    private TextView typeLabel;
    /*用户获得权限，设置权限名称，设置权限类型，
    对酒店、门票、线路等权限进行设置*/
    private int selectedTypeIndex = 0;
    /**
     * Parallel lists: the name and the category id at the same index describe one category, and
     * selectedTypeIndex points into both.
     */
    private ArrayList<String> typeNames = new ArrayList<>();
    private ArrayList<Integer> typeCategoryIds = new ArrayList<>();

    private OrderListFragment orderListFragment;

    //触发搜索动作
    private void search() {
        // The keyboard is hidden even when the search is then rejected.
        hideKeyboard();
        //获取输入框内容和类型
        String input = searchView.getInputText();
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToast(getApplicationContext(), "请输入搜索内容");
            return;
        }
        // With no permitted category, the method returns without any message.
        if (typeCategoryIds.size() < 1) {
            return;
        }
        // The index is changed only by the type popup, so it always refers to an entry added by
        // loadPermissions.
        int categoryId = typeCategoryIds.get(selectedTypeIndex);
        //请求参数中封装搜索内容和搜索类型
        RequestParams params = new RequestParams();
        params.put("input", input);
        params.put("categoryId", categoryId);
        //搜索事件触发，刷新页面
        if (orderListFragment != null) {
            orderListFragment.search(params);
        }
    }

    //初始化搜索栏
    private void initSearchBar() {
        //搜索框初始化
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionBar);
        actionBar.getLeftView().setVisibility(View.VISIBLE);
        searchView = actionBar.getSearchView();
        searchView.setVisibility(View.VISIBLE);
        EditText editText = searchView.getEditText();
        // Restricts the field to digits, to match the order-number hint.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);
        editText.setHint("请输入订单号");

        //搜索提交框初始化
        searchButton = actionBar.getRightButton();
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setText(R.string.text_search);

        //搜索类型框初始化
        typeLabel = searchView.getTypeLabel();
        // With no permitted category, the label reads "无权限", and the popup offers nothing to
        // choose.
        typeLabel.setText(typeNames.size() > 0 ? typeNames.get(selectedTypeIndex) : "无权限");
        searchView.getTypeIndicator().setVisibility(View.VISIBLE);
        //搜索类型的点击事件处理
        searchView.getTypeSelector().setOnClickListener(SearchActivity.this);
    }

    //设置点击事件
    private void setListeners() {
        searchButton.setOnClickListener(SearchActivity.this);
    }

    //加载权限
    private void loadPermissions() {
        // adminFlag grants all three categories. Otherwise the codes "30", "21" and "41" add 门票
        // with id 5, 酒店 with id 1 and 线路 with id 14, in that order; a set holding only "41" gives
        // the single entry 线路/14 at index 0. Without the flag and without a stored set, both lists
        // stay empty.
        boolean allPermission = PreferenceUtils.getBooleanOrFalse(getApplicationContext(), "adminFlag");
        Set<String> permissions = PreferenceUtils.getStringSetOrNull(getApplicationContext(), "permissions");
        if (allPermission || permissions != null) {
            if (allPermission || permissions.contains("30")) {
                typeNames.add("门票");
                typeCategoryIds.add(5);
            }
            if (allPermission || permissions.contains("21")) {
                typeNames.add("酒店");
                typeCategoryIds.add(1);
            }
            if (allPermission || permissions.contains("41")) {
                typeNames.add("线路");
                typeCategoryIds.add(14);
            }
        }
    }

    private void addOrderListFragment() {
        // A recreated screen takes up its restored list instead of adding a second one.
        orderListFragment = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (orderListFragment != null) {
            return;
        }
        orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        // Marks the fragment as a search list with search type 0; its content is loaded only by
        // later calls to search.
        bundle.putBoolean("isSearch", true);
        bundle.putInt("searchType", 0);
        orderListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, orderListFragment).commitAllowingStateLoss();
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // Both the search button and the type selector send their clicks here; the search id
        // starts a search, and the type label id opens the category popup under typeLabel.
        switch (v.getId()) {
            case R.id.tv_action:
                search();
                break;
            case R.id.type_label:
                showTypePopup(typeLabel);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //设置状态栏颜色
        StatusBarUtils.setStatusBarColor(SearchActivity.this, ContextCompat.getColor(SearchActivity.this, R.color.main_color));
        //加载权限
        loadPermissions();
        //添加订单列表视图
        addOrderListFragment();
        //初始化搜索栏
        initSearchBar();
        //设置点击事件
        setListeners();
    }

    //EditText的搜索类型事件
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false in both cases, so the editor action is never reported as consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return false;
        }
        return false;
    }

    //搜索类型显示的弹窗
    private void showTypePopup(View anchorView) {
        // The popup starts at the current selection; a choice updates the index and the label, and
        // the next search uses the new category.
        ChoicePopup choicePopup = new ChoicePopup(SearchActivity.this, typeNames, selectedTypeIndex);
        choicePopup.setOnChoiceListener(new ChoicePopup.OnChoiceListener() {
            @Override
            public void onChoose(int chosenIndex) {
                selectedTypeIndex = chosenIndex;
                typeLabel.setText(typeNames.get(chosenIndex));
            }

            @Override
            public void onDismiss() {

            }
        });

        // The offsets are given in dp and converted to pixels, so the popup sits 38dp left of and
        // 8dp below the anchor on any screen density.
        choicePopup.showBelow(anchorView, DensityUtils.dp2px(SearchActivity.this, -38), DensityUtils.dp2px(SearchActivity.this, 8));
    }

}
