/*
 * Lets the user choose between real-time reminders and an hour window, both kept in preferences.
 * onCreate binds the views, fills the two hour wheels, then restoreSettings reads the stored
 * values and positions the wheels. The wheel listeners keep the start hour before the end hour,
 * and finish writes the mode and both wheel positions back. On the end wheel, position 0 stands
 * for hour 24, so a stored 24 maps to position 0 and back again.
 */
package com.android.gift.ebooking.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.pickview.WheelView;
import com.android.gift.ebooking.view.pickview.ListWheelAdapter;
import com.android.gift.ebooking.view.pickview.OnWheelChangedListener;

import java.util.ArrayList;

/**
 * 提醒时间的设置
 */

public class SettingNotifyTimeActivity extends BaseActivity implements View.OnClickListener {

    //开始时间，结束时间的滚轮
    private WheelView startWheel, endWheel;
    //提醒起始时间，结束时间
    private TextView startTimeView, endTimeView;
    //提示内容：实时提醒
    private TextView realTimeLabel;
    //提示内容：开始提醒
    private LinearLayout notifyHintLayout;
    //开始，结束时间布局
    private RelativeLayout endTimeRow, startTimeRow;
    //开始，结束选择框
    private ImageView startCheck, endCheck;
    //记录开始时间和结束时间的选择选择情况
    private int startHour, endHour;
    //滚轮数据列表
    private ArrayList<String> startHourItems = new ArrayList<>();
    /**
     * Position 0 holds "24点" and positions 1 to 23 hold their own hour, so an end position equals
     * its hour except at 0.
     */
    private ArrayList<String> endHourItems = new ArrayList<>();
    //记录实时选择状况
    private boolean realTimeNotify;

    //初始化actionBar
    private void initActionBar() {
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionBar);
        actionBar.getLeftView().setVisibility(View.VISIBLE);
        actionBar.getTitleView().setVisibility(View.VISIBLE);
        actionBar.getTitleView().setText("提醒时间设置");
    }
    //加载之前的设置
    private void restoreSettings() {
        //获取上次设置的提醒时间
        int startTime = PreferenceUtils.getIntWithDefault(SettingNotifyTimeActivity.this, "startNotifyTime", 0);
        // Both hours default to 0 when nothing has been stored yet.
        int endTime = PreferenceUtils.getIntWithDefault(SettingNotifyTimeActivity.this, "endNotifyTime", 0);
        //显示在text中
        startTimeView.setText(startTime + ":00");
        // A stored end of 24 is shown as "24:00"; the default 0 is shown as "0:00" until a wheel
        // moves.
        endTimeView.setText(endTime + ":00");
        //初始化是否实时提醒
        realTimeNotify = PreferenceUtils.getBooleanWithDefault(SettingNotifyTimeActivity.this, "isRealTimeNotify", true);
        // Real-time mode is the default when no choice has been stored.
        setRealTimeMode(realTimeNotify);

        startHour = startTime;
        // Taking the value modulo 24 turns a stored 24 into wheel position 0, the "24点" entry, so
        // 24 gives 0 and 18 stays 18.
        endHour = endTime % 24;

        // Start positions equal hours, because the start list runs from 0 to 23. This runs after
        // setupWheels, so the wheels already hold their lists.
        startWheel.setCurrentItem(startTime);
        endWheel.setCurrentItem(endHour);
    }

    //开始时间，结束时间滚轮初始化和设置监听
    private void setupWheels() {
        // Clicking either row switches the reminder mode through onClick.
        startTimeRow.setOnClickListener(this);
        endTimeRow.setOnClickListener(this);
        //开始时间:0-23
        for (int i = 0; i < 24; i++) {
            startHourItems.add(i + "点");
        }
        //结束时间:24点在首位
        endHourItems.add("24点");
        //结束时间:1-23
        for (int i = 1; i < 24; i++) {
            endHourItems.add(i + "点");
        }
        ListWheelAdapter startAdapter = new ListWheelAdapter<>(startHourItems);
        ListWheelAdapter endAdapter = new ListWheelAdapter<>(endHourItems);
        startWheel.setAdapter(startAdapter);
        endWheel.setAdapter(endAdapter);

        startWheel.setOnItemSelectedListener(new OnWheelChangedListener() {
            @Override
            public void onItemSelected(int currentPosition) {
                LogUtil.log("notifyTime", "--------start--------" + currentPosition);
                startHour = currentPosition;
                startTimeView.setText(startHour + ":00");
                //更改开始时间的时候，如果开始时间不早于结束时间，结束时间设为开始时间+1
                if (startHour >= endHour && endHour != 0) {
                    // End position 0 means hour 24, which lies after any start, so it is left
                    // alone. Otherwise the end moves one hour past the start: with the end at 10,
                    // choosing start 12 makes it 13, and start 23 wraps the end to position 0,
                    // shown as 24:00.
                    endHour = (startHour + 1) % 24;
                    endWheel.setCurrentItem(endHour);
                    endTimeView.setText((endHour != 0 ? endHour : 24) + ":00");
                }
            }
        });
        endWheel.setOnItemSelectedListener(new OnWheelChangedListener() {
            @Override
            public void onItemSelected(int currentPosition) {
                LogUtil.log("notifyTime", "--------end--------" + currentPosition);
                endHour = currentPosition;
                endTimeView.setText((endHour == 0 ? 24 : endHour) + ":00");
                //更改结束时间的时候，如果开始时间大于等于结束时间，开始时间设为结束时间-1
                if (startHour >= endHour && endHour != 0) {
                    // Adding 23 modulo 24 gives one hour earlier for ends 1 to 23; for example, an
                    // end of 5 with a start of 8 moves the start to 4.
                    startHour = (endHour + 23) % 24;
                    startWheel.setCurrentItem(startHour);
                    startTimeView.setText(startHour + ":00");
                }
            }
        });
    }

    private void bindViews() {
        startWheel = (WheelView) findViewById(R.id.startTimeWheel);
        endWheel = (WheelView) findViewById(R.id.endTimeWheel);
        startTimeView = (TextView) findViewById(R.id.startTime);
        endTimeView = (TextView) findViewById(R.id.endTime);
        realTimeLabel = (TextView) findViewById(R.id.timeTitle1);
        notifyHintLayout = (LinearLayout) findViewById(R.id.notifyHintContainer);
        endTimeRow = (RelativeLayout) findViewById(R.id.endTimeRow);
        startTimeRow = (RelativeLayout) findViewById(R.id.startTimeRow);
        startCheck = (ImageView) findViewById(R.id.startCheck);
        endCheck = (ImageView) findViewById(R.id.endCheck);

    }

    //finish之前保存数据
    @Override
    public void finish() {
        super.finish();
        PreferenceUtils.putBoolean(SettingNotifyTimeActivity.this, "isRealTimeNotify", realTimeNotify);
        // Saves after super.finish(), and end position 0 is written as 24; both hours are saved
        // whatever the mode.
        PreferenceUtils.putInt(SettingNotifyTimeActivity.this, "endNotifyTime", endWheel.getCurrentItem() == 0 ? 24 : endWheel.getCurrentItem());
        PreferenceUtils.putInt(SettingNotifyTimeActivity.this, "startNotifyTime", startWheel.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        // The end row selects real-time mode, and the start row selects the hour-window mode.
        switch (view.getId()) {
            case R.id.endTimeRow:
                setRealTimeMode(true);
                break;
            case R.id.startTimeRow:
                setRealTimeMode(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notifytime);
        StatusBarUtils.setStatusBarColor(SettingNotifyTimeActivity.this, ContextCompat.getColor(SettingNotifyTimeActivity.this, R.color.main_color));
        //初始化actionBar
        initActionBar();
        //绑定视图
        bindViews();
        //滚轮初始化和设置监听
        setupWheels();
        //恢复上次的设置
        restoreSettings();
    }

    /**
     * 通知时间的设置选项
     * @param realTime true表示实时提醒，false表示开始提醒
     */
    private void setRealTimeMode(boolean realTime) {
        // The field is written to preferences only in finish, not here.
        realTimeNotify = realTime;
        //提示文字和选择框显示对应状态
        notifyHintLayout.setVisibility(realTime ? View.GONE : View.VISIBLE);
        // Real-time mode hides the hint, shows startCheck and hides endCheck, and the hour-window
        // mode does the reverse.
        startCheck.setVisibility(realTime ? View.VISIBLE : View.INVISIBLE);
        endCheck.setVisibility(realTime ? View.INVISIBLE : View.VISIBLE);
        // The real-time label and both time texts take the first colour in real-time mode and
        // main_second_color otherwise.
        int activeColor = ContextCompat.getColor(SettingNotifyTimeActivity.this, 2130968827);
        int inactiveColor = ContextCompat.getColor(SettingNotifyTimeActivity.this, R.color.main_second_color);
        realTimeLabel.setTextColor(realTime ? activeColor : inactiveColor);
        startTimeView.setTextColor(realTime ? activeColor : inactiveColor);
        endTimeView.setTextColor(realTime ? activeColor : inactiveColor);
    }
}
