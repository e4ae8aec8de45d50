/*
 * Lists orders page by page in one of two modes, fixed by the fragment arguments. In status mode
 * the list comes from a category id and one of four certify statuses. In search mode it comes from
 * parameters handed in through search(). Pull-down reloads page 1 and pull-up fetches the next
 * page. A single shared callback either appends the rows or, after a page-1 reload, replaces them,
 * and it falls back to an empty or error state. The loading flag lets only one request run at a
 * time. Tapping a row opens the detail screen for that order's category, and a confirmed detail
 * reloads the first page.
 */
package com.android.gift.ebooking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.activity.HotelDetailActivity;
import com.android.gift.ebooking.activity.RouteDetailActivity;
import com.android.gift.ebooking.activity.TicketOrderDetailActivity;
import com.android.gift.ebooking.adapter.OrderItemAdapter;
import com.android.gift.ebooking.adapter.OrderStatusAdapter;
import com.android.gift.ebooking.model.OrderItemModel;
import com.android.gift.ebooking.model.OrderList;
import com.android.gift.ebooking.model.OrderListResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.ListFooterController;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    private BaseAdapter adapter;
    private List<OrderItemModel> orders;
    private PullToRefreshListView pullToRefreshList;
    private LoadingView loadingView;
    private ListView listView;
    /**
     * In status mode this indexes certifyStatuses, so it must be 0 to 3.
     */
    private int position;                     //点击进入列表的位置,决定请求的certifyStatus
    private int page = 1;                      //记录加载更多的页码
    /**
     * Set by a page-1 reload so that the next good response clears the old rows before adding the
     * new ones; the old rows stay visible until then.
     */
    private boolean refreshing = false;        //记录此时是不是进入请求新数据刷新页面的状态
    /**
     * True while a request is in flight; loadOrders returns early while it is set, and every
     * callback path clears it.
     */
    private boolean loading;
    private boolean isSearch = false;//是否是从搜索来的(否从订单主界面的4个列表状态来的)
    private ListFooterController loadMoreHelper;

    /**
     * Index is the status position: 0 CREATE (pending review), 1 ACCEPT, 2 REJECT, 3 CANCEL.
     */
    private String[] certifyStatuses = new String[]{
            "CREATE",//待审核
            "ACCEPT", //已接单
            "REJECT", //已拒绝
            "CANCEL", //已取消
    };
    private int searchType = -1;//搜索订单类型
    /**
     * Defaults to 1, the hotel category, when the arguments do not provide one.
     */
    private int categoryId = 1;//用来记录从订单主界面进入时请求数据的categoryId
    /**
     * Stays null until search() is called, and until then refresh, load-more and retry do nothing
     * in search mode.
     */
    private RequestParams searchParams = null;//搜索参数

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detail screens are opened with request code 10; result code 100 means the order was
        // confirmed there, so page 1 is reloaded to show its new status.
        if (10 == requestCode && 100 == resultCode) { //订单详情页确认后，刷新当前页面
            if (isSearch && searchParams != null) {
                loadOrders(true, 1, searchParams);
            } else if (!isSearch) {
                loadOrders(true, 1, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required to pick the mode, so a fragment created without them fails here
        // instead of loading an undefined list.
        if (bundle == null) {
            throw new IllegalStateException("必须传入bundle以用来区分列表类型isSearch与searchType或者position");
        }

        // Search mode reads only searchType; status mode reads only position and categoryId, so
        // the unused fields keep their defaults.
        isSearch = bundle.getBoolean("isSearch", false);
        if (isSearch) {
            searchType = bundle.getInt("searchType", 0);
        } else {
            position = bundle.getInt("position", 0);
            categoryId = bundle.getInt("categoryId", 1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // Status mode loads at once; search mode waits for search() to supply parameters.
        if (!isSearch) {
            loadOrders(false, 1, null);
        }
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Search mode without parameters has nothing to query, so the pull gesture is just
                // closed.
                if (isSearch && searchParams != null) {
                    loadOrders(true, 1, searchParams);
                } else if (!isSearch) {
                    loadOrders(true, 1, null);
                } else {
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageAct 2 moves page one forward before the request; a failed request moves it
                // back.
                if (isSearch && searchParams != null) {
                    loadOrders(true, 2, searchParams);
                } else if (!isSearch) {
                    loadOrders(true, 2, null);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    private void bindViews(View view) {
        // The list is created before the adapter so that the adapter holds this same list, and
        // later clear/addAll calls show up on notifyDataSetChanged.
        orders = new ArrayList<>();
        loadingView = (LoadingView) view.findViewById(R.id.order_loading_layout);
        pullToRefreshList = (PullToRefreshListView) view.findViewById(2131165280);
        listView = pullToRefreshList.getRefreshableView();
        //根据是否是搜索,是搜索则使用搜索适配器,否使用不同的adapter
        if (isSearch) {
            // The adapter type follows the mode: search rows use searchType, status rows do not.
            adapter = new OrderStatusAdapter(getActivity(), orders, searchType);
        } else {
            adapter = new OrderItemAdapter(getActivity(), orders);
        }
        listView.setAdapter(adapter);
        //添加选项条目点击监听器
        listView.setOnItemClickListener(itemClickListener);
        //初始化ListFooterController
        loadMoreHelper = new ListFooterController(pullToRefreshList, getActivity());
    }


    public void search(final RequestParams params) {
        // Starts a new search: page resets to 1 and old rows go, and the list view is shown again
        // in case an empty or error state was showing.
        this.searchParams = params;
        page = 1;
        orders.clear();
        showState(0);
        loadOrders(false, 1, params);
    }

    /**
     * 加载订单列表数据
     *
     * @param isRefresh 是否为下拉/上拉刷新
     * @param pageAct   1:刷新第一页 2:加载下一页
     * @param params    搜索参数,非搜索时重新创建
     */
    private void loadOrders(boolean isRefresh, int pageAct, RequestParams params) {
        // Offline, the error state with its retry button is shown and no request is made.
        if (NetworkUtils.isConnected(getActivity())) {
            // A second call while one is in flight is dropped, not queued; a pull gesture that was
            // dropped this way leaves the spinner to the running request.
            if (loading) {
                return;
            }
            // The end-of-list footer is hidden for each new request and is shown again only when a
            // response says there is no next page.
            if (loadMoreHelper != null) {
                loadMoreHelper.hideFooter();
            }
            loading = true;
            listView.setClickable(true);
            // A non-refresh load clears the rows at once behind a dialog but leaves page as it is;
            // a refresh keeps the rows until the response arrives.
            if (!isRefresh) {
                ((BaseActivity) getActivity()).showCancelableDialog(true);
                if (orders != null) {
                    orders.clear();
                }
            } else {
                // Example: with page 3 loaded, a pull-down sets page to 1 and refreshing to true,
                // and a later pull-up makes page 2.
                if (pageAct == 1) {
                    refreshing = true;
                    page = 1;
                } else if (pageAct == 2) {
                    page++;
                }
            }

            // Status mode builds fresh parameters on each call; search mode adds the paging keys
            // to the object held in searchParams.
            if (!isSearch) {
                // 根据传入的categoryId 与position定制网络请求参数
                params = new RequestParams();
                params.put("categoryId", "" + categoryId);
                params.put("certifyStatus", certifyStatuses[position]);
            }
            // pageSize is fixed at 10, so a page holds at most ten result groups as the server
            // counts them.
            params.put("page", "" + page);
            params.put("pageSize", "10");
            params.put("userId", PreferenceUtils.getStringOrNull(getActivity(), "userID"));
            params.put("userFlag", PreferenceUtils.getStringOrNull(getActivity(), "userFlag"));
            params.put("version", "2.0.0");

            HttpApi.post(getActivity(),
                    "https://api.ebooking.example/cebk/router/rest.do?method=api.com.certify.searchEbkCertifyByParams",
                    params,
                    responseCallback);

        } else {
            // State 1 is the network-error view.
            showState(1);
        }
    }

    @SuppressWarnings("unchecked")
    public HttpCallback responseCallback = new HttpCallback() {
        @Override
        public void onError(int statusCode, Throwable error) {
            // Undoes the page step of the failed request, so the next load-more asks for the same
            // page again.
            page--;
            pullToRefreshList.onRefreshComplete();
            // A screen left while the request was out has no activity (and no dialog) any more.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissDialog();
            }
            loading = false;
        }

        @Override
        public void onContent(final String content) {
            LogUtil.log("handle_success", "content:" + content);
            // Each path through this callback closes the pull spinner, since the request may have
            // come from a gesture.
            pullToRefreshList.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            pullToRefreshList.setVisibility(View.VISIBLE);
            OrderListResponse response = JsonUtils.fromJson(content, OrderListResponse.class);
            if (response != null && response.getCode() == 1 && response.data != null) {
                OrderList orderList = response.data;
                // The clear happens only once per page-1 reload, and refreshing is set back to
                // false right after.
                if (refreshing) {
                    orders.clear();
                    refreshing = !refreshing;
                }
                // The response nests orders inside groups; each non-null group's order list is
                // appended in order, and null groups or null order lists are skipped.
                if (orderList.getEbkCertifAppResponseList() != null) {
                    for (int j = 0; j < orderList.getEbkCertifAppResponseList().size(); j++) {
                        if (orderList.getEbkCertifAppResponseList().get(j) != null
                                && orderList.getEbkCertifAppResponseList().get(j).getEbkCertifAPPs() != null) {
                            orders.addAll(orderList.getEbkCertifAppResponseList().get(j)
                                    .getEbkCertifAPPs());
                        }
                    }
                }
                //最后一页时显示底部提示
                if (!orderList.isHasNextPage() && loadMoreHelper != null) {
                    loadMoreHelper.showFooter();
                }
            } else {
                // A bad or unparsable response undoes the page step, just as an error does, and
                // leaves the rows as they were.
                page--;
            }
            // An empty list after this response switches to the empty view, the search variant in
            // search mode.
            if (orders.size() == 0) {
                showState(2);
            }
            adapter.notifyDataSetChanged();
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissDialog();
            }
            loading = false;
        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            pullToRefreshList.onRefreshComplete();
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissDialog();
            }
            loading = false;
            // The footer comes back only when rows are already shown; an empty list gets no
            // footer.
            if (orders != null && orders.size() > 0 && loadMoreHelper != null) {
                loadMoreHelper.showFooter();
            }
        }
    };


    /**
     * @param state 0:显示列表 1:网络错误 2:无数据
     */
    private void showState(int state) {
        // Any non-zero state hides the list and all three inner views first, so exactly one of
        // them is shown afterwards.
        if (state != 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.getEmptyView().setVisibility(View.GONE);
            loadingView.getSearchEmptyView().setVisibility(View.GONE);
            loadingView.getErrorView().setVisibility(View.GONE);
            pullToRefreshList.setVisibility(View.GONE);
            if (state == 1) {
                loadingView.getErrorView().setVisibility(View.VISIBLE);

                // Retry always reloads page 1 as a refresh, so no dialog is shown and rows from
                // before are replaced when the data arrives.
                loadingView.getErrorView().findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSearch && searchParams != null) {
                            loadOrders(true, 1, searchParams);
                        } else if (!isSearch) {
                            loadOrders(true, 1, null);
                        }

                    }
                });
            }
            // State 2 picks the search-specific empty view in search mode, otherwise the plain
            // empty view.
            if (state == 2) {
                if (isSearch) {
                    loadingView.getSearchEmptyView().setVisibility(View.VISIBLE);
                } else {
                    loadingView.getEmptyView().setVisibility(View.VISIBLE);
                }

            }
        } else {
            loadingView.setVisibility(View.GONE);
            pullToRefreshList.setVisibility(View.VISIBLE);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // ListView positions count header rows, so the header count is subtracted to index
            // orders.
            OrderItemModel item = orders.get(position - listView.getHeaderViewsCount());
            // Category ids match those used for the counts: 1 hotel, 5 ticket, 14 route. Any other
            // id leaves the intent without a target class.
            int categoryId = item.getParentCategoryId();
            if (1 == categoryId) {
                intent.setClass(getActivity(), HotelDetailActivity.class);
            }
            if (5 == categoryId) {
                intent.setClass(getActivity(), TicketOrderDetailActivity.class);
            }
            if (14 == categoryId) {
                intent.setClass(getActivity(), RouteDetailActivity.class);
            }
            intent.putExtra("whichActivity", 2);
            intent.putExtra("certifId", item.getCertifId());
            intent.putExtra("orderId", item.getOrderId());
            intent.putExtra("certifStatus", item.getCertifStatus());

            // Request code 10 pairs with onActivityResult, which reloads page 1 when the detail
            // returns result 100.
            startActivityForResult(intent, 10);
        }
    };
}
