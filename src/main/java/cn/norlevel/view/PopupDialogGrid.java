/*
 * Shows a dialog with a grid of dictionary items, one text cell per ItemSsdict VALUE, and reports
 * the tapped item to an optional listener. onCreate inflates the layout, builds ItemAdapter, hands
 * it the list given to the constructor and wires the clicks; tapping a cell or the cancel view
 * always dismisses the dialog. The listener is read at click time, so setOnDialogItemListener may
 * be called before or after the dialog is shown.
 */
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

public class PopupDialogGrid extends MyDialog implements View.OnClickListener {

    public interface OnItemListener {
        void onDialogItem(SsdictRun.ItemSsdict item);
    }

    private Activity act;
    private List<SsdictRun.ItemSsdict> ItemList;
    private OnItemListener l = null;

    public PopupDialogGrid(Activity act,List<SsdictRun.ItemSsdict> ItemList) {
        super(act);
        this.act = act;
        this.ItemList = ItemList;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_grid);
        NoScrollGridView grid = (NoScrollGridView) findViewById(R.id.li_popup);
        // A transparent selector hides the grid's pressed highlight.
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is created here, not in the constructor, so the adapter field stays null
        // until the dialog is first created.
        grid.setAdapter(adapter = new ItemAdapter());
        adapter.replaceListRef(this.ItemList);
        findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener the tap only closes the dialog; the item is looked up only
                // when there is someone to tell.
                if (l != null) {
                	SsdictRun.ItemSsdict item = adapter.getItem(position);
                    l.onDialogItem(item);
                }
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
         * Reuses recycled cells: a new cell is inflated once and its TextView stored as the tag,
         * so later calls skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            SsdictRun.ItemSsdict data = getItem(position);
            TextView tv;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_grid_item, null);
                tv = (TextView) convertView.findViewById(R.id.item);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            tv.setText(data.getVALUE());
            return convertView;
        }
    }

    public void setOnDialogItemListener(OnItemListener onItemListener) {
        this.l = onItemListener;
    }

    public void onClick(View v) {
        // Every id, cancel included, falls through to break, so any click routed here just
        // dismisses.
        switch (v.getId()) {
            case R.id.item_popupwindows_cancel:
            default:
                break;
        }
        dismiss();
    }
}
