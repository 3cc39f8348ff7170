/*
 * Drives a grid RecyclerView of past orders with endless scrolling. A null entry in the list
 * stands for a loading row, which gets its own view type and spans the full grid width. A scroll
 * listener installed by the constructor calls onLoadMore when the last visible position comes
 * within visibleThreshold of the end. It then sets isLoading, which blocks further calls until the
 * caller invokes setLoaded. Each order row shows its date reformatted to dd/MM/yyyy, its order
 * number and its total, on an alternating background. Taps on its view and reorder buttons are
 * passed to the ViewItemDetailsListerener.
 */
package com.velnovia.app.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovia.app.R;
import com.velnovia.app.interfc.OnLoadMoreListener;
import com.velnovia.app.interfc.ViewItemDetailsListerener;
import com.velnovia.app.model.OrderHistory;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PreviousOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    FragmentManager fragmentManager;
    ViewItemDetailsListerener viewItemDetailsListerener;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    private ArrayList<OrderHistory> mItemModelList;

    private final LayoutInflater mLayoutInflater;

    /**
     * isLoading both blocks further onLoadMore calls and decides whether a loading row's spinner
     * is shown when it is bound.
     */
    private boolean isLoading, isaddToContact;
    /**
     * Example: with 10 items and last visible position 9, 10 <= 9 + 1 holds, so the next scroll
     * event asks for more.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    private Activity context;
    CircularProgressBar circularProgressBar;

    // Constructor
    public PreviousOrderAdapter(RecyclerView recyclerView, Activity ctx,
                                ArrayList<OrderHistory> modelList,
                                ViewItemDetailsListerener mViewItemDetailsListerener,
                                CircularProgressBar circularProgressBar) {
        mItemModelList = modelList;
        mLayoutInflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.circularProgressBar = circularProgressBar;
        this.viewItemDetailsListerener = mViewItemDetailsListerener;

        // The RecyclerView must already have a GridLayoutManager set; otherwise this cast fails
        // before any listener is added.
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // isLoading is set only after onLoadMore returns, so a setLoaded call made inside
                // onLoadMore is overwritten; it must come later. With no listener set, the check
                // simply repeats on every scroll.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                        isLoading = true;
                    }
                }
            }
        });

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Loading rows take every column so the spinner sits on its own line; order rows
                // take one column.
                return (getItemViewType(position) == VIEW_TYPE_LOADING) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the convention for the loading placeholder; callers add and remove it to
        // show or hide the spinner row.
        return (mItemModelList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.my_order_item_list, parent, false);
            return new UserViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View loadingView = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(loadingView);
        }
        return null;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return mItemModelList.size();
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Blocks load-more requests without triggering one, for example when the caller knows there is
     * nothing further to fetch.
     */
    public void setNotLoaded() {
        isLoading = true;
    }

    /**
     * Example: 5 is shown as "5.00" and 0.5 as "0.50".
     */
    final DecimalFormat df = new DecimalFormat("#0.00");

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserViewHolder) {
            final OrderHistory orderHistory = mItemModelList.get(position);

            String date_incoming = orderHistory.getDate();
            // The date string must be at least ten characters long, starting in yyyy-MM-dd form;
            // any time part after that is dropped.
            String fetchedDate = date_incoming.substring(0, 10);
            // The total arrives as a string and must parse as a number.
            Double totalPrice = Double.valueOf(orderHistory.getTotalPrice());


            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = formatter.parse(fetchedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");

            final String finalDate = targetFormat.format(date);
            System.out.println(finalDate);

            // Background alternates by adapter position, counting any loading rows, between the
            // white and line colours.
            if (position % 2 == 0) {
                ((UserViewHolder) holder).mLLParentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                ((UserViewHolder) holder).tv_date.setText(finalDate);
                ((UserViewHolder) holder).tv_orderNumber.setText("#" + orderHistory.getOrderNumber());
                ((UserViewHolder) holder).tv_totalPrice.setText("£" + df.format(totalPrice));
            } else {
                ((UserViewHolder) holder).tv_date.setText(finalDate);
                ((UserViewHolder) holder).tv_orderNumber.setText("#" + orderHistory.getOrderNumber());
                ((UserViewHolder) holder).tv_totalPrice.setText("£" + df.format(totalPrice));
                ((UserViewHolder) holder).mLLParentLayout.setBackgroundColor(context.getResources().getColor(R.color.line));
            }

            ((UserViewHolder) holder).tv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener is attached on every bind. A recycled holder therefore
                    // reports the order and date it was last bound to.
                    viewItemDetailsListerener.onItemClick(orderHistory.getOrderNumber(), finalDate);
                }
            });
            ((UserViewHolder) holder).tv_re_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewItemDetailsListerener.onReorderItemClick(orderHistory.getOrderNumber());
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner state is fixed at bind time; changing isLoading later does not update an
            // existing loading row until it is bound again.
            if (isLoading) {
                loadingViewHolder.progressBar.setIndeterminate(true);
                ((LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            } else {
                loadingViewHolder.progressBar.setIndeterminate(false);
                ((LoadingViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds only the spinner from the item_loading layout.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public CircularProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (CircularProgressBar) view.findViewById(R.id.loader);
        }
    }

    /**
     * Caches the views of one my_order_item_list row so binding does not repeat the lookups.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date, tv_totalPrice, tv_orderNumber, tv_re_order, tv_view;
        private LinearLayout mLLParentLayout;

        public UserViewHolder(View v) {
            super(v);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_totalPrice = (TextView) v.findViewById(R.id.tv_price);
            tv_orderNumber = (TextView) v.findViewById(R.id.tv_orderNumber);
            mLLParentLayout = (LinearLayout) v.findViewById(R.id.ll_bg);

            tv_re_order = (TextView) v.findViewById(R.id.tv_re_order);
            tv_view = (TextView) v.findViewById(R.id.tv_view);
        }
    }

}
