/*
 * Shows the shared list of picked photos as a four-column grid whose last cell opens PhotoDialog.
 * Each bitmap the dialog returns is written as a JPEG in the cache dir, appended to the shared
 * list, and the grid is refreshed. Activity results go to the dialog before reaching super.
 * Subclasses place the grid returned by InitBitmapView in their own layout.
 */
package com.norlevel.imgutils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norlevel.wx110.act.R;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.view.NoScrollGridView;
import com.norlevel.view.PhotoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * A screen with a grid of picked photos. Each photo taken or picked is saved as a JPEG file in the
 * cache dir and added to BitmapDataListInstanceUtils.
 */
public abstract class MyBaseBitmapAct extends HttpLoginMyActBase {

	private final PhotoDialog photoDialog = new PhotoDialog(this, new PhotoDialog.OnPhotoDialogListener() {
		@Override
		public void onPhotoDialog2Bitmap(Bitmap bt) {
			addBitmap(bt);
		}
	});

	private final BaseAdapter bitmapAdapter = new BaseAdapter() {
		/** The photos, then the add cell. */
		@Override
		public int getCount() {
			// One extra cell for the add button, so two photos give three cells.
			return getListRef().size() + 1;
		}

		@Override
		public FileItem getItem(int position) {
			// Null for the add cell.
			return position < getListRef().size() ? getListRef().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_published_grida, null);
				holder = (ImageView) convertView.findViewById(R.id.item_grida_image);
				// The ImageView is stored as the tag so a recycled row can skip findViewById.
				convertView.setTag(holder);
			} else {
				holder = (ImageView) convertView.getTag();
			}
			if (position < getListRef().size()) {
				ImageLoader.getInstance().displayImage("file://" + getItem(position).getFileLocalPath(), holder);
			} else {
				// A recycled cell may still be loading a photo; cancelling that load stops it from
				// overwriting the add icon.
				ImageLoader.getInstance().cancelDisplayTask(holder);
				holder.setImageResource(R.drawable.icon_addpic);
			}
			return convertView;
		}
	};

	/**
	 * Every instance reads the same singleton list, so photos stay across screens until the list
	 * is cleared.
	 */
	private List<FileItem> getListRef() {
		return BitmapDataListInstanceUtils.getRefInstance().getListRef();
	}

	/** The photo grid; its last cell offers the camera or the gallery. */
	protected NoScrollGridView InitBitmapView() {
		NoScrollGridView grid = new NoScrollGridView(this);
		grid.setNumColumns(4);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setAdapter(bitmapAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell reacts to a tap; tapping a photo does nothing.
				if (position == getListRef().size())
					photoDialog.showSelectDialog();
			}
		});
		return grid;
	}

	private void addBitmap(Bitmap bt) {
		// The file is named by the current time in milliseconds.
		File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bt.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// When the write fails, nothing is added to the list.
			showErrorToast("图片保存失败");
			return;
		}
		getListRef().add(new FileItem(file.getAbsolutePath()));
		bitmapAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// True means the dialog consumed the camera or gallery result.
		if (photoDialog.onActivityResult(requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
