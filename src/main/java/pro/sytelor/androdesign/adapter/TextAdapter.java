/*
 * Shows ItemConfig rows as single text lines in a RecyclerView. The rows come either from a ready
 * list or from a map of codes to string resource ids. Every row uses one layout and one TextView
 * id. Clicks and long clicks are forwarded with the holder and item to an optional
 * TextItemListener.
 */
package pro.sytelor.androdesign.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.util.NumberUtils;

public class TextAdapter extends RecyclerView.Adapter {
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        private TextViewHolder(View view, int textId) {
            super(view);
            textView = (TextView) view.findViewById(textId);
        }
    }

    /**
     * Holds exactly one id, taken from the constructor's resId. Only index 0 is ever read.
     */
    private Integer[] textIds;
    private Activity activity;
    private int layoutId;
    private List<ItemConfig> items;

    private TextItemListener listener;

    public TextAdapter(Activity activity,int layoutId, int resId, List<ItemConfig> items) {
        setupFromItems(activity,layoutId,resId,items);
    }

    public TextAdapter(Activity activity,int layoutId, int resId, Map<String, Integer> dictionary) {
        setupFromMap(activity,layoutId,resId, dictionary);
    }

    private void setupFromItems(Activity activity,int layoutId,int resId, List<ItemConfig> items) {
        configure(activity,layoutId, new Integer[]{resId}, items);
    }

    private void setupFromMap(Activity activity,int layoutId,int resId, Map<String, Integer> dictionary) {
        List<ItemConfig> items = new ArrayList<>();
        // Each map entry becomes an item whose first value is the resolved resource string and
        // whose second value is the key. For example, the key "en" mapped to a string resource
        // gives [that string's text, "en"]. The rows follow the map's key iteration order.
        for (String value : dictionary.keySet()) {
            items.add(new ItemConfig().setValues(activity.getString(dictionary.get(value)), value));
        }
        setupFromItems(activity,layoutId,resId, items);
    }

    private void configure(Activity activity,int layoutId,Integer[] ids,List<ItemConfig> items){
        this.activity=activity;
        this.textIds = ids;
        this.items = items;
        this.layoutId = layoutId;
    }

    public TextViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(layoutId, parent, false);
        // The TextView id is passed in because this holder is static and cannot read the adapter's
        // fields.
        TextViewHolder vh = new TextViewHolder(v, textIds[0]);
        return vh;
    }

    public interface TextItemListener {
        void onItemClick(View view, TextViewHolder holder,ItemConfig item);

        void onItemLongClick(View view, TextViewHolder holder,ItemConfig item);
    }

    public TextAdapter setListener(TextItemListener listener) {
        this.listener = listener;
        return this;
    }

    public void bindHolder(final TextViewHolder holder, int position) {
        final  ItemConfig item = items.get(position);
        // Only the first value is shown. For items built from a map, the key in the second value
        // stays available to the listener through item.
        holder.textView.setText(item.valueAt(0));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, holder, item);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onItemLongClick(v, holder,item);
                // The long press is always consumed, even with no listener set.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count comes from NumberUtils.size of the item list.
        return NumberUtils.size(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TextViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

}
