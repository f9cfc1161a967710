package cn.norlevel.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norlevel.protocol.SsdictRun;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyImgAdapterBaseAbs;
import com.norlevel.view.MyDialog;
import com.norlevel.view.NoScrollGridView;

import java.util.List;

/**
 * Shows ItemSsdict values in a grid. Tapping an item reports it and closes the dialog. Cancel
 * closes without reporting.
 */
public class PopupDialogGrid extends MyDialog implements android.view.View.OnClickListener {

    public interface OnItemListener {
        void onDialogItem(SsdictRun.ItemSsdict item);
    }

    private Activity act;
    private List<SsdictRun.ItemSsdict> ItemList;
    private OnItemListener l = null;

    /**
     * ItemList is kept by reference and only handed to the adapter in onCreate, so it must be set
     * before the dialog is shown.
     */
    public PopupDialogGrid(Activity act,List<SsdictRun.ItemSsdict> ItemList) {
        super(act);
        this.act = act;
        this.ItemList = ItemList;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_grid);
        NoScrollGridView view = (NoScrollGridView) findViewById(R.id.li_popup);
        // A transparent selector hides the grid's pressed highlight.
        view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter field is assigned here, before the click listener that reads it is attached.
        view.setAdapter(adapter = new ItemAdapter());
        adapter.replaceListRef(this.ItemList);
        findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l1) {
                // The listener is optional. The dialog is dismissed whether or not one is set.
                if (l != null) {
                	SsdictRun.ItemSsdict item = adapter.getItem(i);
                    l.onDialogItem(item);
                }
                // Dismiss runs after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });
    }


    private ItemAdapter adapter;

    private class ItemAdapter extends MyImgAdapterBaseAbs<SsdictRun.ItemSsdict> {
        private Animation animationLeft = null;
        private Animation animationRight = null;
        private final float mScale =1.0f;

        /**
         * The TextView is stored as the row's tag so recycled rows skip findViewById.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            SsdictRun.ItemSsdict data = getItem(i);
            TextView tv;
            if (view == null) {
                // Inflating with a null parent ignores the root layout params of the item layout.
                view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.dialog_item_grid_item, null);
                tv = (TextView) view.findViewById(R.id.item);
                view.setTag(tv);
            } else {
                tv = (TextView) view.getTag();
            }
            tv.setText(data.getVALUE());
            return view;
        }
    }

    public void setOnDialogItemListener(OnItemListener onItemListener) {
        this.l = onItemListener;
    }

    public void onClick(View v) {
        // Every id, including cancel, falls through to dismiss. The switch adds no behaviour of
        // its own.
        switch (v.getId()) {
            case R.id.item_popupwindows_cancel:
            default:
                break;
        }
        dismiss();
    }
}
