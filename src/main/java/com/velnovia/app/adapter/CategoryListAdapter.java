/*
 * Lists menu categories in a RecyclerView, showing each name with its first character kept as
 * given and the rest lowercased before Constants.capitalizeStrings is applied. A tap on a row
 * hands the category, together with the restaurant open status and string fixed at construction,
 * to the ItemClickListener. A NullPointerException while binding is logged, so that row is left as
 * it was rather than stopping the list.
 */
package com.velnovia.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovia.app.R;
import com.velnovia.app.interfc.ItemClickListener;
import com.velnovia.app.model.Category;
import com.velnovia.app.utils.Constants;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private static final String TAG = "NotificationAdapter";

    ArrayList<Category> itemList;
    RadioButton selected = null;
    private final LayoutInflater mLayoutInflater;
    private Context context;
    public String answerId;
    public static String ans_id = "";
    ItemClickListener itemClickListener;
    /**
     * Neither value is read by the adapter itself; both are passed unchanged to the listener on
     * every click.
     */
    Boolean getRestOpenStatus;
    String restString;
    String dataString;


    // data is passed into the constructor
    public CategoryListAdapter(Context context, ArrayList<Category> itemModelList,ItemClickListener itemClickListener,Boolean getRestOpenStatus,String restString) {
        this.itemList = itemModelList;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.answerId = answerId;
        this.itemClickListener=itemClickListener;
        this.getRestOpenStatus=getRestOpenStatus;
        this.restString=restString;

    }

    @Override
    public CategoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.category_item_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {

            final Category category = this.itemList.get(position);
            // Example: "STARTERS" becomes 'S' + "tarters", i.e. "Starters", before
            // capitalizeStrings. cat_name needs at least one character: an empty name makes
            // substring throw StringIndexOutOfBoundsException, which the NullPointerException
            // catch below does not handle.
            String rest_name = category.cat_name.substring(1, category.cat_name.length()).toLowerCase();
            String cat_name = Constants.capitalizeStrings(category.cat_name.charAt(0) + rest_name);


            holder.tv_cat_title.setText(cat_name);

            holder.rl_main_cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every category's click passes the same open status and string, so the
                    // listener tells rows apart only by the category object.
                    itemClickListener.onItemClick(category,getRestOpenStatus,restString);

                }
            });



        }catch (NullPointerException e){
            // A null category, name or view ends up here; the holder then keeps whatever title it
            // showed before being recycled.
            Log.e(TAG, "onBindViewHolder:  " + e.getMessage() );
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // itemList must not be null, since its size is read on every layout pass.
        return this.itemList.size();
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_cat_title;
        ImageView iv_next;
        RelativeLayout rl_main_cat;


        ViewHolder(View view) {
            super(view);
            tv_cat_title=view.findViewById(R.id.tv_main_cate);
            iv_next=view.findViewById(R.id.iv_next);
            rl_main_cat=view.findViewById(R.id.rl_main_cate);

        }
    }

}
