/*
 * Edits one departure date of a route product: prices, on-sale switch, stock, advance booking time
 * and cancellation rule, then saves them through RouteTimePricePresenterImpl. onCreateView reads
 * the arguments, binds the views and listeners, and asks the presenter for pending audit prices.
 * Only when onAuditPriceLoaded arrives does fillViews copy the server record routeTimePrice into
 * the views. The price, stock type, time and cancellation dialogs write their results straight
 * back into those views, so the views hold the working state. buildCommitBean later reads the
 * views back, compares them with routeTimePrice, and sets the change flags that drive both submit
 * and the unsaved-changes prompt in confirmExit.
 */
package com.android.gift.ebooking.product.route.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gift.ebooking.format.NumberUtil;
import com.android.gift.ebooking.format.SpanUtil;
import com.android.gift.ebooking.product.route.presenter.RouteTimePricePresenterImpl;
import com.android.gift.ebooking.product.route.contract.RouteTimePriceView;
import com.android.gift.ebooking.fragment.BaseFragment;
import com.android.gift.ebooking.product.route.bean.CommitRouteTimePriceBean;
import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;
import com.android.gift.ebooking.product.route.bean.GroupPriceBean;
import com.android.gift.ebooking.product.route.ui.dialog.PriceSettingDialog;
import com.android.gift.ebooking.product.route.ui.dialog.TimeSettingDialog;
import com.android.gift.ebooking.utils.DateUtils2;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.SimpleTextWatcher;
import com.android.gift.ebooking.view.dialog.ItemSelectDialog;
import com.android.gift.ebooking.view.dialog.MessageDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GroupStatusFragment extends BaseFragment implements RouteTimePriceView {
    private TextView adultLabel;
    private TextView childLabel;
    private TextView gapLabel;
    private TextView adultPriceView;
    private TextView adultSettlementView;
    private TextView childPriceView;
    private TextView childSettlementView;
    private TextView gapPriceView;
    private TextView gapSettlementView;
    private TextView groupStatusView;
    private TextView aheadBookTimeView;
    private TextView cancelStrategyView;
    private CheckedTextView onsaleCheck;
    private TextView priceSettingButton;
    private TextView oversellLabel;
    private CheckedTextView oversellCheck;
    private TextView stockTypeView;
    private View stockRowFirst;
    private View stockRowSecond;
    private Button stockPlusButton;
    private EditText stockInput;
    private Button stockMinusButton;
    private TextView stockLabel;
    private TextView submitButton;
    /**
     * Always gives two decimals. It is used only by formatPrice, which passes its output on to
     * NumberUtil.trimTrailingZeros.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Choices offered by the stock type dialog. readArguments swaps in a three-entry array
     * containing 现询库存 for the OUTBOUND_BU business unit, so only then can 现询库存 be picked from the
     * dialog.
     */
    private String[] stockTypes = {"切位库存", "现询"};
    /**
     * Stock count behind the input field, kept in step by stockWatcher and changed by the plus and
     * minus buttons. It starts at 0 and first takes the server stock when fillViews writes that
     * stock into stockInput.
     */
    private int stockCount = 0;
    private ActionBarView actionBar;
    private TextView productIdView;
    /**
     * buildCommitBean sends the displayed text itself as cancelStrategy. It flags a change
     * whenever that text differs from routeTimePrice.cancelStrategy.
     */
    private String[] cancelStrategies = {"不退不改", "人工退改"};
    private String productId;
    private String specDate;
    private int weekDay;
    /**
     * Server record read from the arguments and not reassigned afterwards. Every change flag in
     * buildCommitBean is measured against it.
     */
    private EBKRouteTimePriceVO routeTimePrice;
    private RouteTimePricePresenterImpl presenter;
    private String productName;
    private String channelCode;
    /**
     * True for channel codes 15 and 16. It adds the adult margin check in priceSettingListener and
     * switches the warning text.
     */
    private boolean isSpecialChannel;
    /**
     * Last bean applied from the price dialog. Once it is set, buildPriceBean returns it
     * unchanged, so the dialog reopens with those values instead of re-reading the views.
     */
    private GroupPriceBean lastPriceBean;
    /**
     * Set to true only when a price warning is confirmed and to false when it is cancelled.
     * onPriceSaved copies it into the result bean.
     */
    private boolean auditPriceChanged;
    private TextView productNameView;

    private PriceSettingDialog.PriceSettingListener priceSettingListener = new PriceSettingDialog.PriceSettingListener() {
        @Override
        public void onConfirm(final GroupPriceBean bean) {
            // Checks each price that is not locked: settlement above sale price, or, on special
            // channels, an adult margin under 5% via isMarginTooLow. Example: adult 100 with
            // settlement 96 on channel 15 gives 4/100 = 0.04, so a warning is needed.
            boolean needConfirm = false;
            if (!bean.isLockupAdult && ((isSpecialChannel && isMarginTooLow(NumberUtil.parseDouble(bean.auditPrice), NumberUtil.parseDouble(bean.auditSettlementPrice))) || (NumberUtil.parseDouble(bean.auditPrice) < NumberUtil.parseDouble(bean.auditSettlementPrice)))) {
                needConfirm = true;
            }
            if (!bean.isLockupChild && NumberUtil.parseDouble(bean.childPrice) < NumberUtil.parseDouble(bean.childSettlementPrice)) {
                needConfirm = true;
            }
            if (!bean.isLockupSingle && NumberUtil.parseDouble(bean.gapPrice) < NumberUtil.parseDouble(bean.grapSettlementPrice)) {
                needConfirm = true;
            }
            // The warning appears only when the boolean preference containName is set. Otherwise
            // the bean is applied with no prompt, and auditPriceChanged keeps its previous value.
            if (needConfirm && PreferenceUtils.getBooleanOrFalse(getContext(), "containName")) {
                MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
                builder.setCancelText("取消");
                builder.setMessage(isSpecialChannel ? "成人价毛利低于5%，儿童价、单房差毛利为负值，将在产品经理审核后生效。" : "结算价大于销售价，确定保存吗？");
                builder.setCancelListener(new MessageDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling drops this bean and reopens the price dialog. buildPriceBean
                        // supplies lastPriceBean if one was applied before, otherwise values read
                        // from the views, so the rejected entries are not shown again.
                        auditPriceChanged = false;
                        Bundle args = new Bundle();
                        args.putSerializable("data", buildPriceBean());
                        PriceSettingDialog dialog = PriceSettingDialog.newInstance(args);
                        dialog.setListener(priceSettingListener);
                        dialog.show(getChildFragmentManager(), "price2");
                    }
                });
                builder.setConfirmListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        auditPriceChanged = true;
                        applyPriceBean(bean);
                    }
                });
                builder.build().show();
                // Returns here so that the bean is applied only from the confirm button.
                return;
            }
            applyPriceBean(bean);
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onCancel() {

        }
    };
    private TimeSettingDialog.TimeSettingListener timeSettingListener = new TimeSettingDialog.TimeSettingListener() {
        @Override
        public void onConfirm(int day, int hour, int minute) {
            // Builds the same day, hour and minute text that the aheadBookTimeView click handler
            // parses back. Hour and minute get a leading zero when at most 9, e.g. 2, 8, 5 gives
            // 2天08点05分.
            String timeText = day + "天";
            if (hour <= 9) {
                timeText = timeText + "0";
            }
            timeText = timeText + hour + "点";
            if (minute <= 9) {
                timeText = timeText + "0";
            }
            timeText = timeText + minute + "分";
            aheadBookTimeView.setText(timeText);
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onCancel() {

        }
    };
    private ItemSelectDialog.ItemSelectListener stockTypeListener = new ItemSelectDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(int position, String text) {
            // Only the visibility of the stock rows changes here; stockCount and the oversell
            // choice keep their values. buildCommitBean later reads the stock type back from this
            // label text.
            stockTypeView.setText(text);
            if ("现询".equals(text)) {
                stockRowFirst.setVisibility(View.GONE);
                stockRowSecond.setVisibility(View.GONE);
            } else if ("现询库存".equals(text)) {
                stockRowFirst.setVisibility(View.VISIBLE);
                stockRowSecond.setVisibility(View.VISIBLE);
            } else if ("切位库存".equals(text)) {
                stockRowFirst.setVisibility(View.VISIBLE);
                stockRowSecond.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDismiss() {

        }
    };
    private ItemSelectDialog.ItemSelectListener cancelStrategyListener = new ItemSelectDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(int position, String text) {
            cancelStrategyView.setText(text);
        }

        @Override
        public void onDismiss() {

        }
    };
    private TextWatcher stockWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable e) {
            // Empty text falls back to the server stock rather than 0, so clearing the field does
            // not zero stockCount.
            try {
                if (!TextUtils.isEmpty(e)) {
                    stockCount = Integer.valueOf(e.toString());
                } else {
                    stockCount = routeTimePrice.stock;
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                // Text that Integer.valueOf rejects, including numbers beyond the int range,
                // clears the field. That setText re-enters this watcher with empty text, setting
                // stockCount to the server stock, and the next line then overwrites it with 0.
                stockInput.setText("");
                stockCount = 0;
            } finally {
                // Minus is disabled at zero or below, which matches the stockCount > 0 guard in
                // its click handler.
                if (stockCount <= 0) {
                    stockMinusButton.setEnabled(false);
                } else {
                    stockMinusButton.setEnabled(true);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(2131296320, container, false);
        // Arguments must be read before the views are bound. bindListeners also creates the
        // presenter and starts the load, so the views stay unfilled until onAuditPriceLoaded calls
        // fillViews.
        readArguments();
        bindViews(contentView);
        bindListeners();
        return contentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is null when no view was created, and then there is nothing to attach the key
        // listener to.
        if (getView() == null) {
            return;
        }
        // The root view needs focus to receive key events, so it is made focusable and takes focus
        // each time the fragment resumes.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of the back key is acted on and consumed, so confirmExit decides
                // whether the screen closes. Other keys pass through.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    confirmExit();
                    return true;
                }
                return false;
            }
        });
    }

    // 分转元，保留两位小数
    private String formatPrice(String origin) {
        // Example: 12345 is scaled by 0.01 and rounded to two places as 123.45. It is then
        // formatted by priceFormat as 123.45 and passed through NumberUtil.trimTrailingZeros.
        return NumberUtil.trimTrailingZeros(priceFormat.format(Math.round(NumberUtil.parseLong(origin) * 0.01 * 100.0) / 100.0));
    }

    /**
     * Reads every value from the views, not from routeTimePrice, and sets a Y flag for each group
     * that differs from the server record. Both confirmExit and submit rely on these flags.
     */
    private CommitRouteTimePriceBean buildCommitBean() {
        // An empty stock field is refilled with stockCount first, so the stock parsed below is not
        // read from empty text. This setText also runs stockWatcher.
        if (TextUtils.isEmpty(stockInput.getText().toString().trim())) {
            stockInput.setText(String.valueOf(stockCount));
            stockInput.setSelection(stockInput.getText().length());
        }
        CommitRouteTimePriceBean commitBean = new CommitRouteTimePriceBean();
        commitBean.routeName = routeTimePrice.routeName;
        commitBean.specDate = routeTimePrice.specDate;
        commitBean.productId = productId;
        // A single date is saved, so the start and end dates are both the spec date from the
        // arguments.
        commitBean.endDate = commitBean.startDate = specDate;
        commitBean.weekDay = weekDay;

        commitBean.onsaleFlag = onsaleCheck.isChecked() ? "Y" : "N";
        // Prices are read back from the display text with the ¥ sign removed. The text can also be
        // 禁售 or carry a (待审) suffix, and the branches below handle both cases.
        String adultPrice = adultPriceView.getText().toString().trim().replaceAll("¥", "");
        String adultSettlePrice = adultSettlementView.getText().toString().trim().replaceAll("¥", "");
        String childPrice = childPriceView.getText().toString().trim().replaceAll("¥", "");
        String childSettlePrice = childSettlementView.getText().toString().trim().replaceAll("¥", "");
        String gapPrice = gapPriceView.getText().toString().trim().replaceAll("¥", "");
        String gapSettlePrice = gapSettlementView.getText().toString().trim().replaceAll("¥", "");

        // 成人价
        if (TextUtils.equals(adultPrice, "禁售")) {
            // Locked adult price: sent as null with isLockupAdult set to Y. It counts as a price
            // change only if the server had an adult price to remove.
            commitBean.isLockupAdult = "Y";
            commitBean.auditPrice = null;
            commitBean.auditSettlementPrice = null;
            if (routeTimePrice.auditPrice != null) {
                commitBean.priceSettingFlag = "Y";
            }
        } else if ((TextUtils.equals(NumberUtil.formatFen(adultPrice), routeTimePrice.auditPrice) && TextUtils.equals(NumberUtil.formatFen(adultSettlePrice), routeTimePrice.auditSettlementPrice)) || adultPrice.contains("待审")) {
            // Unchanged or still pending review: both sale and settlement text, run through
            // NumberUtil.formatFen, equal the stored strings, or the text contains 待审. In that
            // case the server values are resent and no price change is flagged.
            commitBean.auditPrice = routeTimePrice.auditPrice;
            commitBean.auditSettlementPrice = routeTimePrice.auditSettlementPrice;
        } else {
            // Anything else is a new price pair and sets priceSettingFlag.
            commitBean.auditPrice = NumberUtil.formatFen(adultPrice);
            commitBean.auditSettlementPrice = NumberUtil.formatFen(adultSettlePrice);
            commitBean.priceSettingFlag = "Y";
        }

        // 儿童价
        if (TextUtils.equals(childPrice, "禁售")) {
            // Child and gap prices follow the same three rules as the adult price, and each can
            // set priceSettingFlag on its own.
            commitBean.isLockupChild = "Y";
            commitBean.childPrice = null;
            commitBean.childSettlementPrice = null;
            if (routeTimePrice.childPrice != null) {
                commitBean.priceSettingFlag = "Y";
            }
        } else if ((TextUtils.equals(NumberUtil.formatFen(childPrice), routeTimePrice.childPrice) && TextUtils.equals(NumberUtil.formatFen(childSettlePrice), routeTimePrice.childSettlementPrice)) || childPrice.contains("待审")) {
            commitBean.childPrice = routeTimePrice.childPrice;
            commitBean.childSettlementPrice = routeTimePrice.childSettlementPrice;
        } else {
            commitBean.childPrice = NumberUtil.formatFen(childPrice);
            commitBean.childSettlementPrice = NumberUtil.formatFen(childSettlePrice);
            commitBean.priceSettingFlag = "Y";
        }

        // 房差
        if (TextUtils.equals(gapPrice, "禁售")) {
            commitBean.isLockupSingle = "Y";
            commitBean.gapPrice = null;
            commitBean.grapSettlementPrice = null;
            if (routeTimePrice.gapPrice != null) {
                commitBean.priceSettingFlag = "Y";
            }
        } else if ((TextUtils.equals(NumberUtil.formatFen(gapPrice), routeTimePrice.gapPrice) && TextUtils.equals(NumberUtil.formatFen(gapSettlePrice), routeTimePrice.grapSettlementPrice)) || gapPrice.contains("待审")) {
            commitBean.gapPrice = routeTimePrice.gapPrice;
            commitBean.grapSettlementPrice = routeTimePrice.grapSettlementPrice;
        } else {
            commitBean.gapPrice = NumberUtil.formatFen(gapPrice);
            commitBean.grapSettlementPrice = NumberUtil.formatFen(gapSettlePrice);
            commitBean.priceSettingFlag = "Y";
        }

        // isSetPrice also becomes Y when only the on-sale switch changed, even if no price did.
        if ("Y".equals(commitBean.priceSettingFlag) || !TextUtils.equals(commitBean.onsaleFlag, routeTimePrice.onsaleFlag)) {
            commitBean.isSetPrice = "Y";
        }

        // The stock type is taken from the displayed label and mapped to the same server codes
        // that fillViews maps from. Stock and oversell are filled in only for the two types that
        // keep stock.
        if ("现询".equals(stockTypeView.getText().toString().trim())) {
            commitBean.stockType = "INQUIRE_NO_STOCK";
        } else if ("现询库存".equals(stockTypeView.getText().toString().trim())) {
            commitBean.stockType = "INQUIRE_WITH_STOCK";
            commitBean.stock = NumberUtil.parseInt(stockInput.getText().toString().trim());
            // Compared against the server stock, so typing a number and then restoring the
            // original value does not flag a change.
            if (commitBean.stock != routeTimePrice.stock) {
                commitBean.isSetStock = "Y";
            }
            commitBean.oversellFlag = oversellCheck.isChecked() ? "Y" : "N";
        } else if ("切位库存".equals(stockTypeView.getText().toString().trim())) {
            commitBean.stockType = "CONTROL";
            commitBean.stock = NumberUtil.parseInt(stockInput.getText().toString().trim());
            if (commitBean.stock != routeTimePrice.stock) {
                commitBean.isSetStock = "Y";
            }
            commitBean.oversellFlag = oversellCheck.isChecked() ? "Y" : "N";
        }
        // A change of stock type or oversell flag also counts as a stock change.
        if (!TextUtils.equals(commitBean.stockType, routeTimePrice.stockType) || !TextUtils.equals(commitBean.oversellFlag, routeTimePrice.oversellFlag)) {
            commitBean.isSetStock = "Y";
        }

        // The displayed time is turned back into minutes by the presenter, paired with the
        // formatMinutes call in fillViews. It is flagged when it differs from the stored minutes.
        commitBean.aheadBookTime = RouteTimePricePresenterImpl.parseMinutes(aheadBookTimeView.getText().toString().trim());
        commitBean.isSetAheadBookTime = commitBean.aheadBookTime != routeTimePrice.aheadBookTime ? "Y" : "N";

        commitBean.cancelStrategy = cancelStrategyView.getText().toString().trim();
        if (!TextUtils.equals(commitBean.cancelStrategy, routeTimePrice.cancelStrategy)) {
            commitBean.isSetCancelStrategy = "Y";
        }

        // bookLimitType cannot be edited on this screen and is passed through unchanged.
        commitBean.bookLimitType = routeTimePrice.bookLimitType;
        return commitBean;
    }

    /**
     * Builds the values handed to PriceSettingDialog. Once a bean has been applied, it returns
     * lastPriceBean as is.
     */
    private GroupPriceBean buildPriceBean() {
        if (lastPriceBean != null) {
            return lastPriceBean;
        }
        GroupPriceBean bean = new GroupPriceBean();
        String adultPrice = adultPriceView.getText().toString().trim().replaceAll("¥", "");
        String adultSettlePrice = adultSettlementView.getText().toString().trim().replaceAll("¥", "");
        String childPrice = childPriceView.getText().toString().trim().replaceAll("¥", "");
        String childSettlePrice = childSettlementView.getText().toString().trim().replaceAll("¥", "");
        String gapPrice = gapPriceView.getText().toString().trim().replaceAll("¥", "");
        String gapSettlePrice = gapSettlementView.getText().toString().trim().replaceAll("¥", "");

        // 设置成人价
        if ("禁售".equals(adultPrice) || TextUtils.isEmpty(routeTimePrice.auditPrice)) {
            // A price counts as locked when it shows 禁售 or when the server holds no adult price,
            // whatever the view shows.
            bean.isLockupAdult = true;
            bean.auditPrice = null;
            bean.auditSettlementPrice = null;
        } else {
            if (adultPrice.contains("待审")) {
                // For a pending price, the dialog gets the server's stored price converted by
                // formatPrice, not the pending figure shown in the view.
                bean.auditPrice = formatPrice(routeTimePrice.auditPrice);
                bean.auditSettlementPrice = formatPrice(routeTimePrice.auditSettlementPrice);
            } else {
                // Otherwise the shown text, with ¥ already removed, is passed on as is.
                bean.auditPrice = adultPrice;
                bean.auditSettlementPrice = adultSettlePrice;
            }
        }

        // 设置儿童价
        if ("禁售".equals(childPrice) || TextUtils.isEmpty(routeTimePrice.childPrice)) {
            // Child and gap prices use the same rules with their own server fields.
            bean.isLockupChild = true;
            bean.childPrice = null;
            bean.childSettlementPrice = null;
        } else {
            if (childPrice.contains("待审")) {
                bean.childPrice = formatPrice(routeTimePrice.childPrice);
                bean.childSettlementPrice = formatPrice(routeTimePrice.childSettlementPrice);
            } else {
                bean.childPrice = childPrice;
                bean.childSettlementPrice = childSettlePrice;
            }
        }

        // 设置房差
        if ("禁售".equals(gapPrice) || TextUtils.isEmpty(routeTimePrice.gapPrice)) {
            bean.isLockupSingle = true;
            bean.gapPrice = null;
            bean.grapSettlementPrice = null;
        } else {
            if (gapPrice.contains("待审")) {
                bean.gapPrice = formatPrice(routeTimePrice.gapPrice);
                bean.grapSettlementPrice = formatPrice(routeTimePrice.grapSettlementPrice);
            } else {
                bean.gapPrice = gapPrice;
                bean.grapSettlementPrice = gapSettlePrice;
            }
        }

        return bean;
    }

    private void bindListeners() {
        // The toolbar back arrow goes through the same unsaved-changes check as the hardware back
        // key.
        actionBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        onsaleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the state is flipped here
                // before the edit mode follows it.
                onsaleCheck.toggle();
                setEditMode(onsaleCheck.isChecked());
            }
        });

        priceSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results come back only through priceSettingListener.onConfirm, which may warn
                // before applying them.
                Bundle args = new Bundle();
                args.putSerializable("data", buildPriceBean());
                PriceSettingDialog dialog = PriceSettingDialog.newInstance(args);
                dialog.setListener(priceSettingListener);
                dialog.show(getChildFragmentManager(), "price");
            }
        });

        stockTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Position stays -1 when the current label is not in stockTypes. Example: 现询库存
                // loaded from the server while readArguments kept the two-entry list.
                int position = -1;
                ArrayList<String> list = new ArrayList<>();
                String stockType = stockTypeView.getText().toString().trim();
                for (int i = 0; i < stockTypes.length; i++) {
                    list.add(stockTypes[i]);
                    if (stockTypes[i].equals(stockType)) {
                        position = i;
                    }
                }
                args.putInt("position", position);
                args.putStringArrayList("data", list);
                ItemSelectDialog dialog = ItemSelectDialog.newInstance(args);
                dialog.setOnItemSelectListener(stockTypeListener);
                dialog.show(getChildFragmentManager(), "stock");
            }
        });

        oversellCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is visible only outside edit mode, but it is kept in step here so that
                // setEditMode can show it straight away.
                oversellCheck.toggle();
                if (oversellCheck.isChecked()) {
                    oversellLabel.setText("可超卖");
                } else {
                    oversellLabel.setText("不可超卖");
                }
            }
        });

        stockMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at zero, while plus has no upper bound. Each setText runs
                // stockWatcher, which derives stockCount again from the text.
                if (stockCount > 0) {
                    stockCount--;
                    stockInput.setText(String.valueOf(stockCount));
                    stockInput.setSelection(stockInput.getText().length());
                }
            }
        });

        stockPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockCount++;
                stockInput.setText(String.valueOf(stockCount));
                stockInput.setSelection(stockInput.getText().length());
            }
        });

        // Added after the views are bound and before fillViews, so the watcher sees the server
        // stock written into stockInput.
        stockInput.addTextChangedListener(stockWatcher);

        aheadBookTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Parses the text written by timeSettingListener: 2天08点05分 becomes 2-08-05 and
                // splits into 2, 8 and 5. Text of any other shape leaves the Bundle empty.
                String time = aheadBookTimeView.getText().toString().trim();
                if (!TextUtils.isEmpty(time)) {
                    time = time.replace("天", "-").replace("点", "-").replace("分", "");
                    String[] items = time.split("-");
                    if (items.length == 3) {
                        args.putInt("day", Integer.valueOf(items[0]));
                        args.putInt("hour", Integer.valueOf(items[1]));
                        args.putInt("minute", Integer.valueOf(items[2]));
                    }
                }
                TimeSettingDialog dialog = TimeSettingDialog.newInstance(args);
                dialog.setListener(timeSettingListener);
                dialog.show(getChildFragmentManager(), "time");
            }
        });

        cancelStrategyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Preselects the current item the same way as the stock type dialog. A server
                // strategy outside cancelStrategies opens the dialog with position -1.
                int position = -1;
                ArrayList<String> list = new ArrayList<>();
                String cancelStrategy = cancelStrategyView.getText().toString().trim();
                for (int i = 0; i < cancelStrategies.length; i++) {
                    list.add(cancelStrategies[i]);
                    if (cancelStrategies[i].equals(cancelStrategy)) {
                        position = i;
                    }
                }
                args.putInt("position", position);
                args.putStringArrayList("data", list);
                ItemSelectDialog dialog = ItemSelectDialog.newInstance(args);
                dialog.setOnItemSelectListener(cancelStrategyListener);
                dialog.show(getChildFragmentManager(), "goBack");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The presenter is created only after every listener is in place, and the audit price load
        // starts at once. Its reply arrives in onAuditPriceLoaded or onError.
        presenter = new RouteTimePricePresenterImpl(getContext(), this);
        showLoadingDialog();
        presenter.loadAuditPrice(productId, specDate);
    }

    private void readArguments() {
        // Without arguments, the hosting activity is finished. routeTimePrice comes from the data
        // key, and week defaults to 1.
        Bundle args = getArguments();
        if (args == null) {
            getActivity().finish();
            return;
        }
        routeTimePrice = (EBKRouteTimePriceVO) args.getSerializable("data");
        channelCode = args.getString(OrderConstants.categoryIdKey);
        productId = args.getString("productId");
        productName = args.getString("productName");
        specDate = args.getString("spec_date");
        weekDay = args.getInt("week", 1);
        String bu = args.getString("bu");
        // Only this business unit offers 现询库存 in the stock type dialog.
        if ("OUTBOUND_BU".equals(bu)) {
            stockTypes = new String[]{"切位库存", "现询库存", "现询"};
        }
        if ("15".equals(channelCode) || "16".equals(channelCode)) {
            isSpecialChannel = true;
        }
    }

    /**
     * Builds the commit bean only to read its change flags. Any Y among the price, stock, time and
     * cancellation flags opens the save prompt; otherwise the screen simply goes back.
     */
    private void confirmExit() {
        CommitRouteTimePriceBean commitBean = buildCommitBean();
        boolean needSubmit;
        needSubmit = "Y".equals(commitBean.isSetPrice);

        if (!needSubmit) {
            needSubmit = "Y".equals(commitBean.priceSettingFlag);
        }
        if (!needSubmit) {
            needSubmit = "Y".equals(commitBean.isSetStock);
        }
        if (!needSubmit) {
            needSubmit = "Y".equals(commitBean.isSetAheadBookTime);
        }
        if (!needSubmit) {
            needSubmit = "Y".equals(commitBean.isSetCancelStrategy);
        }
        if (needSubmit) {
            MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
            builder.setCancelText("离开");
            builder.setConfirmText("保存");
            builder.setMessage("数据尚未保存，确定保存吗？");
            builder.setCancelListener(new MessageDialog.CancelListener() {
                @Override
                public void onCancel() {
                    // Leaving discards the edits by going back through the activity.
                    getActivity().onBackPressed();
                }
            });
            builder.setConfirmListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Saving runs the normal submit. The screen closes from onPriceSaved, or stays
                    // open after onError.
                    submit();
                }
            });
            builder.setCancelable(true);
            builder.build().show();
        } else {
            getActivity().onBackPressed();
        }
    }

    private void fillViews() {
        // Copies routeTimePrice into every view and ends with setEditMode. It must run after
        // bindListeners, because setOnClickListener makes the picker views clickable again, and
        // setEditMode has to be the last to set that.
        actionBar.getTitleView().setText(DateUtils2.formatDate(DateUtils2.parseDateTimeToMillis(routeTimePrice.specDate)));
        productIdView.setText("产品编号：" +
                productId);
        productNameView.setText(productName);
        groupStatusView.setText("团期状态（" + routeTimePrice.routeName + "）");
        // Server prices go through formatPrice (formatFen is true), and null prices show 禁售.
        setPriceText(adultPriceView, routeTimePrice.auditPrice, true);
        setPriceText(adultSettlementView, routeTimePrice.auditSettlementPrice, true);
        setPriceText(childPriceView, routeTimePrice.childPrice, true);
        setPriceText(childSettlementView, routeTimePrice.childSettlementPrice, true);
        setPriceText(gapPriceView, routeTimePrice.gapPrice, true);
        setPriceText(gapSettlementView, routeTimePrice.grapSettlementPrice, true);
        onsaleCheck.setChecked("Y".equals(routeTimePrice.onsaleFlag));
        // Writing the stock into stockInput fires stockWatcher, which is how stockCount first gets
        // the server stock.
        stockInput.setText(String.valueOf(routeTimePrice.stock));
        stockInput.setSelection(stockInput.getText().toString().trim().length());
        stockLabel.setText(String.valueOf(routeTimePrice.stock));
        // An unknown stockType leaves the label and the row visibility as the layout had them.
        if ("INQUIRE_NO_STOCK".equals(routeTimePrice.stockType)) {
            stockTypeView.setText("现询");
            stockRowFirst.setVisibility(View.GONE);
            stockRowSecond.setVisibility(View.GONE);
        } else if ("INQUIRE_WITH_STOCK".equals(routeTimePrice.stockType)) {
            stockTypeView.setText("现询库存");
            stockRowFirst.setVisibility(View.VISIBLE);
            stockRowSecond.setVisibility(View.VISIBLE);
        } else if ("CONTROL".equals(routeTimePrice.stockType)) {
            stockTypeView.setText("切位库存");
            stockRowFirst.setVisibility(View.VISIBLE);
            stockRowSecond.setVisibility(View.VISIBLE);
        }
        oversellCheck.setChecked("Y".equals(routeTimePrice.oversellFlag));
        oversellLabel.setText("Y".equals(routeTimePrice.oversellFlag) ? "可超卖" : "不可超卖");
        aheadBookTimeView.setText(RouteTimePricePresenterImpl.formatMinutes(routeTimePrice.aheadBookTime));
        cancelStrategyView.setText(routeTimePrice.cancelStrategy);

        setEditMode(onsaleCheck.isChecked());
    }

    private void submit() {
        // The loading dialog stays up until onPriceSaved or onError dismisses it.
        showLoadingDialog();
        presenter.savePrices(channelCode, buildCommitBean());
    }

    @Override
    public void onAuditPriceLoaded(EBKRouteTimePriceVO bean) {
        // fillViews runs before the null check, so the server record is shown even when there is
        // no pending data.
        dismissLoadingDialog();
        fillViews();
        if (bean == null) {
            return;
        }
        // Each pending value replaces the displayed price with ¥ price (待审). The 待审 checks in
        // buildPriceBean and buildCommitBean depend on this suffix to keep the server values.
        if (!TextUtils.isEmpty(bean.atAuditPrice)) {
            SpanUtil.setTwoToneText(adultPriceView, "¥" + formatPrice(bean.atAuditPrice)
                            + " (待审)", 4,
                    2130968763);
        }
        if (!TextUtils.isEmpty(bean.atAuditSettlementPrice)) {
            SpanUtil.setTwoToneText(adultSettlementView, "¥"
                            + formatPrice(bean.atAuditSettlementPrice)
                            + " (待审)", 4,
                    2130968763);
        }
        if (!TextUtils.isEmpty(bean.atChildPrice)) {
            SpanUtil.setTwoToneText(childPriceView, "¥" + formatPrice(bean.atChildPrice)
                            + " (待审)", 4,
                    2130968763);
        }
        if (!TextUtils.isEmpty(bean.atChildSettlementPrice)) {
            SpanUtil.setTwoToneText(childSettlementView, "¥"
                            + formatPrice(bean.atChildSettlementPrice)
                            + " (待审)", 4,
                    2130968763);
        }
        if (!TextUtils.isEmpty(bean.atGapPrice)) {
            SpanUtil.setTwoToneText(gapPriceView, "¥" + formatPrice(bean.atGapPrice)
                            + " (待审)", 4,
                    2130968763);
        }
        if (!TextUtils.isEmpty(bean.atGrapSettlementPrice)) {
            SpanUtil.setTwoToneText(gapSettlementView, "¥"
                            + formatPrice(bean.atGrapSettlementPrice)
                            + " (待审)", 4,
                    2130968763);
        }
    }

    public static GroupStatusFragment newInstance(Bundle args) {
        // Arguments must carry the keys read in readArguments, above all the data record.
        GroupStatusFragment fragment = new GroupStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View contentView) {
        // Must run before bindListeners and fillViews, which use every field set here.
        actionBar = (ActionBarView) contentView.findViewById(2131165211);
        productIdView = (TextView) contentView.findViewById(2131165722);
        productNameView = (TextView) contentView.findViewById(2131165724);
        groupStatusView = (TextView) contentView.findViewById(2131165704);
        onsaleCheck = (CheckedTextView) contentView.findViewById(2131165292);
        priceSettingButton = (TextView) contentView.findViewById(2131165721);
        adultPriceView = (TextView) contentView.findViewById(2131165678);
        childPriceView = (TextView) contentView.findViewById(2131165684);
        gapPriceView = (TextView) contentView.findViewById(2131165736);
        adultSettlementView = (TextView) contentView.findViewById(2131165679);
        childSettlementView = (TextView) contentView.findViewById(2131165685);
        gapSettlementView = (TextView) contentView.findViewById(2131165737);
        adultLabel = (TextView) contentView.findViewById(2131165680);
        childLabel = (TextView) contentView.findViewById(2131165686);
        gapLabel = (TextView) contentView.findViewById(2131165738);
        stockTypeView = (TextView) contentView.findViewById(2131165742);
        stockPlusButton = (Button) contentView.findViewById(2131165250);
        stockInput = (EditText) contentView.findViewById(2131165323);
        stockMinusButton = (Button) contentView.findViewById(2131165249);
        stockLabel = (TextView) contentView.findViewById(2131165690);
        stockRowFirst = contentView.findViewById(2131165579);
        stockRowSecond = contentView.findViewById(2131165580);
        oversellCheck = (CheckedTextView) contentView.findViewById(2131165291);
        oversellLabel = (TextView) contentView.findViewById(2131165744);
        aheadBookTimeView = (TextView) contentView.findViewById(2131165745);
        cancelStrategyView = (TextView) contentView.findViewById(2131165699);
        submitButton = (TextView) contentView.findViewById(2131165730);
    }

    private void setPriceText(TextView textView, String price, boolean formatFen) {
        // With formatFen true, the price is treated as a stored amount and passed through
        // formatPrice. With false it is shown as given, which applyPriceBean uses for dialog
        // values.
        if (price == null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), 2130968758));
            textView.setText("禁售");
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), 2130968668));
            textView.setText(getString(2131427388, formatFen ? (formatPrice(price)) : price));
        }
    }

    private void setEditMode(boolean editMode) {
        // Edit mode follows the on-sale switch. When it is off, the labels get a 禁售 highlight, the
        // pickers lose their arrow and clickability, and stockLabel and oversellLabel replace the
        // input controls.
        if (editMode) {
            adultLabel.setText("成人");
            childLabel.setText("儿童");
            gapLabel.setText("房差");
        } else {
            SpanUtil.setHighlightText(adultLabel, "成人 (禁售)");
            SpanUtil.setHighlightText(childLabel, "儿童 (禁售)");
            SpanUtil.setHighlightText(gapLabel, "房差 (禁售)");
        }
        priceSettingButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        stockTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, editMode ? 2131099902 : 0, 0);
        stockTypeView.setClickable(editMode);
        stockMinusButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        stockPlusButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        stockInput.setVisibility(editMode ? View.VISIBLE : View.GONE);
        stockLabel.setVisibility(editMode ? View.GONE : View.VISIBLE);
        oversellCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
        oversellLabel.setVisibility(editMode ? View.GONE : View.VISIBLE);
        aheadBookTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, editMode ? 2131099902 : 0, 0);
        cancelStrategyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, editMode ? 2131099902 : 0, 0);
        aheadBookTimeView.setClickable(editMode);
        cancelStrategyView.setClickable(editMode);
        // Entering edit mode refills an empty stock field with stockCount. Leaving it copies the
        // current stock into the read-only label.
        if (editMode) {
            if (TextUtils.isEmpty(stockInput.getText().toString().trim())) {
                stockInput.setText(String.valueOf(stockCount));
                stockInput.setSelection(stockInput.getText().length());
            }

        } else {
            if (TextUtils.isEmpty(stockInput.getText().toString().trim())) {
                stockLabel.setText(String.valueOf(stockCount));
            } else {
                stockLabel.setText(stockInput.getText().toString().trim());
            }
        }
    }

    private void applyPriceBean(GroupPriceBean bean) {
        // Remembers the bean for buildPriceBean and shows its values as entered, without
        // formatPrice.
        lastPriceBean = bean;
        setPriceText(adultPriceView, bean.auditPrice, false);
        setPriceText(adultSettlementView, bean.auditSettlementPrice, false);
        setPriceText(childPriceView, bean.childPrice, false);
        setPriceText(childSettlementView, bean.childSettlementPrice, false);
        setPriceText(gapPriceView, bean.gapPrice, false);
        setPriceText(gapSettlementView, bean.grapSettlementPrice, false);
    }

    @Override
    public void onPriceSaved(EBKRouteTimePriceVO bean) {
        // The bean returned by the presenter goes back to the calling activity under data in a
        // bundle extra. auitPriceHasFlag tells whether a price warning was confirmed.
        dismissLoadingDialog();
        ToastUtils.showToastWithIcon(getContext(), "保存成功", 2131099790);
        Intent intent = new Intent();
        Bundle args = new Bundle();
        bean.auitPriceHasFlag = auditPriceChanged;
        args.putSerializable("data", bean);
        intent.putExtra("bundle", args);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onError(Throwable error) {
        // The error message is shown and the screen stays open, so the edits can be saved again.
        dismissLoadingDialog();
        ToastUtils.showToastWithIcon(getContext(), error.getMessage(), 2131099779);
    }

    // 毛利率是否低于5%
    public boolean isMarginTooLow(double adultPrice, double adultSettlePrice) {
        // Margin is profit divided by sale price. Example: 100 and 96 give 0.04, which is below
        // 0.05, so the result is true; 100 and 94 give 0.06, so it is false.
        double profit = adultPrice - adultSettlePrice;
        return profit / adultPrice < 0.05d;
    }
}
