/*
 * Saves and reads route time prices for one product. It also converts between a minute count and
 * the text form d天hh点mm分 used for booking lead time. savePrices posts through RouteTimePriceApi
 * and, on success, echoes the submitted values back to the view, while loadAuditPrice fetches one
 * day's audit price. The static formatMinutes and parseMinutes are inverses for any input from
 * -1439 upward.
 */
package com.android.gift.ebooking.product.route.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.gift.ebooking.model.BaseModel;
import com.android.gift.ebooking.product.route.api.RouteTimePriceApi;
import com.android.gift.ebooking.product.route.contract.RouteTimePricePresenter;
import com.android.gift.ebooking.product.route.contract.RouteTimePriceView;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.route.bean.CommitRouteTimePriceBean;
import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;
import com.android.gift.ebooking.product.route.bean.PendingPriceResponse;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.alsaria.networksdk.RequestParams;

public class RouteTimePricePresenterImpl implements RouteTimePricePresenter {

    private Context context;
    private RouteTimePriceView view;

    public RouteTimePricePresenterImpl(Context context, RouteTimePriceView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * priceBean is final because the callback copies from it later. The view therefore receives
     * the submitted values, not anything read back from the server.
     */
    public void savePrices(String categoryCode, final CommitRouteTimePriceBean priceBean) {
        HttpCallback callback = new HttpCallback(false) {
            @Override
            public void onError(int errorCode, Throwable e) {
                view.onError(e);
            }

            @Override
            public void onContent(String content) {
                BaseModel model = JsonUtils.fromJson(content, BaseModel.class);
                // Success needs both code 1 and isSuccess(). A null parse result, or either check
                // failing, ends in a generic save-failed error.
                if(model != null
                        && model.getCode() == 1
                        && model.isSuccess()) {
                    EBKRouteTimePriceVO saved = new EBKRouteTimePriceVO();
                    saved.aheadBookTime = priceBean.aheadBookTime;
                    saved.auditPrice = priceBean.auditPrice;
                    saved.auditSettlementPrice = priceBean.auditSettlementPrice;
                    saved.bookLimitType = priceBean.bookLimitType;
                    // This copies the display label as submitted, not the code that
                    // mapCancelStrategy put in the request.
                    saved.cancelStrategy = priceBean.cancelStrategy;
                    saved.childPrice = priceBean.childPrice;
                    saved.childSettlementPrice = priceBean.childSettlementPrice;
                    saved.gapPrice = priceBean.gapPrice;
                    saved.grapSettlementPrice = priceBean.grapSettlementPrice;
                    saved.onsaleFlag = priceBean.onsaleFlag;
                    saved.routeName = priceBean.routeName;
                    saved.specDate = priceBean.specDate;
                    saved.stock = priceBean.stock;
                    saved.oversellFlag = priceBean.oversellFlag;
                    saved.stockType = priceBean.stockType;
                    view.onPriceSaved(saved);
                } else {
                    view.onError(new Throwable("保存失败"));
                }
            }
        };
        RouteTimePriceApi.saveRouteTimePrice(context, categoryCode, priceBean, callback);
    }

    /**
     * Positive values become a day count rounded up, with the time counted back from the end of
     * that day. For example, 1450 minutes gives 1 day with remainder 10, so days becomes 2 and
     * 1440 - 10 = 1430 gives 23:50, i.e. 2天23点50分; an exact 1440 gives 1天00点00分. Negative values
     * keep days at 0 and show the magnitude, so -90 gives 0天01点30分. Values below -1439 are clamped
     * so that form stays within one day.
     */
    public static String formatMinutes(long aheadBookTime) {
        if(aheadBookTime < -1439) {
            aheadBookTime = -1439;
        }
        long days = 0, hours = 0, minutes = 0;
        if( aheadBookTime > 0) {
            days = aheadBookTime / 24 / 60;
            long remain = aheadBookTime % (24 * 60);
            if(remain != 0) { // 还有余数的话
                days++; // 自动取整为下一天
                remain = 24 * 60 - remain; //  例如24小时10分钟，24:10
                // 取反就是 23:50
                hours = remain / 60;
                minutes = remain % 60;
            }
        } else if(aheadBookTime < 0) { // 小于0， 以负数来算
            long remain = -aheadBookTime;
            hours = remain / 60;
            minutes = remain % 60;
        }

        // Hours and minutes are zero-padded to two digits, while days are not padded.
        String hoursText = hours <= 9 ? "0" + hours : hours + "";
        String minutesText = minutes <= 9 ? "0" + minutes : minutes + "";
        return days + "天" + hoursText + "点" + minutesText +"分";
    }

    /**
     * Reverses formatMinutes: empty or null text gives 0, and text not matching digits, 天, one or
     * two digits, 点, one or two digits, 分 throws. Replacing the three unit characters with "-" and
     * splitting turns 2天23点50分 into 2, 23 and 50, since split drops the trailing empty piece. That
     * gives 2*1440 - 23*60 - 50 = 1450. With 0 days the result is negative, so 0天01点30分 gives -90.
     */
    public static long parseMinutes(String text) {
        if(TextUtils.isEmpty(text)) return 0;
        if(!text.matches("^\\d+天[0-2]?\\d点[0-5]?\\d分$"))
            throw new IllegalArgumentException("时间格式错误，请传入正确参数：d天hh点mm分");

        String[] splits = text.replaceAll("(天|点|分)", "-").split("-");
        long minutes = Long.valueOf(splits[2]),
                hours = Long.valueOf(splits[1]),
                days = Long.valueOf(splits[0]);
        // The pattern admits hours up to 29, so hours 25 to 29 are rejected here.
        if(hours > 24 || minutes > 60) throw new IllegalArgumentException("时间格式错误，请传入正确参数：小时/分钟数错误"); // 小时不超过24 分钟不超过60

        return days*24*60 - hours*60 - minutes;
    }

    /**
     * Puts only userId, productId and specDate, and calls HttpApi directly instead of going
     * through an api class.
     */
    public void loadAuditPrice(String productId, String specDate) {
        RequestParams params = new RequestParams();
        params.put("userId", PreferenceUtils.getStringOrNull(context, "userID"));
        params.put("productId", productId);
        params.put("specDate", specDate);
        HttpCallback callback = new HttpCallback(false) {
            @Override
            public void onError(int errorCode, Throwable e) {
                // Every failure path first clears the view's audit price with null and then
                // reports an error, so the view always hears both, in that order.
                view.onAuditPriceLoaded(null);
                view.onError(e);
            }

            @Override
            public void onContent(String content) {
                PendingPriceResponse response = JsonUtils.fromJson(content, PendingPriceResponse.class);
                if(response != null
                        && response.getCode() == 1
                        && response.data != null) {
                    view.onAuditPriceLoaded(response.data);
                } else {
                    view.onAuditPriceLoaded(null);
                    view.onError(new Throwable("获取审核价格失败!"));
                }
            }
        };
        HttpApi.get(context,"https://api.ebooking.example/cebk/router/rest.do?method=api.com.route.getAuditTimePriceForOneDay", params, callback);
    }
}
